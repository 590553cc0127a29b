/*
 * One string-in, string-out method marked callable from page JavaScript.
 */
package com.dalromex.phone.common.activity;

import android.webkit.JavascriptInterface;

import org.json.JSONException;

public interface JsNteraction {
	@JavascriptInterface
	String exec ( String data ) throws JSONException;
}
