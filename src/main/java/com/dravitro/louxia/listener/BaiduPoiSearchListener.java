/*
 * Runs Baidu POI city searches through one shared instance and reports the results on the shared
 * EventBus under EVENT_BAIDU_POISEARCH. poiSearch records the requested city and starts an async
 * search with this object as the callback. onGetPoiResult then keeps only point POIs whose city
 * contains that recorded city. It fires the message with the filtered list, or with null on
 * failure.
 */
package com.dravitro.louxia.listener;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.ioc.IocContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * <p ClassName="BaiduPoiSearchListener">
 * <b>Description</b>
 * poi百度地图搜索类<br>
 * <p>
 */
public class BaiduPoiSearchListener implements OnGetPoiSearchResultListener{

	/**
	 * volatile lets the double-checked null test in getInstance see a fully built instance
	 * published by another thread.
	 */
	private static volatile BaiduPoiSearchListener baiduSearch;
	private PoiSearch mPoiSearch;
	private PoiCitySearchOption searchOption;
	private EventBus bus = IocContainer.getShare().get(EventBus.class);
	private List<PoiInfo> searchResult = new ArrayList<PoiInfo>();
	/**
	 * Static, and holds the city exactly as passed, before any trailing 市 is trimmed. For example,
	 * poiSearch("广州市", k) searches in 广州 but keeps only POIs whose city contains 广州市.
	 */
	private static String searchCity;
	
	/**
	 * 获取实例(单例)
	 * @return
	 */
	public static BaiduPoiSearchListener getInstance(){
		if(baiduSearch==null){
			synchronized (BaiduPoiSearchListener.class) {
				if (baiduSearch == null) {
					baiduSearch = new BaiduPoiSearchListener();
				}
			}
		}
		return baiduSearch;
	}
	
	/**
	 * 百度地图搜索接口
	 * @param city     城市
	 * @param keyword  搜索关键字
	 */
	public void poiSearch(String city, String keyword){
		searchCity = city;
		// The search engine is created once and this object is registered as its result listener,
		// so every search reports back to onGetPoiResult.
		if(mPoiSearch==null){
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(this);
		}
		if(searchOption==null)searchOption = new PoiCitySearchOption();
		// A trailing 市 is dropped, e.g. 广州市 becomes 广州.
		if(city.endsWith("市")){
			city = city.substring(0, city.length()-1);
		}
		// The option object is reused, so each call overwrites the city and keyword set by the
		// previous one.
		mPoiSearch.searchInCity(searchOption.city(city).keyword(keyword));
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result, a not-found error, or a missing or empty POI list all give the failure
		// event with a null payload.
		if(result==null||result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND||result.getAllPoi()==null||result.getAllPoi().size()==0){
			bus.fireEvent(Events.EVENT_BAIDU_POISEARCH,
					"搜索失败",
					null);
			return;
		}
		// The same list instance is cleared and refilled on each result, so a subscriber that
		// holds the list from an earlier event sees it change.
		searchResult.clear();
		for(PoiInfo poi:result.getAllPoi()){
			// A POI is kept only if it is non-null, has a name, is of POINT type and its city
			// contains searchCity.
			if(poi!=null&&poi.name!=null&&poi.type == PoiInfo.POITYPE.POINT&&poi.city.contains(searchCity))searchResult.add(poi);
		}
		// If filtering drops every POI, the failure event is sent even though the search itself
		// returned results.
		if(searchResult.size()>0){
			bus.fireEvent(Events.EVENT_BAIDU_POISEARCH,
					"搜索成功",
					searchResult);
		}else{
			bus.fireEvent(Events.EVENT_BAIDU_POISEARCH,
					"搜索失败",
					null);
		}
	}
}
