/*
 * String names of the messages posted on the app's EventBus, with one constant per event. Some
 * names are built at runtime instead of being referenced: LocationListener appends "_success" or
 * "_fail" to the event string passed to location(). For example, "event_location" becomes
 * event_location_success, which equals EVENT_LOCATION_SUCCESS. The value strings are what
 * subscribers match on, so changing one breaks any code that builds or compares that text.
 */
package com.dravitro.louxia.listener;

/**
 * <p ClassName="Events">
 * <b>Description</b>
 * 事件常量定义<br>
 * <p>
 */
public class Events {

	/** ==============================全局事件=============================*/
	public static final String EVENT_NEW_ADDRESS              = "event_new_address";
	
	public static final String EVENT_LOGIN                    = "event_login";
	public static final String EVENT_EXIT_LOGIN               = "event_exit_login";
	public static final String EVENT_REFRESH_ORDER            = "event_refresh_order";
	public static final String EVENT_LOGIN_STATE_EXPIRE       = "event_login_state_expire";
	public static final String EVENT_HOME_REFRESH             = "event_home_refresh";
	public static final String EVENT_MODIFY_NICKNAME          = "event_modify_nickname";
	
	/**
	 * These two values equal "event_location" plus the "_success" and "_fail" suffixes that
	 * LocationListener appends.
	 */
	public static final String EVENT_LOCATION_SUCCESS         = "event_location_success";
	public static final String EVENT_LOCATION_FAIL            = "event_location_fail";
	public static final String EVENT_CHOICE_CITY              = "event_choice_city";
	public static final String EVENT_READ_CONFIG_SUCCESS      = "event_read_config_success";   //读取配置
	public static final String EVENT_READ_CONFIG_FAIL         = "event_read_config_fail";
	public static final String EVENT_UPLOAD_FINISH            = "event_upload_finish";
	
	public static final String EVENT_SHARE_WEIXIN_FRIENDS     = "event_share_weixin_friends";
	public static final String EVENT_SHARE_FRIENDS_CIRCLE     = "event_share_friends_circle";
	/**
	 * Fired by BaiduPoiSearchListener with a status message followed by either the filtered POI
	 * list or null.
	 */
	public static final String EVENT_BAIDU_POISEARCH          = "event_baidu_poisearch";
	
	public static final String EVENT_TAKE_PHOTO               = "event_take_photo";
	public static final String EVENT_ALBUM_PHOTO              = "event_album_photo";
	public static final String EVENT_CROP_PHOTO               = "event_crop_photo";
	
	public static final String EVENT_MODIFY_CART               = "event_modify_cart";   //修改购物车
	public static final String EVENT_CHOICE_COUPON             = "event_choice_coupon";
	public static final String EVENT_BACK_KEY_DOWN             ="event_back_key_down";
	public static final String EVENT_ENTER_KEY_DOWN            ="event_enter_key_down";
	/** =============================专属事件===============================*/
	public static final String EVENT_LOCATION_SUCCESS_HOME     = "event_home_location_success";
	/**
	 * "event_home_location" with the suffix gives EVENT_LOCATION_SUCCESS_HOME and this value.
	 * "event_home_city" likewise gives the two city constants below.
	 */
	public static final String EVENT_LOCATION_FAIL_HOME        = "event_home_location_fail";
	public static final String EVENT_LOCATION_CITY_SUCCESS     = "event_home_city_success";
	public static final String EVENT_LOCATION_CITY_FAIL        = "event_home_city_fail";
	public static final String EVENT_SHOP_CHOICE              = "event_shop_choice";
	public static final String EVENT_PAYWAY_CHOICE             = "event_payway_choice"; 
	 
	public static final String EVENT_PAY_RESULT1               = "event_pay_result1";  
	public static final String EVENT_PAY_RESULT2               = "event_pay_result2";
	public static final String EVENT_PAY_RESULT3               = "event_pay_result3";
	//检查登陆状态
	public static final String EVENT_CHECK_LOGIN             = "event_check_login";
	public static final String EVENT_SHOP_TYPE               = "event_shop_type";
	
}
