/*
 * Gets a single Baidu location fix and publishes it on the EventBus. location() stores the
 * caller's event prefix and sets up one shared LocationClient and listener on first use. It then
 * starts the client if it is not already running. MyLocationListener stops the client on its first
 * callback, saves the coordinates, city and address to GlobalData and AppConfig, and fires the
 * prefix plus "_success" or "_fail". On the first callback in the process it also sends activation
 * reports through appReport. All state is static, so a second location() call overwrites the event
 * prefix that a pending result will use.
 */
package com.dravitro.louxia.listener;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dravitro.louxia.App;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.IocContainer;
import com.dravitro.louxia.util.CommonUtil;

import java.io.IOException;

/**
 * <p ClassName="LocationListener">
 * <b>Description</b>
 * 百度定位监听类<br>
 * <p>
 */
public class LocationListener  {
	
	private static LocationClient mLocationClient;
	private static MyLocationListener locationListener;
	private static LocationClientOption option;
	/**
	 * Read only when a result arrives, so the last caller's prefix decides the event name.
	 */
	private static String locationEvent;
	/**
	 * Static, so the activation report runs once per process and not once per location() call.
	 */
	private static boolean isFirstLocation = true;    //是否是第一次定位
	private static EventBus bus = IocContainer.getShare().get(EventBus.class);
	
	/**
	 * 定位
	 * @param context
	 * @param event
	 */
	public static void location(Context context, String event){
		locationEvent = event;
		if(mLocationClient==null) mLocationClient =  new LocationClient(context);   
		// Registration and option setup happen together, once. InitLocation needs mLocationClient,
		// which the line above guarantees.
		if (locationListener==null) {
			locationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(locationListener);
			InitLocation();
		}
		// A running client is left alone, so a call made while a fix is pending only changes
		// locationEvent.
		if(!mLocationClient.isStarted()){
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
	}
	
	/**
	 * 初始化定位参数
	 */
	private static void InitLocation(){
		if(option==null)option = new LocationClientOption();
		option.setCoorType("bd09ll"); // 设置坐标类型。 
		// The scan interval is 5000 ms, but onReceiveLocation stops the client on the first
		// result, so each start yields one fix.
		option.setScanSpan(5 * 1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true); 
		mLocationClient.setLocOption(option);
	}

	/**
	 * 激活上报
	 * @param op        激活标记
	 * @param cityCode  城市编码
	 */
	public static void appReport(int op, String cityCode)
	{
		// appid, proid and the REPORTURL base are fixed. The device id and the CID and VER values
		// come from GlobalData, and op is sent as a decimal string.
		RequestUrl url = new RequestUrl().url(RequestUrl.REPORTURL, "c")
				.add("appid", "1001")
				.add("peerid", GlobalData.getMac())
				.add("proid", "20")
				.add("op", op+"")
				.add("citycode", cityCode)
				.add("cid", GlobalData.getMetaData(App.getContext(), "CID"))
				.add("ver", GlobalData.getMetaData(App.getContext(), "VER"));
		HttpUtil.onlyRequest(url.build());
	}
		
	/**
	 * 百度定位监听类
	 */
	static class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first makes the next location() call pass the isStarted check and start a
			// fresh request.
			mLocationClient.stop();
			if (location != null) {
				Log.e("louxia", location.getLocType()+"------"+location.getAddrStr()+"======="+
								 location.getCity()+location.getStreet()+"---"+location.getStreetNumber()+
								 location.getCityCode()+"---------"+location.getRadius());
			}
			// Fails unless the location exists, both coordinates differ from Double.MIN_VALUE and
			// an address string is present.
			if(!(location != null 
					  && location.getLatitude() != Double.MIN_VALUE 
					  && location.getLongitude() != Double.MIN_VALUE && location.getAddrStr()!=null)){
				// With prefix "event_location" this fires "event_location_fail" with one message
				// argument. A null prefix gives "null_fail".
				bus.fireEvent(
						new StringBuilder(String.valueOf(locationEvent)).append("_fail").toString(),
						 "定位失败");
			}else{
				double locationLatitude = location.getLatitude();
				double locationLongitude = location.getLongitude();
				GlobalData.saveLatitude(locationLatitude + "");
				GlobalData.saveLongitude(locationLongitude + "");
				GlobalData.saveCurrentCity(location.getCity());
				GlobalData.saveLocationCity(location.getCity());
				GlobalData.saveLastAddress(location.getAddrStr());
				AppConfig.saveCityByCode(location.getCityCode());
				// Arguments go in this order: latitude, longitude, address with the province
				// removed, city code, city name. Subscribers rely on these positions.
				bus.fireEvent(
						new StringBuilder(String.valueOf(locationEvent)).append("_success").toString(),
						location.getLatitude(),
						location.getLongitude(),
						CommonUtil.removeProvince(location.getAddrStr()),
						location.getCityCode(), location.getCity());
			// Failures while saving the history address are only printed, so the success event
			// above has already gone out whether or not the save works.
			try {
				CommonUtil.saveHistroyAddress(CommonUtil.removeProvince(location.getAddrStr()), location.getLatitude()+"", location.getLongitude()+"",
						location.getCityCode());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			// Runs after either branch, on the first callback only.
			if(isFirstLocation){                //第一次定位，向服务器发送激活上报
				// op 1 is reported only on a first install, and op 2 is reported on every first
				// fix. isFirstLocation is cleared only after both report calls.
				if(App.firstInstallFlag) appReport(1, location.getCityCode());
				appReport(2, location.getCityCode());
				isFirstLocation = false;
			}
		}
	}
	
}
