/*
 * Shows the details of a shop passed as the Parcelable "shop" extra, with a list of its user
 * comments. initView fills the header and contact views and picks a random background, plus a
 * random icon when the shop has no image. It then binds a QuickAdapter of Discuss to the list and
 * sends "querydiscuss" with the shop id through Volley. commentsListener turns the reply into
 * Discuss rows; the adapter masks each phone number and turns each date into a relative label.
 * onClick sends the operator button, the address row and the phone row to the goods list or the
 * dialer, the map, or the dialer. onDestroy cancels requests tagged with this activity.
 */
package com.dravitro.louxia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Discuss;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.view.NoScrollListView;
import com.dravitro.louxia.view.TextViewFocus;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreInfoActivity extends BaseActivity {
	@InjectView(id = R.id.main_header_title)
	private TextView title;
	@InjectView(id = R.id.list_store_item_layout)
	private FrameLayout shopBg;
	@InjectView(id = R.id.store_info_image)
	private ImageView shopImage;
	@InjectView(id = R.id.store_info_score_star)
	private ImageView shopStar;
	@InjectView(id = R.id.list_store_name)
	private TextView storeName;
	@InjectView(id = R.id.list_store_time)
	private TextView storeTime;
	@InjectView(id = R.id.store_info_address)
	private TextView storeAddress;
	@InjectView(id = R.id.store_info_phone)
	private TextView storePhone;
	@InjectView(click = "onClick", id = R.id.store_info_operator)
	private ImageView storeGoodsList;
	@InjectView(click = "onClick", id = R.id.common_header_right_icon)
	private LinearLayout cartIcon;
	@InjectView(click = "onClick", id = R.id.store_info_address_layout)
	private RelativeLayout addressLayout;
	@InjectView(click = "onClick", id = R.id.store_info_phone_layout)
	private RelativeLayout callPhone;
	@InjectView(id = R.id.list_store_iscertification)
	private ImageView isCertifyView;
	@InjectView(id = R.id.list_store_notice)
	private TextViewFocus noticeView;
	@InjectView(id = R.id.store_info_share)
	private ImageView storeShare;
	@InjectView(id = R.id.main_header_right)
	private TextView storeText;
	@InjectView(id = R.id.list_store_time_layout)
	private LinearLayout timeLayout;
	@InjectView(id = R.id.list_store_delivery)
	private TextView deliveryFeeView;
	@InjectView(id = R.id.list_store_delivery_layout)
	private LinearLayout deliveryLayout;
	@InjectView(id = R.id.list_store_notice_layout)
	private LinearLayout noticeLayout;

	@InjectView(id = R.id.store_info_comments_list)
	private NoScrollListView mListView;
	@InjectView(id = R.id.store_info_comments_score)
	private TextView commentsScore;
	@InjectView(id = R.id.store_info_comments_num)
	private TextView commentsNum;
	@InjectView(id = R.id.store_info_no_comments)
	private TextView storeNoComments;
	
	private Shop shop;
	private QuickAdapter<Discuss> adapter;
	/**
	 * Parses only the date part of a comment time, so comment ages count from midnight of that
	 * day.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Fixed when the screen is created, so every age shown is measured against the moment the
	 * screen opened.
	 */
	private Date now = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_info);
		InjectUtil.inject(this);
		initView();		
	}

	private void initView() {
		super.onClickReturn();
		title.setText("店铺详情");
		returnIcon.setVisibility(View.VISIBLE);
		cartIcon.setVisibility(View.GONE);

		// The shop extra is required, because initView dereferences it without a null check.
		shop = getIntent().getParcelableExtra("shop");
		// 随机背景
		shopBg.setBackgroundResource(RandomUtil.storeBg[(int) (Math.random() * 4)]);

		// A missing or empty image URL falls back to a random default icon with index 0 to 4.
		if (shop.getImage() != null && !shop.getImage().equals("")) {
			ImageLoaderHelper.displayImage(this, shop.getImage(), shopImage);
		} else
			shopImage
					.setImageResource(RandomUtil.getStoreDefaultIcon((int) (Math.random() * 5)));
		storeName.setText(shop.getName());
		storeTime.setText(shop.getWorkTime());
		storeAddress.setText(shop.getAddress());
		storePhone.setText(shop.getPhone());
		
		adapter = new QuickAdapter<Discuss>(this, R.layout.include_comments_item) {
			
			@Override
			protected void convert(BaseAdapterHelper helper, Discuss item) {
				helper.setText(R.id.comments_user_content, item.getContent());
				helper.setText(R.id.comments_user_phone, encryptPhone(item.getPhone()));
				helper.setText(R.id.comments_user_time, opTime(item.getTime()));
			}
		};
		mListView.setAdapter(adapter);
		// The request runs asynchronously, so the rest of initView finishes before comments
		// arrive.
		httpJsonRequest("querydiscuss", "shopid", commentsListener);
		
		// Only authentic value 2 shows the certified badge, hours and delivery terms. The operator
		// button in onClick follows its icon: the goods list for value 2, otherwise the dialer.
		if (shop.isAuthentic() == 2) {
			storeGoodsList.setImageResource(R.drawable.store_info_goods_list);
			isCertifyView.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
			deliveryLayout.setVisibility(View.VISIBLE);
			// The shop's send price appears twice, as the free-delivery threshold and as the
			// amount below which the send charge in 元 applies.
			deliveryFeeView.setText(AppConfig.getShopSendPrice(shop) + "免配送费，不足" + AppConfig.getShopSendPrice(shop) + "配送费"
			+ AppConfig.getShopSendCharge(shop) + "元");
		} else {
			storeGoodsList.setImageResource(R.drawable.store_info_call);
			isCertifyView.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			deliveryLayout.setVisibility(View.GONE);
		}
		if (shop.getNotice() != null && !shop.getNotice().equals("")) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeView.setText(shop.getNotice());
		} else
			noticeLayout.setVisibility(View.GONE);
		// A total score of 0 is shown as 3 stars and "3分" rather than as zero.
		if (shop.getTotalScore() == 0) {
			shopStar.setImageResource(RandomUtil.getShopStarIcon(3));
			commentsScore.setText("3分");
		} else {
			shopStar.setImageResource(RandomUtil.getShopStarIcon(shop
					.getTotalScore()));
			commentsScore.setText(shop.getTotalScore() + "分");
		}
	}
	
	/**
	 * Builds a URL with one parameter, named by param and set to this shop's id, then sends it
	 * with the given listener.
	 */
	private void httpJsonRequest(String method, String param, JsonListener jsonListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(param, shop.getShopId());
		String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL, method, params);
		VolleyHelper.httpJsonRequest(this, url, jsonListener);
	}
	
	private JsonListener commentsListener = new JsonListener(this) {

		@Override
		public void parseJson(JSONObject response) {
			try {
				Log.e("louxia", response.toString());
				JSONArray discussArray = response.getJSONArray("discusslist");
				// The count shown is the number of raw entries, including those later dropped for
				// blank content, so it can exceed the rows listed.
				if (discussArray.length() != 0) {
					commentsNum.setText("用户评论（" + discussArray.length() + "）条");
					List<Discuss> discussList = new ArrayList<Discuss>();
					for (int i = 0; i < discussArray.length(); i++) {
						Discuss discuss = new Discuss();
						JSONObject discussJson = discussArray.getJSONObject(i);
						// Content arrives URL-encoded and is decoded as UTF-8. A decode or JSON
						// error jumps to the catch, so rows parsed up to that point are not added.
						discuss.setContent(URLDecoder.decode(discussJson.getString("content"), "utf-8"));
						discuss.setDeliveryScore(discussJson.getInt("deliveryscore"));
						discuss.setPhone(discussJson.getString("username"));
						discuss.setQualityScore(discussJson.getInt("qualityscore"));
						discuss.setTime(discussJson.getString("discusstime"));
						// Entries whose content is blank after trimming are dropped. If all are
						// dropped, the "no comments" text shows even though the count line names a
						// number.
						if (!discuss.getContent().trim().equals(""))
							discussList.add(discuss);
					}
					if (discussList.size() > 0) {
						adapter.addAll(discussList);
						storeNoComments.setVisibility(View.GONE);
					} else
						storeNoComments.setVisibility(View.VISIBLE);
				} else {
					commentsNum.setText("用户评论");
					storeNoComments.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onClick(View v) {
		// Built before the switch from the phone text as displayed. ACTION_DIAL only opens the
		// dialer with the number filled in, so no call permission is needed.
		Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ storePhone.getText().toString().trim()));
		switch (v.getId()) {
		case R.id.store_info_operator:
			if (shop.isAuthentic() == 2) {
				Intent intent = new Intent(StoreInfoActivity.this,
						GoodsListActivity.class);
				// A menu of this shop open further back is brought back instead of opening a
				// second one, since the menu screens share their state through static fields.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("shop", shop);
				startActivity(intent);
			} else
				startActivity(call);
			break;
		case R.id.store_info_address_layout:
			Intent intent = new Intent(StoreInfoActivity.this,
					MapInfoActivity.class);
			intent.putExtra("shop", shop);
			startActivity(intent);
			break;
		case R.id.store_info_phone_layout:
			startActivity(call);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Masks characters 3 to 7 with five asterisks, so 13812345678 becomes 138*****678. The phone
	 * needs at least 8 characters or substring throws.
	 */
	private String encryptPhone(String phone) {
		// Builds the masked number from the first three characters and everything from index 8
		// onward.
		phone = phone.substring(0, 3) + "*****" + phone.substring(8);
		return phone;
	}
	
	/**
	 * Turns a yyyy-MM-dd date into a relative label. For example, a comment dated yesterday,
	 * viewed at 10:00 today, is 34 hours old; that gives day 1 and the label "1天前". The same date
	 * today gives 10 hours, which is day 0 and the label "今天". Ages of 1 to 6 days show the count,
	 * 7 to 30 show "1周前" and over 30 show "1个月前". A future date gives a negative day and also
	 * shows "今天". A parse failure returns the empty string.
	 */
	private String opTime(String time) {
		String result = "";
		try {			
			Date opTime = sdf.parse(time);
			// 24 * 3600 * 1000 is one day in milliseconds. Integer division drops partial days.
			int day = (int)((now.getTime() - opTime.getTime()) / (24 * 3600 * 1000));
			if (day < 1) {
				result = "今天";
			} else if (day >= 7 && day <= 30) {
				result = "1周前";
			} else if (day > 30) {
				result = "1个月前";
			} else {
				result = day + "天前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// Pending Volley requests tagged with this activity are cancelled, so commentsListener
		// does not touch views after the screen is gone.
		VolleyHelper.getQueue(this).cancelAll(this);
		super.onDestroy();
	}
}
