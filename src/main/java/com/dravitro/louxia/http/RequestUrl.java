/*
 * Builds request URLs by appending to one StringBuilder. url(base, path) writes the prefix and
 * "?", add writes "key=value&" pairs, and build or buildReport finishes by appending the shared
 * parameters from GlobalData. Static members hold the server base addresses and helpers for
 * one-shot URL assembly. Each chain has to start from getInstance, because a finished instance
 * keeps its text.
 */
package com.dravitro.louxia.http;

import com.dravitro.louxia.App;
import com.dravitro.louxia.common.GlobalData;

import java.util.Map;

/**
 * 基于链式编程的封装
 */
public class RequestUrl {

	public static String SERVERURL = "http://svr.coreserver.market.example:80/";
	public static String SEARCHURL = "http://svr.namesearch.market.example:81/";
	public static String REPORTURL = "http://stat.market.example:8082/";
	public static String HEADURL = "http://static.market.example/img/head/";
	public static String UPLOADURL = "http://svr.coreserver.market.example:88/";
	public static String TYPEIMGURL = "http://static.market.example/img/type/";
	public static String CONFIGURL = "http://static.market.example/xml/client/";

	public static String COUPONRULE = "http://apptips.vendor.example/qa/coupon/";
	public static String SHARERULE = "http://apptips.vendor.example/qa/share/";

	/**
	 * Holds the text accumulated so far and is never reset, so calling build twice appends the
	 * common parameters twice.
	 */
	private StringBuilder urls = new StringBuilder();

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
			// Keys and values are inserted without URL encoding, so a value that contains & or =
			// changes the query.
			sb.append(entry.getKey() + "="
					+ entry.getValue());
			sb.append("&");
		}
		// Drops the trailing &: {a=1, b=2} gives "a=1&b=2", in the map's iteration order.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	public static String fullUrl(String url,String otherUrl, Map<String, String> param) {
		// A null url becomes "null" through String.valueOf, and an empty map still leaves the "?"
		// at the end.
		return new StringBuilder(String.valueOf(url)).append(otherUrl).append("?").append(getUrlParamsByMap(param)).toString();
	}

	public static RequestUrl getInstance(){
		return new RequestUrl();
	}

	public RequestUrl url(String url1,String url2){
		// Pairs added with add must come after this call so that they land after the "?".
		urls.append(url1).append(url2).append("?");
		return this;
	}

	public RequestUrl url(String url){
		urls.append(url);
		return this;
	}
	public RequestUrl add(String key, String value){
		// The trailing & lets build append the common parameters directly, giving for example
		// base?shop=7& followed by the common part.
		urls.append(key).append("=").append(value).append("&");
		return this;
	}

	public String build() {
		return urls.append(GlobalData.getCommonUrlParams(App.getContext())).toString();
	}

	public String buildReport(){
		return urls.append(GlobalData.getReportUrlField(App.getContext())).toString();
	}
}
