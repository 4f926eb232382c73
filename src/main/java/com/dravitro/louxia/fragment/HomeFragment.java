/*
 * Runs a shop home screen. After views are injected and clicks are wired, it starts a location
 * lookup, and the location and refresh events lead into onRefreshData. That method may show an
 * update dialog, then runs request 0 (city banner) and request 1 (city shop list), or only request
 * 2. Request 1 makes the first listed shop current in the static shopId and chains to request 2,
 * which fills the shop ad, the hot-sale grid and the type grid. Any failed request calls
 * requestFail, which swaps the body for the network-failure layer; shopId and typeNameList are
 * static so getTypeList can read them.
 */
package com.dravitro.louxia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.BaseFragment;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.CityChoiceActivity;
import com.dravitro.louxia.activity.GoodsInfoActivity;
import com.dravitro.louxia.activity.GoodsListActivity;
import com.dravitro.louxia.activity.SearchActivity;
import com.dravitro.louxia.activity.ShopChoiceActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.CityConfig;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GoodsDataHelper;
import com.dravitro.louxia.common.ShopDataHelper;
import com.dravitro.louxia.db.DBHelper;
import com.dravitro.louxia.db.GoodsType;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.LocationListener;
import com.dravitro.louxia.percent.PercentFrameLayout;
import com.dravitro.louxia.percent.PercentLinearLayout;
import com.dravitro.louxia.percent.PercentRelativeLayout;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.DensityUtils;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.CustomGridView;
import com.dravitro.louxia.view.TextViewFocus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	// 搜索界面
	@InjectView(id = R.id.main_search)
	private PercentFrameLayout mSearchLayout;
	// 地图图标
	@InjectView(id = R.id.home_location_layout)
	private PercentFrameLayout mLocationIcon;
	// 商铺名称
	@InjectView(id = R.id.home_shop_name)
	private TextViewFocus mShopName;
	// 广告图标
	@InjectView(id = R.id.home_banner_ad_icon)
	private ImageView mAdIcon;
	// 促销商品图标布局
	@InjectView(id = R.id.shop_hotsale_layout)
	private PercentRelativeLayout mHotSaleLayout;
	// 刷新控件
	@InjectView(id = R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Not injected: it is taken from the pull-to-refresh view in executeView and used to scroll
	 * back to the top after request 2 fills the grids.
	 */
	private ScrollView mScrollView;
	@InjectView(id = R.id.home_shop_choice_icon)
	private ImageView mShopChoiceIcon;
	// 根据分类查找商品
	@InjectView(id = R.id.goods_type_gridview)
	private CustomGridView mGridView;
	@InjectView(id = R.id.goods_hotsale_gridview)
	private CustomGridView hotSaleGridView;
	// 商家广告图标
	@InjectView(id = R.id.shop_ad_icon)
	private ImageView shopAdView;
	//网络差图层
	@InjectView(id = R.id.tip_no_network)
	private PercentLinearLayout networkBadView;
	@InjectView(id = R.id.network_is_bad_layout)
	private PercentLinearLayout networkBadLayout;
	// 正常界面的布局
	@InjectView(id = R.id.home_body_layout)
	private PercentLinearLayout mBodyLayout;
	// 分类列表
	private QuickAdapter<GoodsType> adapter;
	/**
	 * Holds hot-sale goods in the order the server lists them; the sort map below records each
	 * id's index in that order and is handed on with this adapter when goods details must be
	 * fetched.
	 */
	private QuickAdapter<Goods> hotSaleAdapter;
	// 当前显示的商铺id
	private static String shopId;
	// 商铺信息
	private JSONArray shopArray;
	// 热销商品排序
	private Map<String, Integer> sort = new HashMap<String, Integer>();
	// 快速选择 商家列表时用到
	private JSONObject jsonShop;
	// 分类名称
	private static List<GoodsType> typeNameList;

	@Override
	protected void executeView() {
		// Must run first, because every @InjectView field used below is assigned only through this
		// call.
		InjectUtil.inject(this);
		// 商家名称
		mShopName.setOnClickListener(this);
		//网络差图层
		networkBadView.setOnClickListener(this);
		// 搜索
		mSearchLayout.setOnClickListener(this);
		// 广告图标
		mAdIcon.setOnClickListener(this);
		// 快速选择商家
		mShopChoiceIcon.setOnClickListener(this);
		// 定位
		mLocationIcon.setOnClickListener(this);
		// 热销商品
		mHotSaleLayout.setOnClickListener(this);
		// 设置商铺名称的最大宽度
		mShopName.setMaxWidth(CommonUtil.getRealPx(170));
		// 设置适配器
		initAdapter();
		// 刷新控件
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down passes false, so only request 2 reruns for the current shopId;
						// the banner and the shop list are not reloaded.
						onRefreshData(false);
					}
				});
		// Has to follow the view injection, since mPullRefreshScrollView is null before it.
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		// 读取数据库
		if (DBHelper.getCount() <= 0) {
			// Seeds the local database from the bundled asset file only while it holds no rows, so
			// later launches reuse the stored types.
			DBHelper.readAssetFile(getActivity());
		}
		// 定位
		LoadingUtil.show(getActivity());
		// Nothing is loaded yet: both location event handlers below end in onRefreshData(true),
		// which starts the requests.
		LocationListener.location(getActivity(), "event_home_location");
	}

	/**
	 * isRefreshAd true runs request 0 (banner) and request 1 (shop list, which then chains to 2);
	 * false runs only request 2 with whatever shopId is current.
	 */
	public void onRefreshData(boolean isRefreshAd){
		// 读取配置文件
		if (!App.initSuccess) {
			// Re-reads the config only when the app's startup load did not succeed, so the version
			// flag and city code below are filled.
			AppConfig.readAppConfig();
		}
		// 是否更新版本
		if(AppConfig.isUpdateVersion){
			// The first callback closes the app; the second opens the version URL and then closes
			// the app. The requests below are issued either way, because the dialog does not block
			// this method.
			CommonDialog.showCommonDialog(getActivity(),new DialogCallBack() {

				@Override
				public void onSure() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, new DialogCallBack() {

				@Override
				public void onSure() {
					Intent intent = new Intent();
					// This string is the standard VIEW action, so the system opens the version URL
					// in whatever app handles that address.
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(AppConfig.getVersionUrl());
					intent.setData(content_url);
					startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, "版本更新", "检查到最新版本， 请及时更新！", "更新");
		}
		// 请求首页头 和商铺信息
		if(isRefreshAd){
			// Both requests are sent at once and their callbacks may come back in either order;
			// only request 1 goes on to request 2.
			executeHttpRequest(0);
			executeHttpRequest(1);
		}else{
			executeHttpRequest(2);
		}
	}
	// 网络失败
	public void requestFail(){
		LoadingUtil.dismiss();
		mShopName.setText("加载失败");
		mPullRefreshScrollView.onRefreshComplete();
		// Hides the whole scrolling body and shows the failure layer; tapping tip_no_network in
		// onClick retries with onRefreshData(true), and a later success of request 2 reverses
		// these two changes.
		mPullRefreshScrollView.setVisibility(View.GONE);
		networkBadLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The gap is 7/360 of the screen width; for example, a 1080 px wide screen gives 1080 * 7
		// / 360 = 21 px.
		mGridView.setHorizontalSpacing(DensityUtils.getScreenWidth(App.getContext()) * 7 / 360);
		adapter = new QuickAdapter<GoodsType>(getActivity(),
				R.layout.fragment_home_type_item) {

			@Override
			protected void convert(BaseAdapterHelper helper, GoodsType item) {
				if (item != null && !CommonUtil.isEmpty(item.getTypeImg())) {
					helper.setImageNet(R.id.goods_type_icon, RequestUrl.TYPEIMGURL
							+ item.getTypeImg());
				}
				helper.setText(R.id.goods_type_name, item.getTypeName());
				helper.setText(R.id.goods_type_des, item.getTypeDes());
				// The divider is shown while more than two items follow the position. With 6
				// items, positions 0–3 show it, while 4 and 5 (6 - 4 = 2) hide it.
				helper.setBooleanVisibility(
						adapter.getCount() - helper.getPosition() > 2,
						R.id.goods_type_divider);
			}
		};
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The position may be the appended all-goods item, which jumpGoodsList maps to
				// type 0.
				jumpGoodsList(position);
			}
		});
		hotSaleGridView.setHorizontalSpacing(DensityUtils.getScreenWidth(App.getContext()) * 7 / 360);
		hotSaleGridView.setVerticalSpacing(DensityUtils.getScreenWidth(App.getContext()) * 7 / 360);
		hotSaleAdapter = new QuickAdapter<Goods>(getActivity(),
				R.layout.fragment_home_hotsale_item) {

			@Override
			protected void convert(BaseAdapterHelper helper, Goods item) {
				// 当商品初始化信息完成但是网络上还是没有商品信息时 显示默认图片
				if (item.isFinish()
						&& CommonUtil.isEmpty(item.getGoodsLogo())) {
					helper.setImageResource(R.id.hotsale_goods_icon,
							R.drawable.goods_default_icon);
				} else {
					// Goods still being fetched (not finished) also take this branch, so their
					// logo is tried from the network.
					helper.setImageNet(R.id.hotsale_goods_icon,
							item.getGoodsLogo());
				}
				helper.setText(R.id.hotsale_goods_name, item.getName());
				helper.setText(R.id.hotsale_goods_price,
						"¥ " + item.getPrice() + "元");
			}
		};
		hotSaleGridView.setAdapter(hotSaleAdapter);
		hotSaleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Goods goods = hotSaleAdapter.getItem(position);
				// 判断用户是否需要进入 商品详细界面
				if (goods.getName() != null && !goods.getName().equals("")) {
					// Placeholder goods created in request 2 carry only an id, so taps on them do
					// nothing until a name is filled in.
					Intent intent = new Intent(getActivity(),
							GoodsInfoActivity.class);
					intent.putExtra("goodsInfo", goods);
					// The shop is looked up by the current static shopId, so it is the shop whose
					// index filled this grid.
					intent.putExtra("shopInfo", ShopDataHelper.get(shopId));
					intent.putExtra("isSearch", true);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Left empty: this class registers itself as the click listener, so clicks arrive in onClick
	 * below.
	 */
	@Override
	protected void executeClickListener(View v) {
	}

	@Override
	protected void executeOtherListener() {
	}

	@Override
	protected void executeHttpRequest(int actionId) {
		// Action ids: 0 loads the city banner, 1 loads the city shop list and chains to 2, and 2
		// loads the current shop's index page.
		switch (actionId) {
		case 0:
			// 请求服务器 根据城市获取活动信息
			RequestUrl url0 = new RequestUrl().url(RequestUrl.SERVERURL,
					"queryactivity").add("citycode",
					AppConfig.getCityCode());
			Log.e("louxia", url0.build());
			HttpUtil.getRequest(url0, new JSONCallback() {

				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					JSONArray activityArray = jsonObj
							.getJSONArray("activitylist");
					// When the list is empty the banner keeps its previous image.
					if (activityArray.length() != 0) {
						String imageUrl = activityArray.getJSONObject(0)
								.getString("imageurl");
						ImageLoaderHelper.displayImage(imageUrl,
								mAdIcon);
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
					// Even a banner failure hides the whole body, because it calls the same
					// requestFail as the other two requests.
					requestFail();
				}
			});
			break;
		case 1:
			// 获取和显示当前商铺
			RequestUrl url1 = new RequestUrl().url(RequestUrl.SERVERURL,
					"searchshoptype")
					.add("citycode", AppConfig.getCityCode())
					.add("typeid", "1");
			Log.e("louxia", url1.build());
			HttpUtil.getRequest(url1, new JSONCallback() {
				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					// 商铺快速选择界面数据
					jsonShop = jsonObj;
					shopArray = jsonObj.getJSONArray("shoplist");
					// A city with no shop yet shows the failure layer.
					if (shopArray.length() == 0) {
						requestFail();
						return;
					}
					// Only the first shop in the list becomes current. shopId must be set here
					// before request 2 starts below, because request 2 reads it.
					shopId = shopArray.getJSONObject(0).getString(
							"shopid");
					// 请求首页
					executeHttpRequest(2);
					// 设置商铺名称
					Shop shop = new Shop();
					shop.setShopId(shopId);
					// The distance comes from the same first entry, so the name request gets the
					// shop that was just made current.
					shop.setDistance(shopArray.getJSONObject(0)
							.getString("distance"));
					// 请求商铺名称
					XmlParseHelper.requestShopXML(shop,
							mShopName);
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
					requestFail();
				}
			});
			break;
		case 2:
			// shopId is either the first shop from request 1 or the shop chosen in
			// onShopChoiceEvent.
			RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL,
					"queryshopindex").add("shopid", shopId);
			Log.e("louxia", url.build());
			HttpUtil.getRequest(url, new JSONCallback(getActivity()) {

				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					// A success undoes requestFail: the body returns and the failure layer is
					// hidden.
					mPullRefreshScrollView.onRefreshComplete();
					mPullRefreshScrollView.setVisibility(View.VISIBLE);
					networkBadLayout.setVisibility(View.GONE);
					JSONArray imageUrls = jsonObj
							.getJSONArray("activitylist");
					// Only the first activity's image is used; an empty URL hides the shop ad.
					// A shop with no current activity counts as an empty URL.
					String shopAdImg = imageUrls.length() == 0 ? "" : imageUrls.getJSONObject(0).getString(
							"imageurl");
					// 如果广告图为空则显示隐藏广告图片
					if (CommonUtil.isEmpty(shopAdImg)) {
						shopAdView.setVisibility(View.GONE);
					} else {
						shopAdView.setVisibility(View.VISIBLE);
						ImageLoaderHelper.displayImage(shopAdImg,
								shopAdView);
					}

					// 热销商品
					JSONArray hotSaleGoods = jsonObj
							.getJSONArray("hotsalegoodslist");
					JSONArray typeIds = jsonObj.getJSONArray("typeidlist");
					// The grids are refilled only when both the hot-sale list and the type list
					// are non-empty. Otherwise they keep their previous contents and the body
					// layout is left as it is.
					if (hotSaleGoods != null && hotSaleGoods.length() != 0&&typeIds!=null&&typeIds.length()!=0) {
						// Clearing first keeps repeated refreshes from appending to the old items.
						hotSaleAdapter.clearAll();
						adapter.clearAll();
						for (int i = 0; i < hotSaleGoods.length(); i++) {
							String goodsId = hotSaleGoods.getString(i);
							// The index is written before any fetch starts, so the goods lookup
							// gets each id's position in the server order.
							sort.put(goodsId, i);
							Goods goods = GoodsDataHelper.get(goodsId);
							// Unknown goods are added at once as placeholders holding only their
							// id, so the grid order matches the server order while their details
							// are fetched.
							if (goods == null) {
								goods = new Goods();
								goods.setId(goodsId);
								hotSaleAdapter.add(goods);
								// 从网络上重新获得数据（当数据库中没有商品信息时）
								XmlParseHelper.requestGoodsXml(goodsId,hotSaleAdapter, sort);
							} else {
								hotSaleAdapter.add(goods);
							}
						}
						// 商品分类
						List<String> typeIdList = new ArrayList<String>();
						for (int i = 0; i < typeIds.length(); i++) {
							typeIdList.add(typeIds.getString(i));
						}
						// Stored statically so getTypeList and jumpGoodsList can read the same
						// list; its size marks where the all-goods item sits.
						typeNameList = DBHelper.findNameById(typeIdList);
						adapter.addAll(typeNameList);
						// 当分类不是两个的倍数显示全部商品分类
						if(typeNameList.size()%2==1){
							// An odd count gets one more item, type "1" renamed to all goods. For
							// example, 5 types become 6 items, and index 5 equals
							// typeNameList.size().
							GoodsType allGoods = DBHelper.findNameById("1");
							allGoods.setTypeName("全部商品");
							adapter.add(allGoods);
						}
						// Scrolls back to the top so a newly loaded shop is shown from its start.
						mScrollView.scrollTo(0, 0);
						mBodyLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
					requestFail();
				}
			});
			break;
		}
	}

	@OnEvent(name = "event_home_location_success", onBefore = true, ui = true)
	public void onLocationSuccessEvent(double newLatitude,
			double newLongitude, String locationAddress, String cityCode,
			String city) {
		// A served city reloads everything; otherwise the city choice screen opens and no request
		// is made here.
		if (AppConfig.isServiceCity(city, cityCode)) {
			LoadingUtil.show(getActivity());
			onRefreshData(true);
		} else {
			ToastUtil.showToast(getActivity(), "您所在的城市不在服务区！");
			Intent intent = new Intent(getActivity(), CityChoiceActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * After a failed location the data still loads, using whatever city code AppConfig already
	 * holds.
	 */
	@OnEvent(name = "event_home_location_fail", onBefore = true, ui = true)
	public void onLocationFailEvent(String params) {
		//定位失败
		onRefreshData(true);
	}

	@OnEvent(name = "event_home_refresh", onBefore = true, ui = true)
	public void onRefreshEvent(String params) {
		// 刷新
		LoadingUtil.show(getActivity());
		onRefreshData(true);
	}

	// The city picked in the city choice opened above (a located city not served) loads its shops.
	@OnEvent(name = "event_choice_city", onBefore = true, ui = true)
	public void onChoiceCityEvent(CityConfig city) {
		onRefreshData(true);
	}

	// 快速选择商铺
	@OnEvent(name = "event_shop_choice", onBefore = true, ui = true)
	public void onShopChoiceEvent(Shop shop) {
		// Only the current shop changes: its name is shown right away and request 2 reloads its
		// page, while the banner and the shop list from request 1 stay as they were.
		LoadingUtil.show(getActivity());
		mShopName.setText(shop.getName());
		shopId = shop.getShopId();
		executeHttpRequest(2);
	}

	/**
	 * 直接提供调用
	 * 
	 * @param id
	 *            商铺id
	 */
	public static List<GoodsType> getTypeList(String id) {
		// Returns the cached types only for the shop now shown; any other id gets null.
		if (id.equals(shopId)) {
			return typeNameList;
		} else {
			return null;
		}
	}

	/**
	 * 跳转到商品列表界面
	 */
	public void jumpGoodsList(int position) {
		// Opens the list only when the shop is cached and its details are finished; otherwise the
		// tap does nothing. For example, with 3 types plus the all-goods item, position 3 equals
		// the size and is sent as type 0.
		Shop shop = ShopDataHelper.get(shopId);
		if (shop != null && shop.isFinish()) {
			Intent intent = new Intent(getActivity(),GoodsListActivity.class);
			intent.putExtra("shop", shop);
			// 判断是否是全部商品
			if(position==typeNameList.size()){
				intent.putExtra("typeSelect", 0);
			}else{
				intent.putExtra("typeSelect", position);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The @OnEvent handlers are registered here and unregistered in onPause, so they are bound
		// only while the fragment is resumed.
		EventInjectUtil.inject(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}

	@Override
	protected int getFragmentId() {
		return R.layout.fragment_new_home;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tip_no_network:
			LoadingUtil.show(getActivity());
			onRefreshData(true);
			break;
		case R.id.home_location_layout:
		case R.id.home_shop_name:
		case R.id.home_shop_choice_icon:
			// jsonShop is set only after request 1 succeeds, so until then these taps do nothing;
			// the whole shop-list response is passed on as a string.
			if (jsonShop != null) {
				Intent intent = new Intent(getActivity(),ShopChoiceActivity.class);
				intent.putExtra("shopJson", jsonShop.toString());
				startActivity(intent);
			}
			break;
		case R.id.main_search:
			Intent intent = new Intent(getActivity(),SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.shop_hotsale_layout:
			// The hot-sale header opens the goods list at type position 0.
			jumpGoodsList(0);
			break;
		}
	}
}
