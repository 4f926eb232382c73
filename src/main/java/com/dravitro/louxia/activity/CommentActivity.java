/*
 * Shows an order review form above a card for the order's shop. The order comes from the "order"
 * parcel extra, or it is fetched by "orderId" through queryorder. Loading is chained: order, then
 * shop XML by shop id, then shop statistics through queryshopinfo, which fill the card. Submitting
 * sends operatediscuss with the comment and star rating. On code "1" it opens
 * CommentFinishActivity and finishes this screen.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.dravitro.louxia.R;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CommentActivity extends BaseActivity {

	@InjectView(id = R.id.main_header_title)
	private TextView title;
	@InjectView(click = "onClick", id = R.id.submit_comment_icon)
	private ImageView submitComment;

	@InjectView(id = R.id.store_score_ratingbar)
	private RatingBar starNumView;

	@InjectView(id = R.id.order_comment_explain_layout)
	private LinearLayout commentExplainLayout;

	@InjectView(id = R.id.shop_star_num)
	private ImageView scoreImage;
	@InjectView(id = R.id.list_store_score_text)
	private TextView storeScore;
	@InjectView(id = R.id.list_store_comments)
	private TextView commentNum;
	@InjectView(id = R.id.list_store_trade)
	private TextView saleNum;
	@InjectView(id = R.id.list_store_item_layout)
	private FrameLayout storeBg;
	@InjectView(id = R.id.list_store_item_image)
	private ImageView storeIcon;
	@InjectView(id = R.id.list_store_name)
	private TextView storeName;

	// 评价内容
	@InjectView(id = R.id.order_comment)
	private EditText commentView;
	/**
	 * Set by shopXmlListener before shopStatisListener can run, because the statistics request is
	 * only made from there.
	 */
	private Shop shop;
	/**
	 * Comes from the intent or from queryorder. It stays null if queryorder returns an empty list,
	 * and then no shop request is made.
	 */
	private Order order;

	@Inject
	private EventBus bus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		InjectUtil.inject(this);

		// 初始化界面监听
		commentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					commentExplainLayout.setVisibility(View.GONE);
				} else if (CommonUtil.isEmpty(commentView.getText().toString())) {
					commentExplainLayout.setVisibility(View.VISIBLE);
				}

			}
		});
		order = getIntent().getParcelableExtra("order");
		if (order == null) {
			String orderId = getIntent().getStringExtra("orderId");
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionid", GlobalData.getSessionId());
			params.put("loginname", GlobalData.getLoginName());
			params.put("orderid", orderId);
			String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL,
					"queryorder", params);
			VolleyHelper.httpJsonRequest(this, url, orderListener);
		} else {
			getShopInfo();
		}

		initView();
	}

	private void initView() {
		super.onClickReturn();
		title.setText("订单评价");
		returnIcon.setVisibility(View.VISIBLE);
	}

	private JsonListener orderListener = new JsonListener(this) {
		public void parseJson(JSONObject response) {
			try {
				JSONArray orderArray = response.getJSONArray("orderList");
				if (orderArray.length() != 0) {
					JSONObject jsonOrder = orderArray.getJSONObject(0);
					order = JSONParseHelper.parseOrderJson(jsonOrder);
					getShopInfo();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Needs order to be set, because it reads the shop id from it.
	 */
	private void getShopInfo() {
		VolleyHelper.httpXmlRequest(this,
				UrlAssemble.getShopXml(order.getShopId()), shopXmlListener);

	}

	private Response.Listener<XmlPullParser> shopXmlListener = new Response.Listener<XmlPullParser>() {

		public void onResponse(XmlPullParser parser) {
			// shop is assigned before the statistics request below is made, so shopStatisListener
			// can rely on it.
			shop = XmlParseHelper.parse2ShopXml(parser);

			Map<String, String> params = new HashMap<String, String>();
			params.put("shopidlist", shop.getShopId());
			String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL,
					"queryshopinfo", params);
			VolleyHelper.httpJsonRequest(CommentActivity.this, url,
					shopStatisListener);

			if (shop.getShopLogo() != null && !shop.getShopLogo().equals("")) {
				ImageLoaderHelper.displayImage(CommentActivity.this,
						shop.getShopLogo(), storeIcon);
			} else {
				// (int)(Math.random()*5) gives an index from 0 to 4. The background below uses *4,
				// giving 0 to 3, so both are chosen at random on each load.
				storeIcon.setImageResource(RandomUtil
						.getStoreDefaultIcon((int) (Math.random() * 5)));
			}
			storeBg.setBackgroundResource(RandomUtil
					.getStoreDefaultBg((int) (Math.random() * 4)));
			storeName.setText(shop.getName());
		}
	};

	private JsonListener shopStatisListener = new JsonListener(this) {

		public void parseJson(JSONObject response) {
			try {
				// Only the first entry is used. getInt throws when a field is missing, and then
				// the card's counts and score stay unset.
				JSONArray shopArray = response.getJSONArray("shopstatislist");
				if (shopArray.length() != 0) {
					JSONObject jsonShop = shopArray.getJSONObject(0);
					shop.setTotalScore(jsonShop.getInt("totalscore"));
					shop.setGoodsCount(jsonShop.getInt("goodscount"));
					shop.setTransActionNum(jsonShop.getInt("transactionnum"));
					shop.setDiscussNum(jsonShop.getInt("discussnum"));

					commentNum.setText(Html.fromHtml("评论：" + shop.getDiscussNum()));
					saleNum.setText(Html.fromHtml("成交：" + shop.getTransActionNum()));
					// A total of 0 shows star_3 and "3分" as the default. Any other total picks its
					// icon through RandomUtil.getShopStarIcon.
					if (shop.getTotalScore() == 0) {// 暂无评分
						scoreImage.setImageResource(R.drawable.star_3);
						storeScore.setText("3分");
					} else {
						scoreImage.setImageResource(RandomUtil
								.getShopStarIcon(shop.getTotalScore()));
						storeScore.setText(shop.getTotalScore() + "分");
					}

				}

			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit_comment_icon:
			// Nothing is sent until the order is loaded.
			if (order == null) {
				break;
			}
			LoadingUtil.show(this);
			// discussinfo is a JSON array holding one object, URL-encoded as UTF-8 before it goes
			// into the query.
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			Map<String, String> params = new HashMap<String, String>();
			try {
				json.put("orderid", order.getOrderId());
				json.put("shopid", order.getShopId());
				json.put("content", commentView.getText().toString());
				jsonArray.put(json);
				Log.e("louxia", jsonArray.toString());
				params.put("sessionid", GlobalData.getSessionId());
				params.put("loginname", GlobalData.getLoginName());
				params.put("discussinfo",
						URLEncoder.encode(jsonArray.toString(), "utf-8"));
				// The float rating is cast to int, so 4.5 stars sends 4. The same value is sent as
				// both qualityscore and deliveryscore.
				params.put("qualityscore",
						String.valueOf((int) starNumView.getRating()));
				params.put("deliveryscore",
						String.valueOf((int) starNumView.getRating()));
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL,
					"operatediscuss", params);
			VolleyHelper.httpJsonRequest(this, url, addCommentsListener);
			
			break;
		}
	}

	private JsonListener addCommentsListener = new JsonListener(this) {

		@Override
		public void parseJson(JSONObject response) {
			try {
				String result = response.getString("code");
				String errorMsg = CommonUtil.utfDecode(response
						.optString("errormsg"));

				// Only "1" counts as success. Otherwise the decoded errormsg is shown and the form
				// stays open for another try.
				if (result.equals("1")) {
					ToastUtil.showToast(getApplicationContext(), "添加评论成功");
					Intent intent = new Intent(CommentActivity.this,
							CommentFinishActivity.class);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	

	
	@Override
	protected void onResume() {
		super.onResume();
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancels the requests tagged with this activity so no listener runs after the screen is
		// gone.
		VolleyHelper.getQueue(this).cancelAll(this);
		super.onDestroy();
	}
}
