/*
 * Shop picker that also lets the user relocate, search addresses, open address history or switch
 * city. The list comes from the shopJson intent extra, rendered at once, or, after a city switch,
 * from a searchshoptype request whose reply replaces shopJson and is rendered the same way by
 * executeHttpRequest(2). Each shop is taken from ShopDataHelper's cache or, if absent, added as a
 * placeholder holding only its id and distance. Its details are then requested through
 * XmlParseHelper.requestShopXml, which receives the adapter and the shared sort map. Choosing a
 * shop fires event_shop_choice and closes the screen; location and city results arrive as bus
 * events bound only while resumed.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.CityConfig;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.common.ShopDataHelper;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.LocationListener;
import com.dravitro.louxia.percent.PercentRelativeLayout;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopChoiceActivity extends BaseActivity {
   
	@InjectView(click = "executeClickListener", id = R.id.common_return_icon)
	private LinearLayout returnView;
	// 定位
	@InjectView(click = "executeClickListener", id = R.id.location_refresh_layout)
	private PercentRelativeLayout mLocationRefresh;
	@InjectView(id = R.id.location_use_baidu_result)
	private TextView locationResultView;
	@InjectView(id = R.id.location_refresh_open)
	private ProgressBar progressBar;
	@InjectView(id = R.id.location_refresh_close)
	private ImageView progressClose;
	// 搜索
	@InjectView(click = "executeClickListener", id = R.id.location_address_search_layout)
	private PercentRelativeLayout searchLayout;
	// 历史位置
	@InjectView(click = "executeClickListener", id = R.id.location_histroy_layout)
	private PercentRelativeLayout historyLayout;

	@InjectView(click = "executeClickListener", id = R.id.city_choice_layout)
	private LinearLayout citySwitchView;
	@InjectView(id = R.id.city_choice_result)
	private TextView cityView;

	@InjectView(id = R.id.shop_list)
	private ListView mListView;

	private QuickAdapter<Shop> adapter;

	/**
	 * Raw JSON holding a "shoplist" array. It is set from the intent extra, overwritten by each
	 * searchshoptype reply, and parsed by case 2 of executeHttpRequest.
	 */
	private String shopJson;

	/**
	 * Maps each shop id to its index in the last parsed shoplist, e.g. the third entry maps to 2.
	 * A later list overwrites entries for the same id.
	 */
	private Map<String, Integer> sort = new HashMap<String, Integer>();

	@Override
	public void executeView() {
		setContentView(R.layout.activity_shop_choice);
		InjectUtil.inject(this);

		cityView.setText(AppConfig.getCityName());
		shopJson = getIntent().getStringExtra("shopJson");

		adapter = new QuickAdapter<Shop>(this, R.layout.include_shop_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, Shop item) {

				// The position-based default icon is used only for a finished shop with no logo;
				// every other case, including a placeholder whose details are still loading, goes
				// through setImageNet.
				if (item.isFinish() && CommonUtil.isEmpty(item.getShopLogo())) {
					helper.setImageResource(R.id.list_shop_item_image,
							RandomUtil.getStoreDefaultIcon(helper.getPosition()));
				} else {
					helper.setImageNet(R.id.list_shop_item_image, item.getShopLogo());
				}
				// The background is picked from the row position, so it follows the row rather
				// than the shop.
				helper.setBackgroundRes(R.id.list_shop_item_layout,
						RandomUtil.getStoreDefaultBg(helper.getPosition()));

				helper.setText(R.id.list_shop_name, item.getName());
				helper.setText(R.id.list_shop_address, item.getAddress());
				// The distance string from the shoplist entry is formatted by CommonUtil.mTOKm.
				helper.setText(R.id.list_shop_distance, CommonUtil.mTOKm(item.getDistance()));
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Shop shop = (Shop) adapterView.getItemAtPosition(position);
				// The chosen Shop is fired on the bus before finish, so listeners get it while
				// this activity is still closing.
				App.getBus().fireEvent("event_shop_choice", shop);
				finish();
			}
		});

		// Without the extra, the list stays empty until a city switch triggers action 1.
		if (!CommonUtil.isEmpty(shopJson)) {
			executeHttpRequest(2);
		}
	}

	@Override
	public void executeClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_return_icon:
			finish();
			break;
		case R.id.location_histroy_layout:
			// 历史地址
			Intent intent = new Intent(this, HistoryAddressActivity.class);
			startActivity(intent);
			break;

		case R.id.location_address_search_layout:
			// 搜索视图
			Intent intent_search = new Intent(this, SearchAddressActivity.class);
			startActivity(intent_search);
			break;

		case R.id.location_refresh_layout:
			// The in-progress state set here is reverted by onLocationSuccessEvent and
			// onLocationFailEvent, which hide progressBar and show progressClose.
			locationResultView.setText("定位中……");
			locationResultView.setTextColor(Color.parseColor("#2D2D2D"));
			progressBar.setVisibility(View.VISIBLE);
			progressClose.setVisibility(View.GONE);
			LocationListener.location(this, "event_location");
			break;

		case R.id.city_choice_layout:
			// 跳转选择城市
			Intent intentCity = new Intent(this, CityChoiceActivity.class);
			startActivity(intentCity);
			break;

		default:
			break;
		}
	}

	@Override
	public void executeOtherListener() {
	}

	@Override
	public void executeHttpRequest(int actionId) {
		switch (actionId) {
		case 1:
			RequestUrl request = new RequestUrl().url(RequestUrl.SERVERURL, "searchshoptype")
					.add("citycode", AppConfig.getCityCode()).add("typeid", "1");
			Log.e("louxia", request.build());

			HttpUtil.getRequest(request, new JSONCallback(this) {
				@Override
				public void onRequestSuccess(JSONObject jsonObj) throws JSONException {
					// Clearing before the re-parse keeps the previous city's shops out; case 2
					// only appends.
					adapter.clearAll();
					shopJson = jsonObj.toString();
					executeHttpRequest(2);
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
				}
			});
			break;
		case 2:
			try {
				// Parse failures are caught and printed, and shops added before the failing entry
				// stay in the adapter.
				JSONArray shopArray = new JSONObject(shopJson).getJSONArray("shoplist");
				for (int i = 0; i < shopArray.length(); i++) {
					JSONObject shopObj = shopArray.getJSONObject(i);

					String shopId = shopObj.getString("shopid");
					String distance = shopObj.getString("distance");
					// The index is recorded before the shop is added, so requestShopXml can look
					// up any shop id from this list.
					sort.put(shopId, i);

					Shop shop = ShopDataHelper.get(shopId);
					if (shop == null) {
						// 本地没有缓存，请求基础信息
						shop = new Shop();
						shop.setShopId(shopId);
						shop.setDistance(distance);

						adapter.add(shop);
						XmlParseHelper.requestShopXml(shopId, adapter, sort);
					} else {
						// 本地缓存直接用
						shop.setDistance(distance);
						adapter.add(shop);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 定位成功
	 */
	@OnEvent(name = "event_location_success", onBefore = true, ui = true)
	public void onLocationSuccessEvent(double newLatitude, double newLongitude,
			String locationAddress, String cityCode, String city) {
		progressBar.setVisibility(View.GONE);
		progressClose.setVisibility(View.VISIBLE);

		// Only a city accepted by AppConfig.isServiceCity saves the address, refreshes home and
		// closes the screen; otherwise the screen stays open and city selection is opened on top.
		if (AppConfig.isServiceCity(city, cityCode)) {
			locationResultView.setText("定位成功");
			locationResultView.setTextColor(Color.parseColor("#Ff6600"));

			GlobalData.saveLastAddress(locationAddress);
			App.getBus().fireEvent("event_home_refresh", locationAddress);
			finish();
		} else {
			ToastUtil.showToast(this, "您所在的城市不在服务区！");
			// 跳转选择城市
			Intent intent = new Intent(this, CityChoiceActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 定位失败
	 */
	@OnEvent(name = "event_location_fail", onBefore = true, ui = true)
	public void onLocationFailEvent(String params) {
		progressBar.setVisibility(View.GONE);
		progressClose.setVisibility(View.VISIBLE);

		locationResultView.setText("定位失败，请重新定位 →");
		locationResultView.setTextColor(Color.parseColor("#Ff6600"));
	}

	/**
	 * 切换城市事件
	 */
	@OnEvent(name = "event_choice_city", onBefore = true, ui = true)
	public void onChoiceCityEvent(CityConfig city) {
		// Shown before the city data is saved and the shop request is sent.
		LoadingUtil.show(this);
		cityView.setText(city.getCityName());
		String latitude = city.getDefaultLatitude();
		String longitude = city.getDefaultLongitude();

		// 保存所选城市的默认纬度、经度
		GlobalData.saveLatitude(latitude);
		GlobalData.saveLongitude(longitude);
		GlobalData.saveCurrentCity(city.getCityName());

		// Saved before executeHttpRequest(1), which reads AppConfig.getCityCode() for its query.
		AppConfig.saveCityByCode(city.getBaiduCode());
		App.getBus().fireEvent("event_home_refresh", "城市切换");
		// Action 1 clears the list and reloads shops for the new city.
		executeHttpRequest(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册EventBus注册事件绑定。
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消EventBus注册事件绑定。
		EventInjectUtil.unInject(this);
	}
}
