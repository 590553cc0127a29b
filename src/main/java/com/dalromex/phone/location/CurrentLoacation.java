/*
 * Wraps an AMap location client that starts periodic positioning as soon as it is built and
 * forwards each result to a single interfaceLocation listener. Successful fixes go to ReLocation,
 * and failures that carry error text go to OutTimeExit. The listener is set after construction, so
 * fixes that arrive before setOnInterfaceLocation are dropped. Close stops the client and releases
 * it.
 */
package com.dalromex.phone.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class CurrentLoacation implements AMapLocationListener {

    private Context mContext;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private interfaceLocation onInterfaceLocation;
    /**
     * Last error text set by onLocationChanged; it is reset to empty before a successful fix is
     * forwarded.
     */
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setOnInterfaceLocation(interfaceLocation onInterfaceLocation) {
        this.onInterfaceLocation = onInterfaceLocation;
    }

    public CurrentLoacation(Context context,int DelayTime){
        this.mContext = context;
        mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // DelayTime is in seconds with a 5-second floor: 3 gives 5000 ms and 10 gives 10000 ms.
        if(DelayTime<5){
            mLocationOption.setInterval(5000);
        }else{
            mLocationOption.setInterval(DelayTime*1000);
        }
        mLocationOption.setNeedAddress(true);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object lock = new Object();
                synchronized (lock) {
                    try {
                        lock.wait(1000*20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Without a listener the result is discarded and errorMsg is left unchanged.
        if(onInterfaceLocation!=null){
            // A null location only records the message; no callback is made.
            if (aLocation == null) {
                errorMsg = "定位服务错误";
            }else{
                int errorCode = aLocation.getErrorCode();
                errorMsg = "";
                // Code 0 is success. Any other code takes its text from getErrorInfo, and
                // OutTimeExit fires only when that text is non-empty.
                if (errorCode == 0) {
                    returnLocation(aLocation);
                    return;
                } else if (errorCode == 10) {
                    errorMsg = aLocation.getErrorInfo();
                } else {
                    errorMsg = aLocation.getErrorInfo();
                }
                if(errorMsg!=null&&!"".equals(errorMsg)&&errorCode!=0){
                    onInterfaceLocation.OutTimeExit(errorMsg);
                }
            }
        }
    }

    private void returnLocation(AMapLocation aLocation){
        if(onInterfaceLocation!=null){
            onInterfaceLocation.ReLocation(aLocation);
        }
    }

    public void Close(){
        // The listener is cleared first so no later callback reaches the caller; the client is
        // then destroyed, so this object cannot be restarted.
        onInterfaceLocation = null;
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }
}
