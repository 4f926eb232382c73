/*
 * Shows the stores of one category as a list, filled in three network stages. The first JSON
 * request returns shop ids, distances and isbuy flags, and these become bare list rows. Two
 * follow-up requests then complete those rows: one JSON request carries statistics for all shops,
 * and one XML request per shop carries its details. Every response finds its row through the
 * shared sort map from shop id to list index. The map is filled before either follow-up is sent
 * and is cleared in onDestroy.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 店铺列表
 * 
 */
public class StoreListActivity extends BaseActivity {

	/**
	 * Intent extra key for the header text shown in the title view.
	 */
	public static String TAB_TITLE = "title";
	
	/**
	 * Intent extra key for the category id that is put into the first request.
	 */
	public static String TYPE_ID = "typeid";
	
	// 排序
	public Map<String, Integer> sort = new HashMap<String, Integer>();

	/**
	 * Filled by InjectUtil.inject in onCreate, so this view is null until setContentView and
	 * inject have run.
	 */
	@InjectView(id = R.id.stores_list)
	private ListView mListView;

	@InjectView(id = R.id.store_return_top_icon, click = "onClick")
	private ImageView returnTop;
	
	@InjectView(id = R.id.main_header_title)
	private TextView title;
	
	/**
	 * Row index shared by all XML responses: each parse sets it when it reaches the Id tag and
	 * reads it again at the end to refresh that row.
	 */
	private int position;

	private QuickAdapter<Shop> adapter;
	
	// 类别id
	private int typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		InjectUtil.inject(this);
		// initView must run before initEvent, because httpRequest inside initEvent reads typeid
		// from the intent.
		initView();
		initEvent();
	}

	private void initView() {
		super.onClickReturn();
		
		returnIcon.setVisibility(View.VISIBLE);
		
		title.setText(getIntent().getStringExtra(TAB_TITLE));
		// 类别id
		typeid = getIntent().getIntExtra(TYPE_ID, 1);
	}

	private void initEvent() {
		adapter = new QuickAdapter<Shop>(StoreListActivity.this,
				R.layout.include_store_list_item) {

			@Override
			protected void convert(BaseAdapterHelper helper, Shop item) {
				// A logo URL is loaded over the network; otherwise a default icon and background
				// are chosen from the row position, so rows without a logo still differ from one
				// another.
				if(item.getShopLogo() != null && !item.getShopLogo().equals("")){
					ImageLoaderHelper.displayImage(StoreListActivity.this, item.getShopLogo(), (ImageView) helper.getView(R.id.list_store_item_image));
				}else{
					helper.setImageResource(R.id.list_store_item_image,RandomUtil.getStoreDefaultIcon(helper.getPosition()));
				}
				
				helper.setBackgroundRes(R.id.list_store_item_layout, RandomUtil.getStoreDefaultBg(helper.getPosition()));

				// 设置 评论数
				helper.setText(
						R.id.list_store_comments,
						Html.fromHtml(
								"评论：" + item.getDiscussNum()
								)
								);

				// 设置 交易
				helper.setText(
						R.id.list_store_trade,
						Html.fromHtml(
								"成交：" + item.getTransActionNum()
								)
								);

				// 设置 评分
				if (item.getTotalScore() == 0) {
					// A score of 0 is shown as three stars and "3分", because no statistics have
					// arrived yet or the shop has no score.
					helper.setImageResource(R.id.shop_star_num,
							R.drawable.star_3);
					helper.setText(R.id.list_store_score_text, "3分");
				} else {
					helper.setImageResource(R.id.shop_star_num,
							RandomUtil.getShopStarIcon(item.getTotalScore()));
					helper.setText(R.id.list_store_score_text,
							item.getTotalScore() + "分");
				}

				// 店铺认证
				if (item.getGoodsCount() > 0) {
					// The badge follows goodsCount > 0; the isAuthentic value parsed from the XML
					// is not used here.
					helper.getView(R.id.store_isidentification).setVisibility(
							View.VISIBLE);
				} else {
					helper.getView(R.id.store_isidentification).setVisibility(
							View.GONE);
				}
				// 店铺名
				helper.setText(R.id.list_store_name, item.getName());
				// 公告
				if (item.getNotice() != null && !item.getNotice().equals("")) {
					helper.getView(R.id.list_store_notice_layout)
							.setVisibility(View.VISIBLE);
					helper.setText(R.id.list_store_notice, item.getNotice());
				} else {
					helper.getView(R.id.list_store_notice_layout)
							.setVisibility(View.GONE);
				}
				
				// Distance arrives as a string of whole meters and is formatted by mTOKm.
				helper.setText(R.id.list_store_distance, mTOKm(item.getDistance()));
			}
		};

		mListView.setAdapter(adapter);
		// The adapter is set before the request goes out, so responses always have a list to fill.
		httpRequest();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(StoreListActivity.this,
						StoreInfoActivity.class);
				intent.putExtra("shop", (Shop) adapterView
						.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// The back-to-top icon appears only when the list is scrolled past its first
					// five rows. For example, it stays hidden at a first visible position of 4 and
					// shows at 5.
					if (mListView.getFirstVisiblePosition() < 5) {
						returnTop.setVisibility(View.GONE);
					} else {
						returnTop.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

	}

	// 后台数据链接请求
	private void httpRequest() {
		
		LoadingUtil.show(this);
		
		String urlPath;
		
		// The query combines the configured city code, the category id and the common fields from
		// GlobalData.
		urlPath = new StringBuilder(RequestUrl.SERVERURL)
			.append("searchshoptype?citycode=")
			.append(AppConfig.getCityCode())
			.append("&typeid=")
			.append(typeid)
			.append(GlobalData.getUrlCommonField(getApplicationContext()))
			.toString();
		
		VolleyHelper.httpJsonRequest(this, urlPath, jsonListener);
	}

	/**
	 * Formats a whole-meter count: values up to 999 keep meters and larger values become
	 * kilometres with one decimal. For example, 999 gives "999m" and 1234 gives "1.2km". The input
	 * must parse as an int.
	 */
	private String mTOKm(String distance) {
		int mi = Integer.parseInt(distance);
		String s;
		
		if (mi <= 999) {
			s = new StringBuilder(String.valueOf(mi)).append("m").toString();
		} else {
			DecimalFormat df = new DecimalFormat("0.0");
			s = new StringBuilder(String.valueOf(df.format((double) mi / 1000))).append("km").toString();
		}
		return s;
	}
	
	// 商家列表
	private JsonListener jsonListener = new JsonListener(this) {

		@Override
		public void parseJson(JSONObject response) {
			try {
				JSONArray shopArray = response.getJSONArray("shoplist");

				if (shopArray.length() != 0) {
					List<Shop> shops = new ArrayList<Shop>();
					StringBuilder shopIdList = new StringBuilder();
					for (int i = 0; i < shopArray.length(); i++) {
						Shop shop = new Shop();
						JSONObject jsonShop = shopArray.getJSONObject(i);
						String distance = jsonShop.getString("distance");
						String shopId = jsonShop.getString("shopid");
						
						// The index i matches the adapter position only because shops is added to
						// an empty adapter in this same order.
						sort.put(shopId, i);
						
						// Builds "id1|id2|...|"; the trailing separator is removed after the loop,
						// which is safe because the array is known to be non-empty.
						shopIdList.append(shopId + "|");

						shop.setIsbuy(Integer.parseInt(jsonShop
								.getString("isbuy")));

						shop.setDistance(distance);

						shops.add(shop);
					}
					
					shopIdList.deleteCharAt(shopIdList.length() - 1);
					
					// Asks for statistics for all shops at once; failures show a toast through
					// errorListener.
					VolleyHelper.jsonRequest(
							StoreListActivity.this,
							new StringBuilder(RequestUrl.SERVERURL)
									.append("queryshopinfo?shopidlist=")
									.append(shopIdList.toString())
									.append(GlobalData
											.getUrlCommonField(StoreListActivity.this.getApplicationContext()))
									.toString(), shopStatisListener,
							errorListener);
					
					// Rows are added after both sort and the request have been set up; each later
					// response fills its own row in place.
					adapter.addAll(shops);

					for (int i = 0; i < shopArray.length(); i++) {

						JSONObject jsonShop = shopArray.getJSONObject(i);
						
						// One details request per shop. Responses may arrive in any order, because
						// each one locates its row through the Id tag.
						VolleyHelper.httpXmlRequest(
								StoreListActivity.this,
								UrlAssemble.getShopXml(jsonShop
										.getString("shopid")), xmlListener);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Response.Listener<XmlPullParser> xmlListener = new Response.Listener<XmlPullParser>() {

		@Override
		public void onResponse(XmlPullParser parser) {
			String nodeName;
			
			try {
				Shop shop = null;

				int eventType = parser.getEventType();
				// Walks the pull events until the end of the document. nextText moves the parser
				// onto the end tag of the element it reads, so parser.next continues past that
				// element.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						nodeName = parser.getName();
						if ("Id".equals(nodeName)) {
							String shopId = parser.nextText();
							
							// Finds the row whose id matches and keeps its Shop object, so the
							// tags that follow fill that object.
							position = sort.get(shopId);
							
							shop = adapter.getItem(position);
							shop.setShopId(shopId);
						}
						if ("Name".equals(nodeName)) {
							shop.setName(parser.nextText());
						}
						if ("Address".equals(nodeName)) {
							shop.setAddress(parser.nextText());
						}
						if ("Phone".equals(nodeName)) {
							shop.setPhone(parser.nextText());
						}
						if ("Img".equals(nodeName)) {
							shop.setImage(parser.nextText());
						}
						if ("Shoplogo".equals(nodeName)) {
							shop.setShopLogo(parser.nextText());
						}
						if ("ShopHours".equals(nodeName)) {
							shop.setWorkTime(parser.nextText());
						}
						if ("Longitude".equals(nodeName)) {
							shop.setLongitude(Double.parseDouble(parser
									.nextText()));
						}
						if ("Latitude".equals(nodeName)) {
							shop.setLatitude(Double.parseDouble(parser
									.nextText()));
						}
						if ("Notice".equals(nodeName)) {
							shop.setNotice(parser.nextText());
						}
						if ("IsAuthentic".equals(nodeName)) {
							shop.setIsAuthentic(Integer.parseInt(parser
									.nextText()));
						}
						if ("IsDefaultShoptime".equals(nodeName)) {
							int isDefault = Integer.parseInt(parser.nextText());
							shop.setIsDefaultShoptime(isDefault);
						}
						if ("IsDefaultSendConfig".equals(nodeName)) {
							shop.setIsDefaultSendConfig(parser.nextText());
						}
						if ("SendCharge".equals(nodeName)) {
							shop.setSendCharge(parser.nextText());
						}
						if ("SendPrice".equals(nodeName)) {
							shop.setSendPrice(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
				
				// Refreshes the row that the last Id tag selected.
				adapter.update(position, shop);
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	private Response.Listener<JSONObject> shopStatisListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				JSONArray shopArray = response.getJSONArray("shopstatislist");

				if (shopArray.length() != 0) {
					for (int i = 0; i < shopArray.length(); i++) {
						JSONObject jsonShop = shopArray.getJSONObject(i);
						String shopListId = jsonShop.getString("shopid");
						
						// Maps the returned id back to the adapter position recorded in parseJson.
						int pos = sort.get(shopListId);
						
						Shop shop = adapter.getItem(pos);
							shop.setTotalScore(jsonShop.getInt("totalscore"));
							shop.setGoodsCount(jsonShop.getInt("goodscount"));
							shop.setTransActionNum(jsonShop
									.getInt("transactionnum"));
							shop.setDiscussNum(jsonShop.getInt("discussnum"));
						
						adapter.update(pos, shop);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Shown for failures of the statistics request, which is the only request given this
			// listener.
			ToastUtil.showToast(getApplicationContext(), "网络请求错误");
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_return_top_icon:
			// Scrolls back to the first row; the scroll listener then hides the icon again.
			mListView.smoothScrollToPosition(0, 0);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Empties the id-to-row map and cancels the requests in the queue that carry this activity
		// as their tag.
		sort.clear();
		VolleyHelper.getQueue(this).cancelAll(this);
		super.onDestroy();
	}
}
