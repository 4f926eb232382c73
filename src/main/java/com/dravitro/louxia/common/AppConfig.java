package com.dravitro.louxia.common;

import android.content.Context;
import android.util.Log;

import com.dravitro.louxia.App;
import com.dravitro.louxia.bean.CityConfig;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.db.GoodsType;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.IocContainer;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.volley.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Static holder for the server config. config.dat is read as "key=value" lines: goodstypefile and
 * cityConfig get special handling, and every other key goes into config. The current city is kept
 * in memory and also serialized to preferences.
 */
public class AppConfig {
	private static Map<String,String> config=new HashMap<String,String>();//定义一个容器来存放配置文件
	private static CityConfig cityConfig;//当前城市配置
	private final static String defaultCityCode="340";//默认城市Code
	private final static String defaultCity="深圳市";//默认城市名称
	private static List<CityConfig> citys=new ArrayList<CityConfig>();//保存所有开放的城市配置
	private static EventBus bus;//消息通知管理者
	public static boolean isUpdateVersion=false;//是否升级版本
	static{
		bus=IocContainer.getShare().get(EventBus.class);
	}
	
	/**
	 * 从服务器上面读配置文件,并保存到config数据字典对象当中
	 * */
	public static void readAppConfig(){
		// The timestamp makes each request URL distinct, so no cached copy of config.dat is
		// reused.
		String url=RequestUrl.CONFIGURL+"config.dat?t="+System.currentTimeMillis();
		Log.e("louxia", url);
		HttpUtil.getRequest(url, new RequestManager.RequestListener() {
			
			@Override
			public void onSuccess(String response, String url, int actionId) {
				App.initSuccess=true;
				// readCityConfig appends to citys, so the list is emptied first to keep a repeated
				// read from duplicating cities.
				citys.clear();
				// Stays empty when the response has no goodstypefile line.
				String goodsTypeUrl="";
				String[] results = response.split("\n");
				for (String result : results) {
					if(result.contains("=")){
						// The value is all the text after the first "=", and may be empty.
						String[] strs = result.split("=", 2);
						if(strs[0].trim().equals("goodstypefile")){//取得商品分类配置文件的名称
							goodsTypeUrl=strs[1].trim();
						}else if(strs[0].trim().equals("cityConfig")){
							readCityConfig(strs[1].trim());
						}else{//其他配置文件
							// config is never cleared, so keys from an earlier read persist
							// unless the new file overwrites them.
							config.put(strs[0].trim(), strs[1].trim());
						}					
					}
				}
				// Runs after the loop because it reads nowVersion_android and minVersion_android
				// from config.
				checkVersion(App.getContext());
			
				// The file name serves as the version: goods types are fetched only when it
				// differs from the stored name. The name is saved before the download and cleared
				// when the download fails, so the next read of the config tries it again.
				String oldGoodsTypeUrl=PreferencesUtils.getString(App.getContext(), "goods_type_file_name","");
				//商品分类配置文件更新
				if((!goodsTypeUrl.equals(oldGoodsTypeUrl))){
					PreferencesUtils.putString(App.getContext(), "goods_type_file_name", goodsTypeUrl);
					readAppGoodsTypeConfig(goodsTypeUrl);
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				// Only an HTTP failure fires the fail event. The success event comes from
				// readCityConfig, so a response without a cityConfig line fires neither event.
				bus.fireEvent("event_read_config_fail","读取配置文件失败");
			}
		});
	}
	
	/**
	 * 读取商品配置文件
	 * @param des  配置文件的文件名称
	 * */
	private static void readAppGoodsTypeConfig(String des){
		// One goods type per non-empty line, as id|name|description|image, for example
		// "12|Drinks|cold|a.png". Missing trailing fields stay unset. On error nothing is deleted,
		// so the stored types remain, and the file name is forgotten, to be fetched again.
		String url=RequestUrl.CONFIGURL+des;
		HttpUtil.getRequest(url, new RequestManager.RequestListener() {
			
			@Override
			public void onSuccess(String response, String url, int actionId) {
				//若新的商品配置文件更新，则删除之前的商品分类数据
				DataSupport.deleteAll(GoodsType.class);
				List<GoodsType> goodsTypeList=new ArrayList<GoodsType>();
				String[] results = response.split("\n");//获取每行数据
				for (String line : results) {
					if(!CommonUtil.isEmpty(line)){//取出每行中的数据
						// The pipe is escaped because split takes a regular expression. The
						// description is the only field not trimmed.
						String[] strs = line.split("\\|");
						GoodsType type=new GoodsType();
						type.setTypeId(strs[0].trim());
						if(strs.length>1){
							type.setTypeName(strs[1].trim());
						}
						if(strs.length>2){
							type.setTypeDes(strs[2]);
						}
						if(strs.length>3){
							type.setTypeImg(strs[3].trim());
						}
						goodsTypeList.add(type);
					}
				}
				DataSupport.saveAll(goodsTypeList);
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				PreferencesUtils.putString(App.getContext(), "goods_type_file_name", "");
			}
		});
	}
	
	/**
	 * 解析城市列表为CityConfig对象
	 * */
	private static void readCityConfig(String cityConfig){
		try {
			// The value arrives with escaped quotes. Each \" becomes ", so [{\"cityname\":...}]
			// turns into parseable JSON.
			String cityResult = cityConfig.replaceAll("\\\\\"", "\"");
			JSONArray jsonArray = new JSONArray(cityResult);
			String lastCity=GlobalData.getCurrentCity();//获取当前城市
			// getString and getInt throw when a key is missing. Parsing then stops: cities already
			// added stay in citys, and the success event is not fired.
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json = jsonArray.getJSONObject(i);
				//CityConfig对象的创建
				CityConfig cityInfo=new CityConfig();
				cityInfo.setAllowSendHours(json.getString("allowsendhours"));
				cityInfo.setBaiduCode(json.getString("baiducode"));
				cityInfo.setCityName(json.getString("cityname"));
				cityInfo.setDefaultAdress(json.getString("defaultaddress"));
				cityInfo.setDefaultLatitude(json.getString("defaultlatitude"));
				cityInfo.setDefaultLongitude(json.getString("defaultlongitude"));
				cityInfo.setDefaultShopHours(json.getString("defaultshophours"));
				cityInfo.setEffictApp(json.getInt("effictapp"));
				cityInfo.setSelfCode(json.getString("selfcode"));
				cityInfo.setSendCharge(json.getString("sendcharge"));
				cityInfo.setSendChargeThreShold(json.getString("sendchargeThreshold"));
				//当前城市，而且经纬度没有值，设置默认城市经纬度
				if(cityInfo.getCityName().equals(lastCity)){//默认选择城市获取经纬度
					// Stored coordinates are filled from the city defaults only when empty, so an
					// existing location is kept. The matching city also becomes the current one.
					Log.e("louxia","当前城市："+lastCity);
					//默认城市经纬度
					if(CommonUtil.isEmpty(GlobalData.getLatitude()))//获取纬度信息判断默认城市是否获取经纬度
						GlobalData.saveLatitude(cityInfo.getDefaultLatitude());
					if(CommonUtil.isEmpty(GlobalData.getLongitude()))//获取经度信息判断默认城市经纬度是否存在
						GlobalData.saveLongitude(cityInfo.getDefaultLongitude());
					//保存默认城市CityConfig对象
					saveCityConfig(cityInfo);
				}
				citys.add(cityInfo);//获取所有开放的城市
			}
			//读取配置文件成功，发送事件
			bus.fireEvent("event_read_config_success","读取配置文件成功");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通過自定的Code來決定返回緩存的城市
	 * */
	public static String getCityBySelfCode(String effictivecity){
		// effictivecity is a string of flags, and a city with selfCode n is valid when the n-th
		// character from the right is "1". The stored city is tried first, then the open cities in
		// order, and the default city is the result when nothing matches.
		if(CommonUtil.isEmpty(effictivecity)){//若城市为空，默认城市为深圳
			return defaultCity;
		}else{
			CityConfig tempCity = getCityConfig();//从SharedPreferences中获取CityConfig对象
			// With no city stored yet, only the open cities are tried.
			int selfCode = tempCity==null?0:Integer.parseInt(tempCity.getSelfCode());//获取CityConfig对象中selfCode
			boolean result=tempCity!=null&&verifyCity(effictivecity, selfCode);//验证城市
			if(!result){
				List<CityConfig> citys=findOpenCity();//找所有开放城市(OPENCITY)
				for (CityConfig city : citys) {
					selfCode=Integer.parseInt(city.getSelfCode());
					result=verifyCity(effictivecity,selfCode);
					if(result)
						return city.getCityName();
				}
			}else
				return tempCity.getCityName();
		}
		return defaultCity;
	}
	
	/**
	 * 从右往左数第selfCityCode位为"1"时表示该城市有效
	 * */
	private static boolean verifyCity(String effictivecity,int selfCityCode){
		// Example: "0101" with selfCode 3 gives beginIndex 1 and character "1". A selfCode larger
		// than the length yields false.
		int beginIndex = effictivecity.length()-selfCityCode;
		if(beginIndex<0)
			return false;
		String str=effictivecity.substring(beginIndex, beginIndex+1);
		return str.equals("1");
	}
	
	/**
	 * 获取商家营业时间
	 * @params shop 商家
	 * */
	public static String getShopWorkTime(Shop shop){
		String result;
		// A value of 1 uses the shop's own workTime. Any other value takes the city default found
		// through shopId.
		if(shop.getIsDefaultShoptime()==1){//使用商家自己的营业时间
			result=shop.getWorkTime();
		}else{//城市默认营业时间
			result=getCityDefaultTime(shop.getShopId());
		}
		return result;
	}
	
	/**
	 * 商家起送价格
	 * @params shop 商家
	 * */
	public static String getShopSendPrice(Shop shop){
		String result = shop.getIsDefaultSendConfig();
		// Null or "2" means the current city's threshold applies. Any other value, or no city
		// config stored yet, uses the shop's own price.
		if((result==null||result.equals("2"))&&getCityConfig()!=null)//若商店配置文件为空，取城市配置文件的起送价格
			result=getCityConfig().getSendChargeThreShold();
		else
			result=shop.getSendPrice();//默认为shop中的送价
		return result;
	}
	
	/**
	 * 商家配送费
	 * */
	public static String getShopSendCharge(Shop shop){
		String result = shop.getIsDefaultSendConfig();
		// Same rule as getShopSendPrice.
		if((result==null||result.equals("2"))&&getCityConfig()!=null)
			result=getCityConfig().getSendCharge();
		else
			result=shop.getSendCharge();
		return result;
	}
	
	/**
	 * 获取城市默认的营业时间
	 * @params shopId商家id，取其第二位字符作为selfCode，然后通过循环找出默认营业时间
	 * */
	public static String getCityDefaultTime(String shopId){
		if(CommonUtil.isEmpty(shopId)){
			return "00:00-24:00";
		}else{
			// The second character of shopId is matched as the city selfCode, for example "A3..."
			// gives "3". Only single-character selfCodes can match. An empty id or no match gives
			// round-the-clock hours.
			String shopSelfCode=shopId.charAt(1)+"";//获取商品的自定城市编码
			List<CityConfig> citys = findOpenCity();
			for (CityConfig city : citys) {
				if(city.getSelfCode().equals(shopSelfCode))
					return city.getDefaultShopHours();//城市默认的营业时间
			}
		}
		return "00:00-24:00";
	}
	
	/**
	 * 检测城市是否被服务
	 * */
	public static boolean isServiceCity(String city,String cityCode){
		// Before config is loaded every city counts as served. After loading, both the name and
		// the Baidu code must match.
		if(citys.size()==0)//保证配置文件加载完成后能够正常比对
			return true;
		else{
			for(int i=0;i<citys.size();i++){
				CityConfig cityConfig=citys.get(i);
				//若cityName,cityCode同时对的上，则此城市正常提供服务
				if(cityConfig.getCityName().equals(city)&&cityConfig.getBaiduCode().equals(cityCode)){
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * 设置城市Code
	 * */
	public static void setCityConfig(CityConfig city){
		cityConfig=city;
	}
	
	/**根据传入的cityCode选择城市,用于地图切换后城市选择*/
	public static void saveCityByCode(String cityCode){
		for(int i=0;i<citys.size();i++){
			CityConfig tempCity=citys.get(i);
			// The first match wins. An unknown code leaves the current city unchanged.
			if(tempCity.getBaiduCode().equals(cityCode)){
				saveCityConfig(tempCity);
				break;
			}		
		}
	}
	
	/**
	 * 找到所有开放城市(OPENCITY)
	 * */
	public static List<CityConfig> findOpenCity(){
		// Returns the live list itself, so changes by callers alter AppConfig's state.
		return citys;
	}
	
	/**
	 * 获取允许送货时间,如09:00-13:00,17:00-20:00
	 * */
	public static String getAllowSendHours(){
		if(cityConfig!=null){
			return cityConfig.getAllowSendHours();
		}else{
			//读取SharedPreferences中保存的对象
			CityConfig city = getCityConfig();
			if(city!=null)
				return city.getAllowSendHours();
			else
				return "";
		}
	}
	
	/**
	 * 保存CityConfig
	 * */
	public static void saveCityConfig(CityConfig city){
		try {
			// Memory is set before serializing, so the city is current for this process even when
			// saving fails.
			setCityConfig(city);
			PreferencesUtils.putString(App.getContext(), "cityConfig", CommonUtil.serialize(city));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取存储在SharedPreferences中城市配置文件
	 * */
	public static CityConfig getCityConfig(){
		// Null when nothing is stored or deserialization fails. Each call builds a new object, so
		// edits to it are not persisted.
		CityConfig city = null;
		try {
			if(!CommonUtil.isEmpty(PreferencesUtils.getString(App.getContext(), "cityConfig")))
				city = (CityConfig) CommonUtil.deSerialization(PreferencesUtils.getString(App.getContext(), "cityConfig"));
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		return city;
	}
	
	/**
	 * 获取CityConfig中的cityName
	 * */
	public static String getCityName(){
		String result;
		if(cityConfig==null){
			CityConfig city = getCityConfig();
			if(city!=null)
				result = city.getCityName();
			else
				result = defaultCity;
		}else{
			result=cityConfig.getCityName();
		}
		return result;
	}
	
	/**
	 * 获取CityConfig中的baiduCode
	 * */
	public static String getCityCode(){
		String result;
		if(cityConfig==null){
			CityConfig city = getCityConfig();
			if(city!=null)
				result = city.getBaiduCode();
			else
				result = defaultCityCode;
		}else{
			result=cityConfig.getBaiduCode();
		}
		return result;
	}
	
	public static String getVersionUrl(){
		return config.get("updateUrl_android");
	}
	
	public static String getNewVersion(){
		return config.get("nowVersion_android");
	}
	
	public static String getMiniVersion(){
		return config.get("minVersion_android");
	}
	
	/**
	 * 验证版本号
	 * */
	private static void checkVersion(Context context){
		String newVersion=config.get("nowVersion_android");
		String minVersion=config.get("minVersion_android");
		Log.e("louxia", minVersion+"---"+GlobalData.getMetaData(App.getContext(),"VER"));
		// Versions are compared part by part as numbers (1.10 is after 1.9); a config without
		// minVersion_android asks for no update. The flag is only ever set to true here.
		if(CommonUtil.compareVersion(minVersion, GlobalData.getMetaData(App.getContext(),"VER"))>0)
			isUpdateVersion=true;
		if (App.isFirstUse) {
			PreferencesUtils.putString(context, "nowVersion_android", newVersion);
		}
	}
}
