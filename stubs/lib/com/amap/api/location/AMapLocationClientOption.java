/*
 * Stand-in for the AMap location SDK (com.amap.api.location), written for this project: only the
 * members the app calls. Fixes come from Android's own LocationManager (the device), the address
 * from android.location.Geocoder.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private long interval = 2000;
    private boolean needAddress = true;
    private boolean gpsFirst;

    /** The mode is not used: the device's last known fixes are taken in any mode. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    /** Wi-Fi scanning has no part in the device's own fixes. */
    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        return this;
    }

    /** The device's last known fix is its cache. */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
