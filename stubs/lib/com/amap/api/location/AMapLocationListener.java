/*
 * Stand-in for the AMap location SDK (com.amap.api.location), written for this project: only the
 * members the app calls. Fixes come from Android's own LocationManager (the device), the address
 * from android.location.Geocoder.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
