/*
 * Receives either a successful location fix or a failure message.
 */
package com.dalromex.phone.location;

import com.amap.api.location.AMapLocation;

public interface interfaceLocation {
    void ReLocation(AMapLocation aLocation);
    void OutTimeExit(String errMsg);
}
