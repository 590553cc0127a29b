/*
 * Names the source of an intent: three origins, or NONE.
 */
package com.dalromex.zxing.android;

public enum IntentSource {

  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE

}
