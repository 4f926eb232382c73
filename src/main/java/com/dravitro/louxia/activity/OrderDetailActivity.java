/*
 * Shows one order's detail screen: amounts, discounts, note, address, a status banner with the
 * matching action buttons, a pickup or receipt code and a collapsible goods list. The order comes
 * either as a parcelable "order" extra with shop name and address extras, or, when that extra is
 * absent, from a queryorder JSON request keyed by the "orderId" extra, after which shop details
 * are fetched as XML. operatorView renders the order, parses its goods string into Goods rows and
 * sends one XML request per goods, whose responses are merged into the adapter through goodsSort.
 * Taps go through onClick, and Alipay results come back as the "event_pay_result3" event, which is
 * registered only between onResume and onPause.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.bean.PayResult;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.popupwindow.QrCodePopupWindow;
import com.dravitro.louxia.util.BusinessHelper;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class OrderDetailActivity extends BaseActivity {
	@InjectView(id = R.id.order_details_id)
	private TextView orderIdView;
	@InjectView(id = R.id.order_details_time)
	private TextView orderStartTimeView;
	@InjectView(id = R.id.order_details_store_name)
	private TextView orderStoreNameView;
	@InjectView(id = R.id.order_details_store_address)
	private TextView orderStoreAddressView;
	@InjectView(id = R.id.order_details_goods_list)
	private NoScrollListView listView;
	@InjectView(id = R.id.order_detail_coupon)
	private TextView couponView;
	@InjectView(id = R.id.order_detail_preferential)
	private TextView preferentialView;
	@InjectView(id = R.id.order_details_notice)
	private TextView noticeView;
	@InjectView(id = R.id.order_details_receive_address)
	private TextView receiveView;
	@InjectView(id = R.id.order_details_total_price)
	private TextView totalPriceView;
	@InjectView(id = R.id.order_take_goods_code)
	private TextView takeGoodsCodeView;
	@InjectView(id = R.id.order_detail_code_name)
	private TextView mCodeName;
	@InjectView(id = R.id.order_fee_payway)
	private TextView mPayWay;
	@InjectView(id = R.id.order_detail_delivery_fee)
	private TextView sendChargeView;
	@InjectView(id = R.id.order_detail_goods_price)
	private TextView goodsPriceView;
	@InjectView(click = "onClick", id = R.id.common_return_icon)
	protected LinearLayout returnIcon;
	@InjectView(id = R.id.main_header_title)
	private TextView title;
	@InjectView(id = R.id.order_detail_status_icon)
	private ImageView orderStatusFlagView;
	@InjectView(id = R.id.order_detail_status_text)
	private TextView orderStatusTextView;
	@InjectView(id = R.id.order_detail_status_explain)
	private TextView orderStatusExplainView;
	@InjectView(click = "onClick", id = R.id.order_wait_comment)
	private ImageView waitCommentView;
	@InjectView(click = "onClick", id = R.id.order_contact_marki)
	private ImageView contactDeliveryView;
	@InjectView(click = "onClick", id = R.id.order_wait_pay)
	private ImageView payOrderView;
	@InjectView(click = "onClick", id = R.id.order_cancel)
	private ImageView cancelOrderView;
	@InjectView(click = "onClick", id = R.id.order_finish_continue)
	private ImageView continueShopView;
	@InjectView(click = "onClick", id = R.id.order_detail_store_expand_layout)
	private RelativeLayout shopExpandHeader;
	@InjectView(id = R.id.order_details_store_goods_icon)
	private ImageView dropDownIcon;
	@InjectView(id = R.id.order_details_store_goods_num)
	private TextView goodsTypeNum;
	@InjectView(id = R.id.order_detail_preferential_layout)
	private RelativeLayout preferentialLayout;
	@InjectView(id = R.id.order_detail_coupon_layout)
	private RelativeLayout couponLayout;
	@InjectView(id = R.id.order_details_notice_layout)
	private LinearLayout noticeLayout;
	@InjectView(id = R.id.order_details_receive_layout)
	private LinearLayout receiveLayout;
	@InjectView(click = "onClick", id = R.id.order_take_goods_code_layout)
	private RelativeLayout takeGoodsCodeLayout;
	
	@InjectView(id = R.id.order_fee_visible_area)
	private LinearLayout feeLayout;
	@InjectView(click = "onClick", id = R.id.order_fee_switch_layout)
	private RelativeLayout feeSwitch;
	@InjectView(id = R.id.order_fee_switch_icon)
	private ImageView feeSwitchIcon;
	
	@InjectView(id = R.id.order_detail_visible_area)
	private LinearLayout orderDetailArea;
	@InjectView(click = "onClick", id = R.id.order_switch_layout)
	private RelativeLayout orderDetailSwitch;
	@InjectView(id = R.id.order_switch_icon)
	private ImageView orderDetailSwitchIcon;

	@Inject
	private EventBus bus;

	private String shopName;
	private String shopAddress;
	private List<Goods> goodsList;
	private Order order;
	private Shop shop;
	/**
	 * Set only when the screen was opened without an order extra; a non-empty value makes the back
	 * button open HomeActivity instead of just finishing.
	 */
	private String orderId;

	/**
	 * Built on the first tap of the code row and reused on later taps.
	 */
	private QrCodePopupWindow qrCodePopupWindow;
	
	// 商品中id和返回时xml文件中id的顺序
	private Map<String, Integer> goodsSort = new HashMap<String, Integer>();

	/**
	 * Rows start with only id, count and price from goodsIds; the per-goods XML responses are
	 * handed this adapter to fill in the rest.
	 */
	private QuickAdapter<Goods> adapter;

	/**
	 * Starts true, but operatorView collapses the list and sets it false, so the first tap on the
	 * shop header expands it.
	 */
	private boolean isChildOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// Views must be injected before initEvent, which writes to them and sets the list adapter.
		InjectUtil.inject(this);
		initEvent();
	}

	/**
	 * Requires order and adapter to be set. equals is called directly on the status, status
	 * detail, charge type and delivery type, so each must be non-null here.
	 */
	private void operatorView() {
		orderIdView.setText("订单编号：" + order.getOrderId());
		orderStartTimeView.setText("下单时间：" + order.getOrderTime());
		totalPriceView.setText("总价：" + order.getTotalPrice() + "元");
		sendChargeView.setText(order.getSendCharge() + "元");
		goodsPriceView.setText(order.getGoodsPrice() + "元");
		// A discount of zero or less hides the row rather than showing "-0元"; the coupon row below
		// follows the same rule.
		if(order.getDiscount() <= 0) {
			preferentialLayout.setVisibility(View.GONE);
		} else {
			preferentialView.setText("-" + order.getDiscount() + "元");
		}
		
		if(order.getCouponDiscount() <= 0) {
			couponLayout.setVisibility(View.GONE);
		} else {
			couponView.setText("-" + order.getCouponDiscount() + "元");
		}
		
		if(CommonUtil.isEmpty(order.getMessage())) {
			noticeLayout.setVisibility(View.GONE);
		} else {
			noticeView.setText("备注：" + order.getMessage());
		}
		
		if(CommonUtil.isEmpty(order.getAddress())) {
			receiveLayout.setVisibility(View.GONE);
		} else {
			// Unlike the other optional rows, which are only ever hidden, this one is also shown
			// explicitly when an address exists.
			receiveLayout.setVisibility(View.VISIBLE);
			receiveView.setText(order.getAddress());
		}

		// 判断订单状态
		if (order.getStatus().equals("B")) {
			waitCommentView.setVisibility(View.VISIBLE);
			orderStatusFlagView.setImageResource(R.drawable.order_detail_wait_comment);
			orderStatusTextView.setText("待评价");
			orderStatusExplainView.setText("货已收，为我们的服务打个分吧！");
		} else if (order.getStatus().equals("C")) {
			continueShopView.setVisibility(View.VISIBLE);
			orderStatusFlagView.setImageResource(R.drawable.order_detail_finish);
			orderStatusTextView.setText("订单完成");
			orderStatusExplainView.setText("感谢您使用楼下生活，欢迎再次选购！");
		} else if (order.getStatus().equals("D")) {
			continueShopView.setVisibility(View.VISIBLE);
			orderStatusFlagView.setImageResource(R.drawable.order_detail_cancel);
			orderStatusTextView.setText("订单取消");
			orderStatusExplainView.setText("订单已取消，请您重新下单！");
		} else {
			// This is a string comparison, not a numeric one: "A3" and "A5" pass, but "A10" fails
			// because '1' sorts before '3'.
			if (order.getStatusDetail().compareTo("A3") >= 0) {
				orderStatusTextView.setText("待收货");
				orderStatusExplainView.setText("正在为您进行配送，请稍后！");
				orderStatusFlagView.setImageResource(R.drawable.order_detail_wait_rec);
				contactDeliveryView.setVisibility(View.VISIBLE);

				// During delivery, only cash orders (charge type "1") whose planned end time
				// passes isBeyondOneHour keep the cancel button.
				if (order.getChargeType().equals("1")
						&& CommonUtil.isBeyondOneHour(order.getPlanEndTime())) {
					cancelOrderView.setVisibility(View.VISIBLE);
				} else {
					cancelOrderView.setVisibility(View.GONE);
				}
			} else {
				// Before "A3", non-cash orders placed within 24 hours (per isWithin24Hour) cannot
				// be cancelled; every cash order and older non-cash orders can.
				if (!order.getChargeType().equals("1")
						&& CommonUtil.isWithin24Hour(order.getOrderTime())) {
					cancelOrderView.setVisibility(View.GONE);
				} else {
					cancelOrderView.setVisibility(View.VISIBLE);
				}
				// An unpaid non-cash order at "A0" is the only case that shows the pay button.
				if (!order.getChargeType().equals("1") && order.getStatusDetail().equals("A0")) {
					orderStatusFlagView.setImageResource(R.drawable.order_detail_wait_pay);
					orderStatusTextView.setText("待付款");
					orderStatusExplainView.setText("订单尚未支付，请选择支付方式！");
					payOrderView.setVisibility(View.VISIBLE);
				} else {
					// The || binds loosest, so any order at "A1" is labelled awaiting pickup
					// whatever its delivery type. At "A0", only a cash order with delivery type
					// "2" gets that label; other cases read as awaiting delivery.
					if((order.getDeliveryType().equals("2") && order.getStatusDetail().equals("A0") && order.getChargeType().equals("1")) || order.getStatusDetail().equals("A1")) {
						orderStatusTextView.setText("待自提");
						orderStatusExplainView.setText("请凭提货码到店提货。");
					} else {
						orderStatusTextView.setText("待收货");
						orderStatusExplainView.setText("正在为您进行配送，请稍后！");
					}
					orderStatusFlagView.setImageResource(R.drawable.order_detail_wait_rec);
				}
			}
		}

		// Delivery type "2" shows the pickup code under one label; every other type shows the
		// take-goods code under the receipt label.
		if (order.getDeliveryType().equals("2")) {
			takeGoodsCodeView.setText(order.getPickupGoodsCode());
			mCodeName.setText("提货码");
		} else {
			takeGoodsCodeView.setText(order.getTakeGoodsCode());
			mCodeName.setText("收货码");
		}
		
		// Any charge type other than "1", "2" or "3" leaves the payment text as the layout set it.
		if(order.getChargeType().equals("1")){
			mPayWay.setText("现金付款");
		}else if(order.getChargeType().equals("2")){
			mPayWay.setText("微信付款");
		}else if(order.getChargeType().equals("3")){
			mPayWay.setText("支付宝付款");
		}

		goodsList = goodsIds(order.getGoodsDetail());
		adapter.addAll(goodsList);
		goodsTypeNum.setText(goodsList.size() + "件商品");
		// 根据id查询所有商品数据
		for (int j = 0; j < goodsList.size(); j++) {
			// Responses can arrive in any order. Each is parsed against the adapter and goodsSort,
			// the id-to-index map built in goodsIds.
			VolleyHelper.httpXmlRequest(this, UrlAssemble.getGoodsXml(goodsList.get(j).getId()), goodsListener);
		}

		// The goods list always starts collapsed, and the icon and flag are set to match so the
		// header toggle stays in step.
		listView.setVisibility(View.GONE);
		dropDownIcon.setImageResource(R.drawable.op_hidebtn);
		isChildOpen = false;
	}

	/**
	 * Sets up the header and adapter, then picks the data source: render the passed order at once,
	 * or request it by id and render it in orderListener.
	 */
	private void initEvent() {
		returnIcon.setVisibility(View.VISIBLE);
		title.setText("订单详情");
		
		adapter = new QuickAdapter<Goods>(this, R.layout.include_order_sure_goods_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, Goods item) {
				// The default icon is used only when isFinish() is true and the logo is empty; an
				// item not yet marked finished goes through setImageNet even with an empty logo.
				if(item.isFinish() && CommonUtil.isEmpty(item.getGoodsLogo())) {
					helper.setImageResource(R.id.order_sure_goods_image, R.drawable.goods_default_icon);
				} else {
					helper.setImageNet(R.id.order_sure_goods_image, item.getGoodsLogo());
				}
				helper.setText(R.id.order_sure_goods_name, item.getName());
				helper.setText(R.id.order_sure_goods_price, item.getPrice() + "元");
				helper.setText(R.id.order_sure_goods_num, "数量：" + item.getNum());
			}
		};
		listView.setAdapter(adapter);
		order = getIntent().getParcelableExtra("order");
		if (order != null) {
			shopName = getIntent().getStringExtra("shopName");
			shopAddress = getIntent().getStringExtra("shopAddress");
	
			orderStoreNameView.setText("供货店铺：" + shopName);
			orderStoreAddressView.setText("供货地址：" + shopAddress);
			operatorView();
		} else {
			// The response is handled by orderListener, which also requests the shop, so the store
			// rows are filled later by shopListener.
			orderId = getIntent().getStringExtra("orderId");
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionid", GlobalData.getSessionId());
			params.put("loginname", GlobalData.getLoginName());
			params.put("orderid", orderId);
			String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL, "queryorder", params);
			Log.e("louxia", url);
			VolleyHelper.httpJsonRequest(this, url, orderListener);
		}
	}

	/**
	 * Entries are split on "|", then each entry on '-' or '*'. For example, "10-200-A*3*4.5" gives
	 * ["10","200","A","3","4.5"]: id "10-200", count 3, price 4.5, with the third part ignored. An
	 * entry with fewer than five parts throws ArrayIndexOutOfBoundsException, and an empty
	 * goodsDetail does too, because it yields one empty entry. Non-numeric count or price throws
	 * NumberFormatException. A repeated id leaves goodsSort holding its last index.
	 */
	private List<Goods> goodsIds(String goodsDetail) {
		List<Goods> result = new ArrayList<Goods>();
		String[] goodsEntries = goodsDetail.split("\\|");
		for (int i = 0; i < goodsEntries.length; i++) {
			Goods goods = new Goods();
			String[] splitResult = goodsEntries[i].split("[-*]");
			goods.setId(splitResult[0] + "-" + splitResult[1]);
			goods.setNum(Integer.parseInt(splitResult[3]));
			goods.setPrice(Float.parseFloat(splitResult[4]));
			goodsSort.put(goods.getId(), i);
			result.add(goods);
		}
		return result;
	}

	/**
	 * Bound through the click attribute of the InjectView annotations, so every clickable view
	 * above lands here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_return_icon:
			// A screen opened by id returns to the first tab of HomeActivity. The index is set
			// before startActivity so the home screen reads it on start.
			if (orderId != null && !orderId.equals("")) {
				Intent intent = new Intent(this, HomeActivity.class);
				HomeActivity.setCurrentIndex(0);
				startActivity(intent);
			} else {
				finish();
			}
			break;
		case R.id.order_contact_marki:
			String phone = order.getDeliveryManId();
			// ACTION_DIAL only opens the dialer with the number filled in; it places no call
			// itself.
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phone.trim()));
			startActivity(call);
			break;
		case R.id.order_cancel:
			// Cancellation is sent only after the user confirms. It uses operatetype "2" on
			// modifyorderstatus, and cancelOrderListener handles the reply.
			CommonDialog.showCommonDialog(this, new DialogCallBack() {

				@Override
				public void onSure() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sessionid", GlobalData.getSessionId());
					params.put("loginname", GlobalData.getLoginName());
					params.put("orderid", order.getOrderId());
					params.put("operatetype", "2");
					String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL, "modifyorderstatus", params);
					VolleyHelper.httpJsonRequest(OrderDetailActivity.this, url,
							cancelOrderListener);
				}

			}, "订单提示", "确认取消该订单吗？", "确认");
			break;
		case R.id.order_wait_pay:
			// The recharge response's "chargeinfo" goes to the Alipay helper together with the
			// event name that onZhiFuBaoCallback listens for, which is how the result gets back
			// here.
			RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL, "recharge")
									.add("sessionid", GlobalData.getSessionId())
									.add("loginname", GlobalData.getLoginName())
									.add("orderid", order.getOrderId());
			HttpUtil.getRequest(url, new JSONCallback() {

				@Override
				public void onRequestSuccess(JSONObject jsonObj) throws JSONException {
					String chargeInfo = jsonObj.getString("chargeinfo");
					BusinessHelper.pay_zhifubao(OrderDetailActivity.this, chargeInfo, "event_pay_result3");
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
					
				}
			});
			
			break;
		case R.id.order_finish_continue:
			Intent intent = new Intent(this, HomeActivity.class);
			HomeActivity.setCurrentIndex(0);
			startActivity(intent);
			break;
		case R.id.order_wait_comment:
			intent = new Intent(this, CommentActivity.class);
			intent.putExtra("order", order);
			startActivityForResult(intent, 1);
			break;

		case R.id.order_take_goods_code_layout:
			// The background is dimmed before the popup appears; the dismiss listener set below
			// restores full alpha.
			CommonUtil.backgroundAlpha(this, 0.5f);
			if (qrCodePopupWindow == null) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("orderid", order.getOrderId());
					// The JSON key depends on delivery type: "2" stores the shown code as
					// "takeGoodsCode", any other type as "pickupgoodscode", both alongside
					// "orderid".
					if (order.getDeliveryType().equals("2")) {
						jsonObj.put("takeGoodsCode", takeGoodsCodeView.getText().toString());
						qrCodePopupWindow = new QrCodePopupWindow(this, jsonObj, takeGoodsCodeLayout, "提货时请展示本二维码");
					} else {
						jsonObj.put("pickupgoodscode", takeGoodsCodeView.getText().toString());
						qrCodePopupWindow = new QrCodePopupWindow(this, jsonObj, takeGoodsCodeLayout, "收货时请展示本二维码");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				qrCodePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						CommonUtil.backgroundAlpha(OrderDetailActivity.this, 1f);
					}
				});
			} else {
				qrCodePopupWindow.showAtLocation(takeGoodsCodeLayout, Gravity.CENTER, 0, 0);
			}
			break;
		// Flips the goods list and its arrow icon, keeping isChildOpen equal to the list's
		// visibility.
		case R.id.order_detail_store_expand_layout:
			if (isChildOpen) {
				listView.setVisibility(View.GONE);
				dropDownIcon.setImageResource(R.drawable.op_hidebtn);
				isChildOpen = false;
			} else {
				listView.setVisibility(View.VISIBLE);
				dropDownIcon.setImageResource(R.drawable.op_showbtn);
				isChildOpen = true;
			}
			break;
		case R.id.order_fee_switch_layout:
			viewVisibleSwitch(feeLayout, feeSwitchIcon);
			break;
		case R.id.order_switch_layout:
			viewVisibleSwitch(orderDetailArea, orderDetailSwitchIcon);
			break;
		}
	}
	
	/**
	 * Both GONE and INVISIBLE count as hidden, and either becomes VISIBLE. Any other state
	 * collapses to GONE, with the icon changed to match.
	 */
	private void viewVisibleSwitch(View v, ImageView image) {
		if(v.getVisibility() == View.GONE || v.getVisibility() == View.INVISIBLE) {
			v.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.op_showbtn);
		} else {
			v.setVisibility(View.GONE);
			image.setImageResource(R.drawable.op_hidebtn);
		}
	}

	/**
	 * Called for "event_pay_result3" only while registered in onResume. "9000" counts as paid: the
	 * order list is told to refresh and the screen closes. "8000" means the result is still
	 * pending, and any other status, null included, reports failure and keeps the screen open.
	 */
	@OnEvent(name = "event_pay_result3", onBefore = true, ui = true)
	public void onZhiFuBaoCallback(String result) {
		LoadingUtil.dismiss();
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus();
		Log.e("zhifubao", payResult.getMemo() + payResult.getResult() + payResult.getResultStatus());
		if (TextUtils.equals(resultStatus, "9000")) {
			App.getBus().fireEvent("event_refresh_order", "刷新订单");
			ToastUtil.showToast(App.getContext(), "支付成功");
			finish();
		} else {
			if (TextUtils.equals(resultStatus, "8000")) {
				ToastUtil.showToast(App.getContext(), "支付结果确认中，请稍后...");
			} else {
				ToastUtil.showToast(App.getContext(), "支付失败");
			}
		}
	}

	/**
	 * Only the first element of "orderList" is used; an empty array leaves the screen unfilled.
	 * The shop request is sent before rendering, and its reply arrives asynchronously.
	 */
	private JsonListener orderListener = new JsonListener(this) {

		@Override
		public void parseJson(JSONObject response) {
			try {
				JSONArray orderArray = response.getJSONArray("orderList");
				if (orderArray.length() != 0) {
					JSONObject jsonOrder = orderArray.getJSONObject(0);
					order = JSONParseHelper.parseOrderJson(jsonOrder);
					VolleyHelper.httpXmlRequest(OrderDetailActivity.this, UrlAssemble.getShopXml(order.getShopId()), shopListener);
					operatorView();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Overwrites the store name and address rows, which stay unset until this reply when the
	 * screen was opened by id.
	 */
	private Response.Listener<XmlPullParser> shopListener = new Response.Listener<XmlPullParser>() {
		@Override
		public void onResponse(XmlPullParser parser) {
			shop = XmlParseHelper.parse2ShopXml(parser);
			orderStoreNameView.setText("供货店铺：" + shop.getName());
			orderStoreAddressView.setText("供货地址：" + shop.getAddress());
		}
	};
	
	private Response.Listener<XmlPullParser> goodsListener = new Response.Listener<XmlPullParser>() {
		@Override
		public void onResponse(XmlPullParser parser) {
			XmlParseHelper.parseGoodsXml(parser, adapter, goodsSort);
		}
	};
	
	/**
	 * Reads no field of the response before firing the refresh event, showing the toast and
	 * closing the screen.
	 */
	private JsonListener cancelOrderListener = new JsonListener(this) {

		@Override
		public void parseJson(JSONObject response) {
			Log.e("louxia", response.toString());
			App.getBus().fireEvent("event_refresh_order", "刷新订单");
			ToastUtil.showToast(OrderDetailActivity.this, "取消订单成功！");
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Event handlers such as onZhiFuBaoCallback are registered here and removed in onPause, so
		// they are bound only while the activity is in the foreground.
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancels queued requests tagged with this activity so their listeners do not write to
		// views of a destroyed screen.
		VolleyHelper.getQueue(this).cancelAll(this);
		super.onDestroy();
	}

}
