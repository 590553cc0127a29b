/*
 * Wraps the AMap location client as a one-shot locator shared through a static instance. The first
 * getMapUtils call creates it and starts locating. startLocation is only called from the
 * constructor, so each instance asks for a single fix. The callback stops the client, keeps the
 * location and builds a city, district and area or street text. It then notifies every registered
 * LocationProxy, in registration order, of the address or of an error. run is a separate watcher
 * loop that stops the client once setIsExpire(true) is called.
 */
package com.dalromex.phone.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位类
 */
public class MapUtils implements AMapLocationListener, Runnable {
	private static MapUtils instance = null;
	private Context context;

	private MapUtils(Context context) {
		this.context = context;
		lastgetTime = System.currentTimeMillis();
		startLocation();
	}

	public static MapUtils getMapUtils(Context context) {
		// Only the first call's context is used. Later calls return the same instance and ignore
		// their argument.
		if (instance == null)
			instance = new MapUtils(context);
		return instance;
	}

	private List<LocationProxy> list = new ArrayList<LocationProxy>();
	private AMapLocationClient locationClient = null;
	private Object LocationLock = new Object();
	private AMapLocationClientOption locationOption = null;
	private AMapLocation location = null;
	private String address = "";
	private boolean isExpire;
	private long lastgetTime;

	public AMapLocation getAMapLocation(){
		return location;
	}
	
	public interface LocationProxy {
		void onLocationError(String msg);

		void onRegeocodeSearched(String address);
	}

	public void removeLocationProxy(LocationProxy locationProxy) {
		list.remove(locationProxy);
	}

	public void addLocationProxy(LocationProxy locationProxy) {
		list.add(locationProxy);
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Stopping is idempotent: the client is destroyed and nulled, so a second call does
		// nothing.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		isExpire = false;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(context);
			locationClient.setLocationListener(this);
			locationOption = new AMapLocationClientOption();
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setNeedAddress(true); // 是否返回地址信息
			locationOption.setGpsFirst(true); // 是否优先使用GPS定位
			locationOption.setLocationCacheEnable(true);// 拿缓存的定位
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The client is stopped on every callback, so only the first result is delivered.
		stopLocation();
		if (location == null) {
			stopLocation();
			setError("定位服务错误");
			return;
		}
		// Error code 0 means success. Any other code reports getErrorInfo to the proxies.
		if (location.getErrorCode() == 0) {
			setLocationSuccess(location);
			StringBuilder addressSb = new StringBuilder();
			addressSb
					.append(location.getCity()).append(location.getDistrict());
			String aoiName = location.getAoiName();
			// The area name is preferred, with round brackets turned into square ones. A null or
			// empty area name falls back to the street.
			if (aoiName != null) {
				if (aoiName.length() > 0) {
					addressSb.append(aoiName.replace("(", "[")
							.replace(")", "]"));
				} else {
					addressSb.append(location.getStreet());
				}
			} else {
				addressSb.append(location.getStreet());
			}
			address = addressSb.toString();
			setRegeocodeSearched(address);
			lastgetTime = System.currentTimeMillis();
			return;
		}
		String error=""+location.getErrorInfo();
		setError(error);
	}

	private void setLocationSuccess(AMapLocation location) {
		this.location = location;
	}

	private void setRegeocodeSearched(String address) {
		for (LocationProxy pr : list) {
			pr.onRegeocodeSearched(address);
		}
	}

	private void setError(String error) {
		// Errors whose text contains "KEY错误" are not passed on to the proxies.
		if (error.indexOf("KEY错误") < 0) {
			for (LocationProxy pr : list) {
				pr.onLocationError(error);
			}
		}
	}

	/**
	 * 设置是否结束定位线程
	 */
	public void setIsExpire(boolean bb) {
		isExpire = bb;
	}

	/**
	 * 线程执行内容
	 */
	@Override
	public void run() {
		// The loop wakes at least once a second to check the flag, then stops locating after
		// setIsExpire(true).
		while (!isExpire) {
			synchronized (LocationLock) {
				try {
					LocationLock.wait(1000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		stopLocation();
	}
}
