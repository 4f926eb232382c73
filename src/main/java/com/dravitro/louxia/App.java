/*
 * Sets up the application once per start, but only in the process whose name equals the package
 * name, so any other process of the app skips all of it. onCreate stores the application context,
 * initialises the request manager and the ioc container, then calls init(). init() validates the
 * user, saves the device address, starts the Baidu map SDK, loads the first-use and report flags
 * from preferences, sends usage reports through appReport(), and reads the app configuration.
 * Other classes reach the stored context and the event bus through the static getters.
 */
package com.dravitro.louxia;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.common.PrefsName;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.Ioc;
import com.dravitro.louxia.ioc.IocContainer;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.volley.RequestManager;

import java.util.List;

import org.litepal.LitePalApplication;

public class App extends LitePalApplication {
	/**
	 * Stays null until onCreate runs in the main process, so getContext() returns null in any
	 * other process.
	 */
	private static Context context;
	private static EventBus bus;
	public static boolean initSuccess = false;
	public static boolean isFirstUse = true;//是否是第一次使用
	public static boolean isReport = false;//是否上报过
	public static boolean firstInstallFlag;//是否是第一次安装

	private String packageName = "com.dravitro.louxia";//包名
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A null name means no running process matched this pid, and then nothing below is
		// initialised.
		String processName = getProcessName(this, android.os.Process.myPid());
        if (processName!= null) {
            boolean defaultProcess = processName.equals(packageName);
            if (defaultProcess) {
	    		context = getApplicationContext();//得到上下文
	    		//初始化网络获取
	    		RequestManager.getInstance().init(context);
	    		Ioc.initApplication(this);//初始化ioc
	    		init();
            }
        }
	}
	
	public static void init(){
		/**
		 * 验证用户
		 */
		GlobalData.validateUser();
		/**
		 * 存数本程序的mac地址
		 */
		GlobalData.saveMac();
		/**
		 * 百度地图初始化
		 */
		SDKInitializer.initialize(context);
		// The key defaults to true when absent, so a fresh install counts as first use.
		isFirstUse = PreferencesUtils.getBoolean(context, PrefsName.FIRSTINSTALL, true);
		firstInstallFlag = isFirstUse;
		isReport = PreferencesUtils.getBoolean(context, PrefsName.REPORTRESULT, false);
		//第一次使用，并且没有上报成功，则上报安装使用数据
		if(isFirstUse && !isReport){
			
			// Op 1 is the install report, sent only while first use is set and no earlier op 1
			// report succeeded.
			appReport(1);
		}
		// Op 2 is sent on every call to init().
		appReport(2);
		/**
		 * 初始化参数
		 */
		AppConfig.readAppConfig();
	}
	/**
	 * 数据上报
	 * @param op 操作
	 */
	public static void appReport(final int op){
		RequestUrl url = new RequestUrl().url(RequestUrl.REPORTURL, "c").add("appid", "1001")
				.add("peerid", GlobalData.getMac()).add("proid", "20")
				.add("op", op+"").add("citycode", "")
				.add("cid", GlobalData.getMetaData(context, "CID"))
				.add("ver", GlobalData.getMetaData(context, "VER"));//版本号
		HttpUtil.getRequest(url.buildReport(),new RequestManager.RequestListener() {
			
			@Override
			public void onSuccess(String response, String url, int actionId) {
				Log.e("louxia", response);
				//上报成功则标记
				if(op ==1){
					// Only op 1 writes the flag, so a failed install report is retried on the next
					// start.
					PreferencesUtils.putBoolean(context, PrefsName.REPORTRESULT, true);
				}
			}
			
			@Override
			public void onError(String errorMsg, String url, int actionId) {
				if(op ==1){
					PreferencesUtils.putBoolean(context, PrefsName.REPORTRESULT, false);
				}
			}
		});
	}
	
	/**
	 * 客户端在任何时候提供的context
	 */
	public static Context getContext() {
		return context;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * The first call fetches the shared EventBus from IocContainer and caches it in the static
	 * field for later calls.
	 */
	public static EventBus getBus() {
		if (bus == null) {
			bus = IocContainer.getShare().get(EventBus.class);
		}
		return bus;
	}
	/**
	 * Scans the running processes for a matching pid and returns its name, or null when the list
	 * is null or no entry matches.
	 */
	public static String getProcessName(Context cxt, int pid) { 
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE); 
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses(); 
        if (runningApps == null) { 
            return null; 
        } 
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) { 
            if (procInfo.pid == pid) { 
                return procInfo.processName; 
            } 
        } 
        return null; 
    }
}
