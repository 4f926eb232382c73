/*
 * Static store for app-wide values. Most getters and savers pass straight through PreferencesUtils
 * with the App context, and several getters return the hard-coded defaults below when nothing is
 * saved, so callers get a usable city, coordinates or address before any location or user choice
 * is stored. Login state is the exception: it lives only in the isLoginFlag field, which
 * validateUser or saveLoginFlag must set. The URL helpers join manifest meta-data read by
 * getMetaData with the saved coordinates, the device ID stored by saveMac and DensityUtils device
 * details into query-string fragments.
 */
package com.dravitro.louxia.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dravitro.louxia.App;
import com.dravitro.louxia.bean.City;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.DensityUtils;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.RandomMacAddress;

/**
 * 全局使用的常量值，变量
 */
public class GlobalData {
    //微信的appid
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    //默认的地址
    private static String defaultAddress = "示例市示例路1号";
    /**
     * These are fallbacks returned when the matching preference is empty; no code here writes them
     * back to preferences.
     */
    private static String defaultCityName = "深圳市";//默认城市
    private static String defaultCityCode = "340";//默认城市code
    private static String defaultLongitude = "113.946583";//经度
    private static String defaultLatitude = "22.546078";//纬度
    /**
     * This is held in memory only, not in preferences, so it is false on each process start;
     * validateUser derives it from the saved login name and session ID.
     */
    private static boolean isLoginFlag = false;//是否登录

    /**
     * Reads the VER meta-data through getMetaData, so it is null when that key is missing;
     * PrefsName appends this value to several keys, so those keys change whenever the version
     * meta-data changes.
     */
    public static String getVersion() {
        //是从AndroidManifest中获取
        return getMetaData(App.getContext(), "VER");
    }

    /**
     * 保存定位的城市
     */
    public static void saveLocationCity(String city) {
        PreferencesUtils.putString(App.getContext(), PrefsName.LOCATIONCITY, city);
    }

    public static String getLocationCity() {
        String locationCity = PreferencesUtils.getString(App.getContext(), PrefsName.LOCATIONCITY, "");
        return locationCity;
    }

     /*
        * 保存选择的城市
        */

    public static void saveCurrentCity(String city) {
        PreferencesUtils.putString(App.getContext(), PrefsName.CURRENTCITY, city);
    }

    /**
     * 获取当前选择的城市
     * 先取CURRENTCITY，再取AppConfig的城市，再取默认城市
     * @return
     */
    public static String getCurrentCity() {
        String currentCity = PreferencesUtils.getString(App.getContext(), PrefsName.CURRENTCITY, "");
        // A manually chosen city in CURRENTCITY wins. It is a different key from city_name, which
        // setCity writes, so getCurrentCity and getCityName can return different cities.
        if (CommonUtil.isEmpty(currentCity)) {
            currentCity = AppConfig.getCityName();
            if (CommonUtil.isEmpty(currentCity)) {
                currentCity = defaultCityName;
            }
        }

        return currentCity;
    }

    /**
     * 记录上次的支付方式
     *
     * @param payway
     */
    public static void saveLastPayWay(String payway) {
        PreferencesUtils.putString(App.getContext(), PrefsName.PAYWAY, payway);
    }

    public static String getLastPayWay() {
        return PreferencesUtils.getString(App.getContext(), PrefsName.PAYWAY);
    }

    public static void saveSessionId(String sessionId) {
        PreferencesUtils.putString(App.getContext(), PrefsName.SESSIONID, sessionId);
    }

    public static String getSessionId() {
        return PreferencesUtils.getString(App.getContext(), PrefsName.SESSIONID);
    }

    public static void saveLoginName(String loginName) {
        PreferencesUtils.putString(App.getContext(), PrefsName.LOGINNAME, loginName);
    }

    public static String getLoginName() {
        return PreferencesUtils.getString(App.getContext(), PrefsName.LOGINNAME);
    }

    //是否自动拉地址
    public static boolean isAutoLocation() {
        return PreferencesUtils.getBoolean(App.getContext(), PrefsName.AUTOLOCATION, true);//默认true
    }

    public static void saveAutoLocation(boolean isAutoLocation) {
        PreferencesUtils.putBoolean(App.getContext(), PrefsName.AUTOLOCATION, isAutoLocation);
    }

    public static String getNickname() {
        return PreferencesUtils.getString(App.getContext(), PrefsName.NICKNAME);
    }

    public static void saveNickname(String nickname) {
        PreferencesUtils.putString(App.getContext(), PrefsName.NICKNAME, nickname);
    }

    public static String getLatitude() {
        String latitude = PreferencesUtils.getString(App.getContext(), PrefsName.LATITUDE);
        // Example: with nothing saved this returns "22.546078"; a saved value comes back as the
        // exact string given to saveLatitude, with no parsing or range check.
        if (CommonUtil.isEmpty(latitude)) {
            latitude = defaultLatitude;
        }

        return latitude;
    }

    public static void saveLatitude(String latitude) {
        PreferencesUtils.putString(App.getContext(), PrefsName.LATITUDE, latitude);
    }

    public static String getLongitude() {
        String longitude = PreferencesUtils.getString(App.getContext(), PrefsName.LONGITUDE);
        if (CommonUtil.isEmpty(longitude)) {
            longitude = defaultLongitude;
        }

        return longitude;
    }

    public static void saveLongitude(String longitude) {
        PreferencesUtils.putString(App.getContext(), PrefsName.LONGITUDE, longitude);
    }

    public static void saveLastAddress(String address) {
        PreferencesUtils.putString(App.getContext(), PrefsName.LASTADDRESS, address);
    }

    public static String getLastAddress() {
        String lastAddress = PreferencesUtils.getString(App.getContext(), PrefsName.LASTADDRESS);
        if (CommonUtil.isEmpty(lastAddress)) {
            //如果上次的地址没有记录，就用默认的地址
            lastAddress = defaultAddress;
        }

        return lastAddress;
    }

    public static String getMac() {
        return PreferencesUtils.getString(App.getContext(), PrefsName.MAC, "");
    }

    public static void saveMac() {
        // This runs only when no device ID is stored yet, so the first value written, real or
        // random, stays fixed for later calls and for the mac field of the URL helpers.
        if (CommonUtil.isEmpty(getMac())) {
            //若为空，再进行记录
            try {
                WifiManager wifiMgr = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
                // A missing WifiManager, missing connection info or an empty MAC address each lead
                // to a random address formatted with ":" separators.
                if (info == null || CommonUtil.isEmpty(info.getMacAddress())) {
                    String mac = RandomMacAddress.getMacAddrWithFormat(":");
                    PreferencesUtils.putString(App.getContext(), PrefsName.MAC, mac);
                } else {
                    PreferencesUtils.putString(App.getContext(), PrefsName.MAC, info.getMacAddress());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isLoginFlag() {
        return isLoginFlag;
    }

    public static void saveLoginFlag(boolean isLoginFlag) {
        GlobalData.isLoginFlag = isLoginFlag;
    }

    public static void validateUser() {
        String loginName = getLoginName();
        String sessionId = getSessionId();
        // The user counts as logged in only when both the saved login name and the session ID are
        // non-null and non-empty; if either is missing, the flag is set to false.
        if (loginName == null || loginName.equals("")
                || sessionId == null || sessionId.equals(""))
            isLoginFlag = false;
        else
            isLoginFlag = true;
    }

    /**
     * Stores the name and code under the literal keys city_name and city_code, which getCityName
     * and getCityCode read back with their own defaults; CURRENTCITY is left untouched.
     */
    public static void setCity(City city) {
        PreferencesUtils.putString(App.getContext(), "city_name", city.getCityName());
        PreferencesUtils.putString(App.getContext(), "city_code", city.getCityCode());
    }

    public static String getCityCode() {
        String cityCode = PreferencesUtils.getString(App.getContext(), "city_code");
        if (CommonUtil.isEmpty(cityCode)) {
            cityCode = defaultCityCode;
        }

        return cityCode;
    }

    public static String getCityName() {
        String cityName = PreferencesUtils.getString(App.getContext(), "city_name");
        if (CommonUtil.isEmpty(cityName)) {
            cityName = defaultCityName;
        }

        return cityName;
    }

    /**
     * Reads the same LASTADDRESS key with the same fallback as getLastAddress, so both return the
     * same value.
     */
    public static String getDefaultAddress() {
        String address = PreferencesUtils.getString(App.getContext(), PrefsName.LASTADDRESS);
        if (CommonUtil.isEmpty(address)) {
            address = defaultAddress;
        }

        return address;
    }


    /**
     * Returns null when not logged in. Otherwise it returns a fragment starting with "&" that is
     * meant to be appended to an existing query, for example "&sessionid=S&loginname=N" for
     * session S and name N.
     */
    public static String getSessionAndNameUrl() {
        String sessionIdField = null;
        if (isLoginFlag) {
            sessionIdField = "&sessionid=" + getSessionId() + "&loginname=" + getLoginName();
        }
        return sessionIdField;
    }

    /**
     * Every field begins with "&", so the result goes after existing parameters.
     * getCommonUrlParams builds the same fields without the leading "&" on cid, so that result can
     * start a query.
     */
    public static String getUrlCommonField(Context context) {
        String cid = getMetaData(context, "CID");
        String ver = getMetaData(context, "VER");
        StringBuilder sb = new StringBuilder();
        sb.append("&cid=" + cid).
                append("&version=" + ver).
                append("&longitude=").append(getLongitude()).
                append("&latitude=").append(getLatitude()).
                append("&mac=").append(getMac()).
                append("&resolution=").append(DensityUtils.getResolution()).
                append("&model=").append(DensityUtils.getPhoneModel()).
                append("&system=").append(DensityUtils.getSystem());


        return sb.toString();
    }

    public static String getReportUrlField(Context context) {
        String cid = getMetaData(context, "CID");
        String ver = getMetaData(context, "VER");
        StringBuilder sb = new StringBuilder();

        // The longitude and latitude keys are sent with empty values here, unlike
        // getUrlCommonField.
        sb.append("&cid=" + cid).
                append("&version=" + ver).
                append("&longitude=").
                append("&latitude=").
                append("&mac=").append(getMac()).
                append("&resolution=").append(DensityUtils.getResolution()).
                append("&model=").append(DensityUtils.getPhoneModel()).
                append("&system=").append(DensityUtils.getSystem());

        return sb.toString();
    }

    /**
     * 获取通用参数
     *
     * @param context
     * @return
     */
    public static String getCommonUrlParams(Context context) {
        String cid = getMetaData(context, "CID");
        String ver = getMetaData(context, "VER");
        StringBuilder sb = new StringBuilder();
        sb.append("cid=").append(cid).
                append("&version=").append(ver).//版本号
                append("&longitude=").append(getLongitude()). //经度
                append("&latitude=").append(getLatitude()). //纬度
                append("&mac=").append(getMac()).//设备ID
                append("&resolution=").append(DensityUtils.getResolution()).//分辨率
                append("&model=").append(DensityUtils.getPhoneModel()).//设备mode
                append("&system=").append(DensityUtils.getSystem());//系统
        return sb.toString();
    }

    /**
     * 读取AndroidManifest中的内容
     *
     * @param context
     * @param name
     * @return
     */
    public static String getMetaData(Context context, String name) {
        Object value = null;
        try {
            // Reads the application's manifest meta-data bundle. A missing key gives null. Any
            // exception, including an unknown package or a null bundle when the manifest declares
            // no meta-data, is printed and also gives null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(name);
            if (value != null) {
                // value is typed Object but holds the String from getString, so toString returns
                // it unchanged.
                return value.toString();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
