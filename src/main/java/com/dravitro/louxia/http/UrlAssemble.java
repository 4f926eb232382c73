/*
 * Assembles a URL in one static call: fullUrl joins a base, a path, "?", the map's pairs and
 * GlobalData's common URL field, and no builder state is kept as in RequestUrl. UPLOADURL here
 * points at a different host than RequestUrl.UPLOADURL, so where uploads go depends on which class
 * the caller uses.
 */
package com.dravitro.louxia.http;

import com.dravitro.louxia.App;
import com.dravitro.louxia.common.GlobalData;

import java.util.Map;

public class UrlAssemble {

	public static String SERVERURL = "http://svr.coreserver.market.example:80/";
	public static String SEARCHURL = "http://svr.namesearch.market.example:81/";
	public static String REPORTURL = "http://stat.market.example:8082/";
	public static String HEADURL = "http://static.market.example/img/head/";
	public static String UPLOADURL = "http://svr.namesearch.market.example:88/";

	public static String getGoodsXml(String goodsId){
		return "http://static.market.example/xml/goods/"+goodsId+".xml";
	}
	public static String getShopXml(String shopId){
		return "http://static.market.example/xml/shops/"+shopId+".xml";
	}

	public static String getUrlParamsByMap(Map<String, String> map) {
		if (map == null || map.size() == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey() + "="
					+ entry.getValue());
			sb.append("&");
		}
		// For a non-empty map the trailing & is removed, so any separator needed before the common
		// field has to come from GlobalData.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	public static String fullUrl(String url,String otherUrl, Map<String, String> param) {
		// A null or empty map yields the base, the path and "?" followed directly by the common
		// field.
		return new StringBuilder(String.valueOf(url)).append(otherUrl).append("?").append(getUrlParamsByMap(param)).append(GlobalData.getUrlCommonField(App.getContext())).toString();
	}

}
