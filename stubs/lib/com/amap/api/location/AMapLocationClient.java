/*
 * Stand-in for the AMap location SDK (com.amap.api.location), written for this project: only the
 * members the app calls. Fixes come from Android's own LocationManager (the device), the address
 * from android.location.Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Reports a fix every interval from startLocation until stopLocation. */
public class AMapLocationClient {

    /** No fix known (the code AMap gives when locating fails). */
    public static final int ERROR_NO_FIX = 12;

    /** The device's geocoder, one for the process. */
    private static Geocoder geocoder;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (started) {
                if (listener != null) {
                    listener.onLocationChanged(locate());
                }
                // The first tick runs as soon as it is posted, and each later one follows the
                // interval read at that moment.
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext());
        }
        return geocoder;
    }

    /**
     * This stub reads only the providers' last known fixes and keeps the newer one. Unlike the
     * real SDK, which locates actively, it never requests a new fix.
     */
    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            String[] providers = option.isGpsFirst()
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
            for (String p : providers) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) {
                    fix = l;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_NO_FIX, "缺少定位权限");
        }
        if (fix == null) {
            return new AMapLocation(ERROR_NO_FIX, "定位失败,没有可用的位置");
        }
        Address addr = null;
        if (option.isNeedAddress()) {
            try {
                List<Address> list = geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    addr = list.get(0);
                }
            } catch (Exception ignored) {
                // no address: the fix is still reported
            }
        }
        return new AMapLocation(fix, addr);
    }
}
