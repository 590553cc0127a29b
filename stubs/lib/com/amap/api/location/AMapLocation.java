/*
 * Stand-in for the AMap location SDK (com.amap.api.location), written for this project: only the
 * members the app calls. Fixes come from Android's own LocationManager (the device), the address
 * from android.location.Geocoder.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

/** A fix with its address, or an error code (0 = success) and text. */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String aoiName = "";

    public AMapLocation(Location fix, Address addr) {
        super(fix);
        if (addr != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                sb.append(addr.getAddressLine(i));
            }
            address = sb.toString();
            city = nonNull(addr.getLocality());
            district = nonNull(addr.getSubLocality());
            street = nonNull(addr.getThoroughfare());
            aoiName = nonNull(addr.getFeatureName());
        }
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** The name of the place (building, area) at the fix. */
    public String getAoiName() {
        return aoiName;
    }
}
