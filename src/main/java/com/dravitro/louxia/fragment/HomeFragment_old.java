/*
 * Runs the home screen: a pull-to-refresh, paged list of nearby shops, with a tappable activity
 * banner as the list's header. A refresh can come from first display, a location or city-switch
 * event, or a tap on the network-error tip; it requests the banner and the full shop list for the
 * current city code. The list response is kept in shopArray and handed to pageRequest fifteen
 * entries at a time, which adds rows, fetches XML for shops not in ShopDataHelper and asks for
 * statistics on that page's ids. The sort map ties each shop id to a row so the statistics
 * callback can update it in place, and row and search taps wait for the app configuration.
 */
package com.dravitro.louxia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.CityChoiceActivity;
import com.dravitro.louxia.activity.GoodsListActivity;
import com.dravitro.louxia.activity.SearchActivity;
import com.dravitro.louxia.activity.StoreInfoActivity;
import com.dravitro.louxia.activity.StoreListActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.common.ShopDataHelper;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.LocationListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.TextViewFocus;
import com.dravitro.louxia.view.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class HomeFragment_old extends Fragment implements
		XListView.IXListViewListener {
	public static String TAB_TITLE = "title";
	public static String TYPE_ID = "typeid";
	private View rootView;
	private View activityView;
	private XListView mListView;
	private boolean firstCome = true;
	private JSONArray shopArray;
	private QuickAdapter<Shop> adapter;
	/**
	 * Maps each shop id to its index in shopArray, and the statistics callback reads that index as
	 * the row's adapter position; it is cleared only when a non-empty list arrives.
	 */
	private Map<String, Integer> sort = new HashMap<String, Integer>();
	private Shop shop;
	private ImageView homeActivity;
	private String activityShopId;
	private String activityShopType;
	/**
	 * Paging state: pageCount is the number of 15-shop pages in shopArray, and currentPage is the
	 * zero-based page pageRequest will load next.
	 */
	private int pageSize = 15;
	private int pageCount;
	private int currentPage = 0;
	
	@InjectView(id = R.id.home_location_layout)
	private LinearLayout mLocationView;

	@InjectView(id = R.id.main_search)
	private FrameLayout mSearchView;
	
	@InjectView(id = R.id.tip_no_network)
	private LinearLayout networkBadView;//点击重新加载

	@InjectView(id = R.id.network_is_bad_layout)
	private LinearLayout networkBadLayout;
	@InjectView(id = R.id.home_location_address)
	private TextViewFocus userAddr;
	
	/**
	 * Stays 0 until a config-read event arrives, then becomes 1 on failure or 2 on success;
	 * checkReadConfigResult reads it only while App.initSuccess is false.
	 */
	private int idReadConfigFinish = 0;

	private JsonListener shopListJsonDataListener = new JsonListener(
			getActivity()) {

		@Override
		public void parseJson(JSONObject response) {
			// The pull indicator stops on every successful response, including one whose list is
			// empty.
			mListView.stopRefresh();
			mListView.setRefreshTime(CommonUtil.getCurrentTime());
			try {
				networkBadLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				JSONArray newShopArray = response.getJSONArray("shoplist");
				// An empty list keeps the current rows, shopArray and paging state untouched.
				if (newShopArray.length() != 0) {
					shopArray = newShopArray;
					adapter.clearAll();
					sort.clear();
					// Rounds up to whole pages, e.g. 31 shops gives 31 % 15 = 1, so pageCount = 2
					// + 1 = 3.
					pageCount=shopArray.length()%pageSize == 0 ? shopArray.length()/pageSize : (shopArray.length()/pageSize)+1;
					// Resets to the first page and loads it right away; the following pages come
					// from onLoadMore.
					currentPage=0;
					pageRequest(shopArray);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	// 加载商店统计信息状态
	private JsonListener shopStatisListener = new JsonListener(getActivity()) {

		@Override
		public void parseJson(JSONObject response) {
			JSONArray shopArray;
			try {
				shopArray = response.getJSONArray("shopstatislist");
				if (shopArray.length() != 0) {
					for (int i = 0; i < shopArray.length(); i++) {
						JSONObject jsonShop = shopArray.getJSONObject(i);
						String shopListId = jsonShop.getString("shopid");
						// The position comes from sort, filled by pageRequest for the same ids. An id
						// dropped by a refresh since the request has no row any more.
						Integer pos = sort.get(shopListId);
						if (pos == null) {
							continue;
						}
						Shop shop = adapter.getItem(pos);
						shop.setTotalScore(jsonShop.getInt("totalscore"));
						shop.setGoodsCount(jsonShop.getInt("goodscount"));
						shop.setTransActionNum(jsonShop.getInt("transactionnum"));
						shop.setDiscussNum(jsonShop.getInt("discussnum"));
					}
					// One redraw after all rows in the response have been updated.
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private Response.Listener<XmlPullParser> shopXmlListener = new Response.Listener<XmlPullParser>() {

		@Override
		public void onResponse(XmlPullParser xmlPull) {
			XmlParseHelper.parseShopXml(xmlPull, adapter, sort);
		}
	};
	
	private Response.Listener<XmlPullParser> activityShopXmlListener = new Response.Listener<XmlPullParser>() {

		@Override
		public void onResponse(XmlPullParser xmlPull) {
			// A null result from parsing leaves the banner tap without effect.
			Shop shop = XmlParseHelper.parse2ShopXml(xmlPull);
			if (shop != null) {
				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				intent.putExtra("shop", shop);
				startActivity(intent);
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Any failed list request replaces the list with the network-bad layout, whose tip
			// calls onRefresh again.
			LoadingUtil.dismiss();
			mListView.stopRefresh();
			networkBadLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	};

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			 // Rows ignore taps until checkReadConfigResult passes, and placeholder shops whose
			 // details are not loaded yet (isFinish false) never open.
			 if (checkReadConfigResult()) {
			shop = (Shop) adapterView.getItemAtPosition(position);
			if (shop.isFinish()) {
				Intent intent = null;
				// An isAuthentic value of 2, the same value that shows the identification badge in
				// the row, opens the goods list; any other value opens the store info screen.
				if(shop.isAuthentic()==2){
					intent = new Intent(getActivity(), GoodsListActivity.class);
				}else{
					intent = new Intent(getActivity(), StoreInfoActivity.class);
				}
				intent.putExtra("shop", shop);
				startActivity(intent);
			}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tip_no_network:
				LoadingUtil.show(getActivity());
				// A retry reloads the list and banner and also fires event_refresh_order on the
				// app bus.
				onRefresh();
				App.getBus().fireEvent(
						"event_refresh_order", "刷新订单");
				break;
			case R.id.home_activity_image:
				activitySwitch();
				break;
			case R.id.main_search:
				// Search opens only once checkReadConfigResult passes.
				if (checkReadConfigResult()) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				startActivity(intent);
				break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		mListView = (XListView) rootView.findViewById(R.id.home_list);
		// The banner header is inflated and added once per view; onDestroyView clears activityView
		// so the next list gets a fresh header.
		if (activityView == null) {
			activityView = inflater.inflate(
					R.layout.fragment_home_activity, null);

			homeActivity = (ImageView) activityView
					.findViewById(R.id.home_activity_image);
			homeActivity.setOnClickListener(onClickListener);
			mListView.addHeaderView(activityView);
		}
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);

		// One adapter is kept per fragment instance and set on each new list, so rows already
		// loaded survive view recreation.
		if (adapter == null) {
			initAdapter();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next view gets its own list, so the header is made and added again.
		activityView = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The @InjectView fields used just below are filled here, so this has to come before the
		// listeners are attached.
		InjectUtil.inject(this);
		mLocationView.setOnClickListener(onClickListener);
		mSearchView.setOnClickListener(onClickListener);
		networkBadView.setOnClickListener(onClickListener);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemListener);

		// Only the first call loads data: either it starts location, whose result comes back
		// through the location events, or it shows the last address and refreshes at once. Later
		// calls on a recreated view reuse the existing rows.
		if (firstCome) {
			LoadingUtil.show(getActivity());
			// 定位
			if (GlobalData.isAutoLocation()) {
				LocationListener.location(getActivity(),
						"event_home_location");
			} else {
				// 不自动定位，定位到上次的位置
				userAddr.setText(GlobalData.getLastAddress());
				onRefresh();
			}
			firstCome = false;
		}
	}
	
	@Override
	public void onRefresh() {
		// 检测
		if(!App.initSuccess) {
			AppConfig.readAppConfig();
		}
		// When a newer version is flagged, confirming the dialog opens the version URL and then
		// kills the app process.
		if (AppConfig.isUpdateVersion) {
			CommonDialog.showCommonDialog(getActivity(),
					new DialogCallBack() {

						@Override
						public void onSure() {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(AppConfig.getVersionUrl());
							intent.setData(content_url);
							startActivity(intent);						
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}, "版本更新", "检查到最新版本， 请及时更新！","更新");
		}
		// 刷新
		headerImageRequest();
		Map<String, String> params = new HashMap<String, String>();
		params.put("citycode",AppConfig.getCityCode());
		// The list is always requested with type id "1" for the current city code.
		params.put("typeid", "1");

		String urlPath = UrlAssemble.fullUrl(UrlAssemble.SERVERURL,
				"searchshoptype", params);
		Log.e("louxia", urlPath);
		VolleyHelper.httpJsonRequest(getActivity(), urlPath,
				shopListJsonDataListener, errorListener);
	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter() {
		adapter = new QuickAdapter<Shop>(getActivity(),
				R.layout.include_store_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, Shop shop) {
				// A random default icon, picked by row position, appears only for loaded shops
				// with no logo; placeholders still loading go to setImageNet with whatever logo
				// they hold.
				if (shop.isFinish()
						&& CommonUtil.isEmpty(shop.getShopLogo())) {
					helper.setImageResource(R.id.list_store_item_image,
							RandomUtil.getStoreDefaultIcon(helper
									.getPosition()));
				} else {
					helper.setImageNet(R.id.list_store_item_image,
							shop.getShopLogo());
				}
				helper.setBackgroundRes(R.id.list_store_item_layout,
						RandomUtil.getStoreDefaultBg(helper.getPosition()));
				helper.setBooleanVisibility(shop.isAuthentic()==2, R.id.store_isidentification);
				helper.setText(R.id.list_store_name, shop.getName());
				helper.setText(R.id.list_store_distance,
						CommonUtil.mTOKm(shop.getDistance()));
				helper.setText(R.id.list_store_comments, "评论："
						+ shop.getDiscussNum());
				helper.setText(R.id.list_store_trade, "成交："
						+ shop.getTransActionNum());
				helper.setBooleanVisibility(!CommonUtil.isEmpty(shop
						.getNotice()), R.id.list_store_notice_layout);
				helper.setBooleanText(
						!CommonUtil.isEmpty(shop.getNotice()),
						R.id.list_store_notice, shop.getNotice(), "");
				// A total score of 0 is shown as "3分" with the star_3 image, not as a zero score.
				helper.setBooleanText(shop.getTotalScore() == 0,
						R.id.list_store_score_text, "3分", shop
								.getTotalScore() + "分");
				helper.setBooleanImage(shop.getTotalScore() == 0,
						R.id.shop_star_num, R.drawable.star_3,
						RandomUtil.getShopStarIcon(shop.getTotalScore()));
			}
		};
	}

	/**
	 * 加载首页图片
	 */
	private void headerImageRequest() {
		final long t1 = System.currentTimeMillis();
		RequestUrl url = new RequestUrl()
				.url(RequestUrl.SERVERURL, "queryactivity").add("citycode",
						AppConfig.getCityCode());

		HttpUtil.getRequest(url, new JSONCallback() {

			@Override
			public void onRequestSuccess(JSONObject jsonObj) throws JSONException {
				
				long t2 = System.currentTimeMillis();
				// Elapsed time is logged in whole seconds by integer division, e.g. 2500 ms logs
				// 2.
				Log.e("louixa", "耗时：" + (t2 - t1) / 1000);
				LoadingUtil.dismiss();
				networkBadLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				JSONArray activityArray = jsonObj.getJSONArray("activitylist");
				// Only the first activity is used; its shop id and type are stored for
				// activitySwitch.
				if (activityArray.length() != 0) {
					JSONObject jsonShop = activityArray
							.getJSONObject(0);
					String imageUrl = jsonShop.getString("imageurl");
					activityShopId = jsonShop.getString("shopid");
					activityShopType = jsonShop.getString("type");
					ImageLoaderHelper.displayImage(getActivity(),
							imageUrl, homeActivity);
				}
			}

			@Override
			public void onRequestFail(String errorMsg, String url) {
				LoadingUtil.dismiss();
			}
		});
	}
	
	private void pageRequest(JSONArray shopArray){
		// Once currentPage reaches pageCount, further load-more calls do nothing.
		if(currentPage!=pageCount){
			StringBuilder shopIdList = new StringBuilder();
			int startIndex = currentPage*pageSize;
			// Stops at the page end or the array end, e.g. with 31 shops, page 2 starts at 30 and
			// covers only index 30.
			for (int i = startIndex; (i <(pageSize+startIndex)) && (i<shopArray.length()); i++) {
				try {
						JSONObject jsonShop = shopArray
								.getJSONObject(i);
						String distance = jsonShop.getString("distance");
						String shopId = jsonShop.getString("shopid");
						sort.put(shopId, i);
						shopIdList.append(shopId+"|");
						// A cached shop is reused with the fresh distance; otherwise an unfinished
						// placeholder row is added and its XML is requested, and shopXmlListener
						// fills it in later.
						if (ShopDataHelper.get(shopId) != null) {
							Shop shop = ShopDataHelper.get(shopId);
							shop.setDistance(distance);
							adapter.add(shop);
						} else {
							Shop shop = new Shop();
							shop.setShopId(shopId);
							shop.setIsbuy(Integer.parseInt(jsonShop.getString("isbuy")));
							shop.setDistance(distance);
							shop.setFinish(false);
							adapter.add(shop);
							VolleyHelper.httpXmlRequest(getActivity(),
									RequestUrl.getShopXml(shopId),
									shopXmlListener);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			// Loading the first page scrolls the list back to the top.
			if(currentPage==0){
				mListView.setSelection(0);
			}
			// Drops the trailing separator, e.g. "a|b|" becomes "a|b".
			shopIdList.deleteCharAt(shopIdList.length()-1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("shopidlist", shopIdList.toString());
			String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL,
					"queryshopinfo", params);
			VolleyHelper.httpJsonRequest(getActivity(), url,
					shopStatisListener);
			// The page counter moves only after this page's rows and requests are issued, so the
			// next load-more fetches the next page.
			currentPage++;
		}
	}

	/**
	 * 首页活动跳转
	 */
	private void activitySwitch() {
		// A non-empty shop id opens that shop's goods list once its XML loads. Otherwise the
		// activity type picks a store list: types 1 to 4 also get a tab title, and any other type
		// passes only TYPE_ID. With no activity loaded yet a tap does nothing.
		if (activityShopId != null && !activityShopId.equals("")) {
			VolleyHelper.httpXmlRequest(getActivity(),
					UrlAssemble.getShopXml(activityShopId),
					activityShopXmlListener);
		} else if (activityShopType != null) {
			int type;
			Intent intent = new Intent(getActivity(), StoreListActivity.class);
			// The type string from the banner response is parsed as a whole number before it picks
			// the tab title.
			type = Integer.parseInt(activityShopType);
			switch (type) {
			case 1:
				intent.putExtra(TAB_TITLE, "便利店");
				break;
			case 2:
				intent.putExtra(TAB_TITLE, "果蔬店");
				break;
			case 3:
				intent.putExtra(TAB_TITLE, "餐饮店");
				break;
			case 4:
				intent.putExtra(TAB_TITLE, "生活服务");
				break;
			default:
				break;
			}
			intent.putExtra(TYPE_ID, type);
			startActivity(intent);
		}
	}

	// 定位成功
	@OnEvent(name = "event_home_location_success", onBefore = true, ui = true)
	public void onLocationSuccessEvent(double newLatitude,
			double newLongitude, String locationAddress,
			String cityCode, String city) {
		// Only a supported city refreshes the list; otherwise the user is sent to pick a city, and
		// the list is left as it was.
		if (AppConfig.isServiceCity(city, cityCode)) {
			LoadingUtil.show(getActivity());
			userAddr.setText(locationAddress);
			onRefresh();
		} else {
			ToastUtil.showToast(getActivity(), "您所在的城市不在服务区！");
			Intent intent = new Intent(getActivity(),CityChoiceActivity.class);
			startActivity(intent);
		}
	}

	// 定位失败
	@OnEvent(name = "event_home_location_fail", onBefore = true, ui = true)
	public void onLocationFailEvent(String params) {
		// If location fails, the default address is shown and the list is still loaded.
		userAddr.setText(GlobalData.getDefaultAddress());
		onRefresh();
	}
	
	// 配置文件读取成功
	@OnEvent(name = "event_read_config_success", onBefore = true, ui = true)
	public void onReadSuccessEvent(String result) {
		idReadConfigFinish = 2;
	}
	
	// 配置文件读取失败
	@OnEvent(name = "event_read_config_fail", onBefore = true, ui = true)
	public void onReadFailEvent(String result) {
		idReadConfigFinish = 1;
	}
	
	// 切换城市，刷新界面
	@OnEvent(name = "event_home_refresh", onBefore = true, ui = true)
	public void onRefreshEvent(String params) {
		LoadingUtil.show(getActivity());
		userAddr.setText(params);
		onRefresh();
	}
	
	/**
	 * 检测配置文件是否读取成功
	 */
	public boolean checkReadConfigResult(){
		boolean result = false;
		if(!App.initSuccess){
			// Before start-up succeeds, a pending read (0) shows a wait toast and returns false, a
			// failed read (1) returns false silently, and a successful read (2) returns true.
			if(idReadConfigFinish == 0) {
				ToastUtil.showToast(getActivity(), "正在加载配置，请稍后...");
			}else if(idReadConfigFinish != 1) {
				result = true;
			}
		}else {
			result = true;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The @OnEvent handlers are registered only while the fragment is resumed, and onPause
		// removes them.
		EventInjectUtil.inject(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}

	@Override
	public void onLoadMore() {
		// Loads the next page from the stored shopArray rather than making a new list request.
		pageRequest(shopArray);
	}

}
