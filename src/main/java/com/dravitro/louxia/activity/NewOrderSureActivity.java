/*
 * Drives the order-confirmation screen for one shop's cart. It reads fee info, shop, sign, order
 * id, coupon flag and coupon list from the launching intent, fills the goods strip from the global
 * cart, and requests the user's address list. Any change of delivery way, cart contents or coupon
 * sends the server's confirm action (actionId 4); its reply replaces feeInfo and couponList, and
 * onRefresh then redraws the totals. The order button validates delivery input and sends the
 * submit action (actionId 2), which clears the shop's cart and opens a result screen chosen by pay
 * way. The cart, pay way, coupon and time popups dim the window and share one dismiss listener
 * that restores it, while cart, pay way and coupon changes come back as named bus events bound in
 * onResume and unbound in onPause.
 */
package com.dravitro.louxia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dravitro.louxia.App;
import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.GalleryAdapter;
import com.dravitro.louxia.bean.Coupon;
import com.dravitro.louxia.bean.FeeInfo;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalCart;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.percent.PercentRelativeLayout;
import com.dravitro.louxia.popupwindow.CouponPopupWindow;
import com.dravitro.louxia.popupwindow.NewCartPopupWindow;
import com.dravitro.louxia.popupwindow.OrderTimePopupWindow;
import com.dravitro.louxia.popupwindow.PayWayPopupWindow;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.DensityUtils;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.CustomRecyclerView;
import com.dravitro.louxia.volley.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的确认订单页
 */
@SuppressLint("SimpleDateFormat")
public class NewOrderSureActivity extends BaseActivity {

	// 取货方式切换
	@InjectView(click = "executeClickListener", id = R.id.delivery_way_layout_1)
	private LinearLayout deliveryLayout1;
	@InjectView(id = R.id.delivery_way_icon_1)
	private ImageView deliverWayIcon1;
	@InjectView(id = R.id.delivery_way_text_1)
	private TextView deliverWay1;
	/**
	 * Option 1 stands for delivery and option 2 for self pickup, matching how choiceDeliverWay
	 * highlights them and how the click handler flips isSelfTake.
	 */
	@InjectView(click = "executeClickListener", id = R.id.delivery_way_layout_2)
	private LinearLayout deliveryLayout2;
	@InjectView(id = R.id.delivery_way_icon_2)
	private ImageView deliverWayIcon2;
	@InjectView(id = R.id.delivery_way_text_2)
	private TextView deliverWay2;

	// 门店信息
	@InjectView(id = R.id.order_sure_shop_name)
	private TextView mShopName;// 门店名称
	@InjectView(id = R.id.order_sure_shop_delivery_notice)
	private TextView mDeliveryNotice;// 配送说明

	// 购物车商品
	@InjectView(click = "executeClickListener", id = R.id.order_sure_cart_layout)
	private PercentRelativeLayout mGoodsCartLayout;// 购物车布局
	@InjectView(id = R.id.order_sure_goods_num)
	private TextView mGoodsNum;// 购物车里的商品数量
	@InjectView(id = R.id.goods_cart_type_num)
	private TextView mCartGoodsNum;// 对号里面的数量
	@InjectView(click = "executeClickListener", id = R.id.order_sure_goods_list)
	private CustomRecyclerView mRecyclerView;
	/**
	 * Snapshot of the shop's cart goods in map iteration order; confirm and submit build the goods
	 * expression from it, and it is handed to the cart popup.
	 */
	private List<Goods> lists = new ArrayList<Goods>();// 购物车集合
	/**
	 * Total of item quantities, not a count of distinct goods; cart events replace it with the
	 * value GlobalCart.setGoodsNum returns.
	 */
	private int goodsNum;// 商品数量
	private GalleryAdapter mAdapter;
	/**
	 * Logo URLs, one per cart entry in the same order as lists; their count sets the width of the
	 * horizontal strip.
	 */
	private List<String> urls = new ArrayList<String>();

	// 送货地址(这一项只有在配送的时候才显示，自提的时候不显示)
	@InjectView(click = "executeClickListener", id = R.id.order_sure_address_layout)
	private PercentRelativeLayout mdeliveryAddressLayout;
	@InjectView(id = R.id.order_sure_address)
	private TextView mDeliveryAddress; // 收货地址
	@InjectView(id = R.id.order_sure_phone)
	private TextView mPhone;

	// 送货时间（这一项只有配送的时候才显示，自提的时候不显示）
	@InjectView(click = "executeClickListener", id = R.id.order_sure_delivery_time_layout)
	private PercentRelativeLayout mDeliveryTimeLayout;
	@InjectView(id = R.id.order_sure_delivery_time)
	private TextView mDeliveryTime; // 送货时间

	// 总价相关信息
	@InjectView(id = R.id.order_sure_goods_price)
	private TextView mGoodsPrice;// 商品金额
	@InjectView(id = R.id.order_sure_send_charge)
	private TextView mSendCharge;// 配送费
	@InjectView(id = R.id.order_sure_coupon_divider)
	private View mCouponDivider; // 优惠卷分割线
	@InjectView(click = "executeClickListener", id = R.id.order_sure_coupon_layout)
	private PercentRelativeLayout mCouponLayout;// 优惠券布局
	@InjectView(id = R.id.order_sure_coupon_price)
	private TextView mCouponPrice;// 优惠券明细
	@InjectView(id = R.id.order_sure_coupon_num)
	private TextView mCouponNum;// 优惠劵数量
	@InjectView(id = R.id.order_sure_coupon_pay)
	private TextView mCouponName;// 可用优惠券名称
	@InjectView(id = R.id.order_sure_goods_activity)
	private TextView mActivityPrice;// 优惠抵扣

	// 支付方式
	@InjectView(click = "executeClickListener", id = R.id.order_sure_pay_layout)
	private PercentRelativeLayout mPayWayLayout;// 支付方式选择按钮
	@InjectView(id = R.id.order_sure_delivery_pay)
	private TextView mPayway;// 支付方式

	@InjectView(id = R.id.order_sure_note)
	private EditText mNote;// 商品留言

	@InjectView(id = R.id.goods_cart_fee_info)
	private TextView mTotalPrice;// 总价

	@InjectView(click = "executeClickListener", id = R.id.goods_cart_sure_order)
	private TextView mOrderSure;// 确定下订单

	@Inject
	private EventBus bus;
	private Shop shop;
	/**
	 * Read from the intent and passed unchanged to both confirm and submit.
	 */
	private String sign;
	/**
	 * Replaced by each successful confirm reply; onRefresh reads it directly, so it must be
	 * non-null before any onRefresh call.
	 */
	private FeeInfo feeInfo;// 费用信息

	private NewCartPopupWindow newCartPopupWindow;// 商品选择popupwindow
	private PayWayPopupWindow payWayPopupWindow;
	private OrderTimePopupWindow orderTimePopupWindow;

	/**
	 * The screen starts in delivery mode; true means self pickup.
	 */
	private boolean isSelfTake = false;// 是否自提
	private String chargeType = "1";// 支付方式，默认1为现金支付，2微信支付，3支付宝支付
	/**
	 * Set from the time popup's isDefault flag; when true, submit sends a one-hour window starting
	 * now instead of submitDeliveryTime.
	 */
	private boolean isWithinAnHour;// 是否一小时内送达
	private String orderId;// 重新计算费用及提交订单时传回服务器
	/**
	 * A start|end string from the time popup; submitconditions parses the part before the first
	 * pipe with the pattern yyyy-MM-dd HH:mm:ss.
	 */
	private String submitDeliveryTime;// 提交到服务器的送货时间
	/**
	 * Kept as strings from the address reply or the address picker; only submitconditions parses
	 * them to doubles, for the distance check.
	 */
	private String latitude; // 纬度
	private String longitude; // 经度

	private List<Coupon> couponList = new ArrayList<Coupon>();// 传过来的优惠券列表
	private CouponPopupWindow couponPopupWindow;// 优惠券选择popup
	/**
	 * Server flag taken from the intent and then from each confirm reply; onRefresh hides the
	 * coupon row when self-taking and the flag equals "1".
	 */
	private String canusecoupon;
	/**
	 * Null means no coupon. The coupon event sets it, and a confirm reply with a code other than
	 * "1" clears it.
	 */
	private Coupon useCoupon;// 实际使用的优惠券

	@Override
	public void executeView() {
		setContentView(R.layout.activity_new_order_sure);
		// Injection has to run before any view field is touched below.
		InjectUtil.inject(this);
		onClickReturn();
		setTabTitle("订单确认");
		LoadingUtil.show(this);

		// shop and feeInfo must be present in the intent, since the calls below read them without
		// checks.
		feeInfo = getIntent().getParcelableExtra("feeInfo");
		shop = getIntent().getParcelableExtra("shop");
		sign = getIntent().getStringExtra("sign");
		orderId = getIntent().getStringExtra("orderId");
		canusecoupon = getIntent().getStringExtra("canusecoupon");
		couponList = getIntent().getParcelableArrayListExtra(
				"couponList");

		mPhone.setText(GlobalData.getLoginName());
		mShopName.setText(shop.getName());
		// Free-delivery notice built from the shop config; for example, a send price of 20 and a
		// charge of 5 show 满20元免5元配送费.
		mDeliveryNotice.setText("满" + AppConfig.getShopSendPrice(shop) + "元免"
				+ AppConfig.getShopSendCharge(shop) + "元配送费");

		// Order matters: the cart fills lists and goodsNum before onRefresh prints the count, and
		// the address request is sent last.
		getGoodsInfoFromCart();
		onRefresh();
		executeHttpRequest(1);

	}

	@Override
	public void executeClickListener(View v) {
		switch (v.getId()) {
		case R.id.delivery_way_layout_1:
			// Acts only when switching away from self pickup, so tapping the already active option
			// sends no request; the conditional expression simply inverts the flag.
			if (isSelfTake) {
				isSelfTake = !isSelfTake ? true : false;
				choiceDeliverWay();
				// Delivery type can change fees and coupon eligibility, so the server recomputes
				// them.
				executeHttpRequest(4);
			}
			break;

		case R.id.delivery_way_layout_2:
			// Acts only when switching from delivery to self pickup.
			if (!isSelfTake) {
				isSelfTake = !isSelfTake ? true : false;
				choiceDeliverWay();
				executeHttpRequest(4);
			}
			break;

		case R.id.order_sure_address_layout:// 跳转到选择收货地址
			Intent intent = new Intent(NewOrderSureActivity.this,
					GoodsAddressActivity.class);
			intent.putExtra("choiceAddress", true);
			// Request code 1; onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent, 1);
			break;

		case R.id.order_sure_cart_layout:
		case R.id.order_sure_goods_list:
			showCart();
			break;

		case R.id.order_sure_pay_layout:// 支付方式切换
			// Dims the activity; the shared onDismissListener restores full opacity when the popup
			// closes.
			CommonUtil.backgroundAlpha(this, 0.5F);
			// The popup is created on the first tap; later taps show the same instance again at
			// the bottom.
			if (payWayPopupWindow == null) {
				payWayPopupWindow = new PayWayPopupWindow(this, mPayWayLayout);
				payWayPopupWindow.setOnDismissListener(onDismissListener);
			} else {
				payWayPopupWindow.showAtLocation(mPayWayLayout,
						Gravity.BOTTOM, 0, 0);
			}
			break;

		case R.id.order_sure_coupon_layout:// 选择优惠劵
			// With an empty coupon list the tap does nothing and the window is not dimmed.
			if (couponList.size() > 0) {
				CommonUtil.backgroundAlpha(this, 0.5F);
				if (couponPopupWindow == null) {
					couponPopupWindow = new CouponPopupWindow(this,
							mCouponLayout, couponList);
					couponPopupWindow.setOnDismissListener(onDismissListener);
				} else {
					couponPopupWindow.showAtLocation(mCouponLayout,
							Gravity.BOTTOM, 0, 0);
				}
			}

			break;

		case R.id.goods_cart_sure_order:// 确认下单
			// Pay way "2" is refused before any request is sent, so the user has to pick another
			// pay way first.
			if (chargeType != null && chargeType.equals("2")) {
				ToastUtil.showToast(App.getContext(), "暂不支持微信支付，请选择其他支付方式！");
				return;
			}
			// Self pickup skips the address, distance and time checks and submits at once;
			// delivery first goes through submitconditions.
			if (isSelfTake) {
				executeHttpRequest(2);// 自提订单直接提交服务器
			} else {
				submitconditions();
			}
			break;

		case R.id.order_sure_delivery_time_layout: // 选择送货时间
			Log.e("louxia", AppConfig.getAllowSendHours() + "---"
					+ shop.getWorkTime() + "--"
					+ CommonUtil.timeIntersection(AppConfig.getAllowSendHours(), shop.getWorkTime()));
			CommonUtil.backgroundAlpha(this, 0.5F);
			// The offered hours are the intersection of the configured send hours and the shop's
			// work time, computed only once, when the popup is first built.
			if (orderTimePopupWindow == null) {
				orderTimePopupWindow = new OrderTimePopupWindow(this,
						mDeliveryTimeLayout, CommonUtil.timeIntersection(
								AppConfig.getAllowSendHours(),
								shop.getWorkTime()));
				orderTimePopupWindow
						.setOnOrderTimeListener(new OrderTimePopupWindow.OnOrderTimeListener() {

							@Override
							public void onClick(String showTime,
									String deliveryTime, boolean isDefault) {
								Log.e("louxia", deliveryTime + "is" + isDefault);
								// Keeps the raw start|end value for submit and shows either the
								// fixed one-hour label or the readable time; the darker text color
								// marks that a choice was made.
								submitDeliveryTime = deliveryTime;
								isWithinAnHour = isDefault;
								mDeliveryTime.setTextColor(Color
										.parseColor("#2D2D2D"));
								if (isDefault) {
									mDeliveryTime.setText("一小时内送达");
								} else {
									mDeliveryTime.setText(showTime);
								}
							}
						});
				orderTimePopupWindow.setOnDismissListener(onDismissListener);
			} else {
				orderTimePopupWindow.initTimeView();
				orderTimePopupWindow.showAtLocation(mDeliveryTimeLayout,
						Gravity.BOTTOM, 0, 0);
			}
			break;

		}

	}

	@Override
	public void executeOtherListener() {

	}

	@Override
	public void executeHttpRequest(int actionId) {
		switch (actionId) {
		// Loads the address list and copies the first entry whose iscommonuse is "2" into the
		// address text and coordinates; a failed request is ignored and leaves the address blank.
		case 1:// 选取常用地址
			RequestUrl queryUrl = new RequestUrl();
			queryUrl.url(RequestUrl.SERVERURL, "queryaddress")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName());

			Log.e("louxia", queryUrl.build());
			HttpUtil.getRequest(queryUrl, new JSONCallback(this) {

				@Override
				public void onRequestFail(String errorMsg, String url) {

				}

				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					JSONArray addressArray = jsonObj.getJSONArray("addresslist");
					if (addressArray == null || addressArray.length() == 0) {
						return;
					}
					for (int i = 0; i < addressArray.length(); i++) {
						JSONObject obj = addressArray.getJSONObject(i);
						// Only the first match is used; if nothing matches, the address stays
						// blank and submitconditions refuses delivery orders.
						if (obj.getString("iscommonuse").equals("2")) {
							// Addresses arrive encoded and are decoded for display; submit encodes
							// the displayed text again.
							mDeliveryAddress.setText(CommonUtil.utfDecode(obj
									.getString("address")));
							latitude = obj.getString("latitude");
							longitude = obj.getString("longitude");
							break;
						}

					}

				}
			});

			break;

		case 2:// 提交订单
			LoadingUtil.show(this);

			// Builds modelId*num pairs joined by pipes, e.g. model 11 ×2 and model 12 ×1 give
			// 11*2|12*1; the trailing pipe is removed after the loop.
			StringBuilder goodsexpress = new StringBuilder();
			for (Goods goods : lists) {
				goodsexpress.append(goods.getModelId() + "*" + goods.getNum()
						+ "|");
			}
			goodsexpress.deleteCharAt(goodsexpress.length() - 1);

			RequestUrl submitUrl = new RequestUrl();
			submitUrl.url(RequestUrl.SERVERURL, "submit")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName())
					.add("goodsexpress", goodsexpress.toString())
					.add("phoneno", GlobalData.getLoginName())
					.add("addressee", GlobalData.getLoginName())
					.add("chargetype", chargeType).add("sign", sign)
					.add("orderid", orderId);

			// Self pickup sends plandeliveryflag 1 and deliverytype 2 with no address, time or
			// note; delivery sends flag 2, type 1, the encoded address and the coordinates from
			// the last address pick.
			if (isSelfTake) {
				submitUrl.add("plandeliveryflag", "1").add("deliverytype", "2");
				if (useCoupon != null) {
					submitUrl.add("usercouponid", useCoupon.getUserCouponId());
				}
			} else {
				submitUrl
						.add("plandeliveryflag", "2")
						.add("deliverytype", "1")
						.add("address",
								CommonUtil.utfEncode(mDeliveryAddress.getText()
										.toString()))
						.add("receivelongitude", longitude)
						.add("receivelatitude", latitude);

				if (isWithinAnHour) {
					// One-hour mode sends now|now plus 3,600,000 ms; for example, submitting at
					// 14:00:00 sends a window ending at 15:00:00, both in the full date-time
					// pattern.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					StringBuilder sb = new StringBuilder();
					sb.append(sdf.format(date)).append("|")
							.append(sdf.format(new Date(date.getTime() + 1000
									* 3600)));
					submitUrl.add("plandeliverytime",
							CommonUtil.utfEncode(sb.toString()));
				} else {
					submitUrl.add("plandeliverytime",
							CommonUtil.utfEncode(submitDeliveryTime));
				}

				// 留言以"门店id=留言内容"的形式提交
				if (mNote != null
						&& !mNote.getText().toString().trim().equals("")) {
					// The note is sent only for delivery orders, and only when it is non-blank
					// after trimming.
					submitUrl.add(
							"message",
							CommonUtil.utfEncode(shop.getShopId() + "="
									+ mNote.getText().toString().trim()));
				}
				if (useCoupon != null) {
					submitUrl.add("usercouponid", useCoupon.getUserCouponId());
				}
			}

			Log.e("louxia", submitUrl.build());

			HttpUtil.getRequest(this, submitUrl,
					new JSONCallback(this, mOrderSure, shop.getShopId()) {

						@Override
						public void onRequestFail(String errorMsg, String url) {

						}

						@Override
						public void onRequestSuccess(JSONObject jsonObj)
								throws JSONException {
							GlobalCart.removeShopCartAll(shop.getShopId());// 提交成功后清空该店铺购物车

							// 保存支付方式
							GlobalData.saveLastPayWay(chargeType);
							String chargeInfo = jsonObj
									.getString("chargeinfo");
							// Only the first order in orderInfoList is parsed; its pickup code
							// feeds the self-pickup finish screen.
							JSONObject jsonOrder = jsonObj.getJSONArray(
									"orderInfoList").getJSONObject(0);
							Order order = JSONParseHelper
									.parseOrderJson(jsonOrder);

							// Cash orders open the pickup-code page for self pickup or the success
							// page with the shown time for delivery; other pay ways open the order
							// screen with chargeInfo and the parsed order.
							if (chargeType.equals("1")) {
								if (isSelfTake) {// 自提跳转到取货码页面

									Intent intent = new Intent(
											NewOrderSureActivity.this,
											OrderFinishActivity.class);
									intent.putExtra("takeGoodsCode",
											order.getPickupGoodsCode());
									startActivity(intent);
								} else {// 配送跳转到配送成功页面
									Intent intent = new Intent(
											NewOrderSureActivity.this,
											OrderSuccessActivity.class);
									intent.putExtra("orderId", orderId);
									intent.putExtra(
											"deliveryTime",
											mDeliveryTime
													.getText()
													.toString());

									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(
										NewOrderSureActivity.this,
										MyOrderActivity.class);
								intent.putExtra("chargeInfo", chargeInfo);
								intent.putExtra("isSelfTake", isSelfTake);
								intent.putExtra("deliveryTime", mDeliveryTime
										.getText().toString());
								intent.putExtra("order", order);
								startActivity(intent);
							}

							// The screen closes after every successful submit, so going back does
							// not return to the emptied order.
							finish();

						}
					});

			break;

		case 4:// 重新计算费用
			// Rebuilds the same goods expression from lists and asks the server to confirm fees
			// for the current coupon and delivery type.
			StringBuilder goodsexpress2 = new StringBuilder();
			for (Goods goods : lists) {
				goodsexpress2.append(goods.getModelId() + "*" + goods.getNum()
						+ "|");
			}
			goodsexpress2.deleteCharAt(goodsexpress2.length() - 1);
			RequestUrl confirmUrl = new RequestUrl();
			confirmUrl.url(RequestUrl.SERVERURL, "confirm")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName())
					.add("goodsexpress", goodsexpress2.toString())
					.add("sign", sign).add("orderid", orderId);
			if (useCoupon != null) {
				confirmUrl.add("usercouponid", useCoupon.getUserCouponId());
			}
			if (isSelfTake) {
				confirmUrl.add("deliverytype", "2");
			} else {
				confirmUrl.add("deliverytype", "1");
			}
			Log.e("louxia", confirmUrl.build());
			HttpUtil.getRequest(this, confirmUrl, new RequestManager.RequestListener() {

				@Override
				public void onSuccess(String response, String url, int actionId) {

					// The loading indicator is dismissed on both success and error.
					LoadingUtil.dismiss();

					try {
						JSONObject jsonObj = new JSONObject(response);
						String result = jsonObj.getString("code");
						// Codes 201 and 202 bring up the login dialog, code 13 reports sold-out
						// models, and every other code still carries fees to apply.
						if (result.equals("202") || result.equals("201")) {
							CommonDialog.showLoginDialog(
									NewOrderSureActivity.this, null);
						} else if (result.equals("13")) {// 库存不足
							String lackmodelid = jsonObj
									.optString("lackmodelid");
							if (lackmodelid == null || lackmodelid.equals("")) {
								return;
							}
							Map<String, Goods> cartGoods = GlobalCart
									.getShopCart(shop.getShopId());
							// lackmodelid holds model ids separated by pipes; each id found as a
							// key in the shop cart adds that entry's string form, so ids 11|12
							// with only 11 in the cart name one item.
							String[] lackmodelids = lackmodelid.split("\\|");

							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < lackmodelids.length; i++) {
								if (cartGoods.get(lackmodelids[i]) != null) {
									sb.append(cartGoods.get(lackmodelids[i])
											+ " ");
								}
							}
							sb.deleteCharAt(sb.length() - 1);
							CommonDialog.showRadioCommonDialog(
									NewOrderSureActivity.this, "下单提示", "抱歉，您购买的“"
											+ sb.toString() + "“商品因为热卖，已经销售一空");

						} else {
							// Fee info and coupons are replaced as a whole, so coupons from the
							// intent or an earlier reply do not carry over.
							feeInfo = null;
							couponList.clear();
							
							JSONArray orderInfoArray = jsonObj
									.getJSONArray("orderInfoList");
							feeInfo = JSONParseHelper.parseFeeJson(orderInfoArray.getJSONObject(0));
							
							// A reply without a coupon list offers no coupons.
							JSONArray couponArray = jsonObj
									.optJSONArray("couponlist");
							
							// optString returns empty text when the field is absent, so the equals
							// check in onRefresh still gets a non-null value.
							canusecoupon = jsonObj.optString("canusecoupon");
							for (int i = 0; couponArray != null && i < couponArray.length(); i++) {
								JSONObject couponObj = couponArray
										.getJSONObject(i);
								Coupon coupon = JSONParseHelper
										.parseCouponJson(couponObj);

								couponList.add(coupon);
							}

							// 处理优惠券的服务器返回结果
							if (!result.equals("1")) {
								String errorMsg = CommonUtil.utfDecode(jsonObj
										.optString("errormsg"));
								CommonDialog.showRadioCommonDialog(
										NewOrderSureActivity.this, "下单提示",
										errorMsg);
								useCoupon = null;
							}

							onRefresh();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(String errorMsg, String url, int actionId) {
					LoadingUtil.dismiss();

				}
			});
			break;

		}

	}

	/**
	 * *结合购物车初始化商品信息
	 */
	private void getGoodsInfoFromCart() {
		// Without a cart for this shop the method returns before the adapter is set, leaving the
		// list empty and the count text unset.
		if (GlobalCart.getShopCart(shop.getShopId()) == null)
			return;
		Map<String, Goods> map = GlobalCart.getShopCart(shop.getShopId());
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			Goods goods = map.get(it.next());

			lists.add(goods);
			goodsNum += goods.getNum();
			urls.add(goods.getGoodsLogo());
		}
		mGoodsNum.setText("共" + goodsNum + "件");
		mCartGoodsNum.setText(goodsNum + "");

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new GalleryAdapter(this, urls);
		mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				showCart();

			}
		});
		mRecyclerView.setAdapter(mAdapter);

		ViewGroup.LayoutParams para = mRecyclerView.getLayoutParams();
		// Width follows a 360-unit design, 63 units per logo and capped at 252; e.g. 2 logos on a
		// 1080 px screen give 2*63*1080/360 = 378 px, and 4 or more give 756 px.
		if (urls.size() >= 4) {
			para.width = DensityUtils.getScreenWidth(App.getContext()) * 252
					/ 360;
		} else {
			para.width = urls.size() * 63
					* DensityUtils.getScreenWidth(App.getContext()) / 360;
		}
		mRecyclerView.setLayoutParams(para);
	}

	/**
	 * 接收活动返回的数据，也就是收货地址信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Only RESULT_OK is handled; the picked address then replaces the text and coordinates
		// used by the distance check and by submit, without a fee recompute.
		switch (responseCode) {
		case RESULT_OK:
			Bundle b = data.getExtras();
			String address = b.getString("address");
			latitude = b.getString("latitude");
			longitude = b.getString("longitude");
			mDeliveryAddress.setText(address);
			break;
		}
	}

	public void submitconditions() {
		// Delivery needs a non-blank address, and latitude and longitude must hold numeric strings
		// for the parse below.
		if (mDeliveryAddress != null
				&& !mDeliveryAddress.getText().toString().trim().equals("")) {
			LatLng shopLatLng = new LatLng(shop.getLatitude(),
					shop.getLongitude());
			LatLng addressLatLng = new LatLng(Double.parseDouble(latitude),
					Double.parseDouble(longitude));

			// An address more than 3 km from the shop is refused with a dialog, and nothing is
			// sent.
			if (CommonUtil.isPass3Km(shopLatLng, addressLatLng)) {

				CommonDialog
						.showRadioCommonDialog(NewOrderSureActivity.this, "下单提示",
								"抱歉，送货距离超过3000米，选个楼下的店，送货等待时间更短！");
				return;
			}

			// A scheduled time is required unless one-hour mode is on.
			if (isSelfTake == false && !isWithinAnHour
					&& CommonUtil.isEmpty(submitDeliveryTime)) {
				CommonDialog.showRadioCommonDialog(
						NewOrderSureActivity.this, "下单提示", "请选择送货时间");
				return;
			}
			// A slot whose start has already passed, e.g. 10:00 chosen and submitted at 10:05, is
			// refused; a start that cannot be parsed is only logged and the order goes ahead.
			if (!isWithinAnHour) {// 非一小时内送达需要确认配送时间大于当前时间
				String deliveryStartTime = submitDeliveryTime.split("\\|")[0];
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					if (new Date().getTime() > sdf.parse(deliveryStartTime)
							.getTime()) {
						CommonDialog.showRadioCommonDialog(
								NewOrderSureActivity.this, "下单提示", "您选择的送货时间已过期");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// In one-hour mode, a false result from CommonUtil.isTimeRange on the intersected
				// send and work hours refuses the order.
				if (!CommonUtil.isTimeRange(CommonUtil.timeIntersection(
						AppConfig.getAllowSendHours(),
						shop.getWorkTime()))) {
					CommonDialog.showRadioCommonDialog(
							NewOrderSureActivity.this, "下单提示", "您选择的送货时间已过期");
					return;
				}
			}
			// The button is disabled before the request so repeated taps cannot start a second
			// submit.
			mOrderSure.setClickable(false);
			executeHttpRequest(2);
		} else {

			CommonDialog.showRadioCommonDialog(NewOrderSureActivity.this,
					"下单提示", "抱歉，您的送货地址为空！");

		}
	}

	/**
	 * 重新根据取货方式呈现界面样式
	 */
	private void choiceDeliverWay() {

		// Delivery shows the time and address rows and highlights option 1 in orange; self pickup
		// hides both rows and highlights option 2.
		if (!isSelfTake) {// 默认配送样式
			mDeliveryTimeLayout.setVisibility(View.VISIBLE);
			deliverWayIcon1.setImageResource(R.drawable.shop_self_take);
			deliverWay1.setTextColor(Color.parseColor("#FFA136"));
			deliverWayIcon2.setImageResource(R.drawable.shop_self_take_2);
			deliverWay2.setTextColor(Color.parseColor("#7B7B7B"));
			mdeliveryAddressLayout.setVisibility(View.VISIBLE);
		} else {// 选择自提样式
			mDeliveryTimeLayout.setVisibility(View.GONE);
			deliverWayIcon1.setImageResource(R.drawable.shop_self_take_2);
			deliverWay1.setTextColor(Color.parseColor("#7B7B7B"));
			deliverWayIcon2.setImageResource(R.drawable.shop_self_take);
			deliverWay2.setTextColor(Color.parseColor("#FFA136"));
			mdeliveryAddressLayout.setVisibility(View.GONE);
		}
	}

	public void onRefresh() {
		// 明细
		mGoodsPrice.setText(feeInfo.getGoodsPrice() + "元");
		mSendCharge.setText(feeInfo.getSendCharge() + "元");
		mCouponPrice.setText("-" + CommonUtil.formatPrice(feeInfo.getCouponPrice()) + "元");
		mActivityPrice.setText("-" + CommonUtil.formatPrice(feeInfo.getDiscount()) + "元");
		mTotalPrice.setText("应付金额 " + feeInfo.getTotalPrice() + "元");
		
		mGoodsNum.setText("共" + goodsNum + "件");
		mCartGoodsNum.setText(goodsNum + "");

		// 自提且 canusecoupon 为 "1" 时不显示优惠券
		if (isSelfTake && canusecoupon.equals("1")) {
			mCouponLayout.setVisibility(View.GONE);
			mCouponDivider.setVisibility(View.GONE);
		} else {
			mCouponLayout.setVisibility(View.VISIBLE);
			mCouponDivider.setVisibility(View.VISIBLE);
		}

		// A chosen coupon shows its name; otherwise the row shows the coupon count, with a grey
		// prompt only when coupons exist.
		if (useCoupon != null) {
			mCouponName.setText(useCoupon.getCouponName());
			mCouponName.setTextColor(Color.parseColor("#2D2D2D"));
		} else if (couponList.size() == 0) {
			mCouponNum.setText("0" + "张");
			mCouponName.setText("没有优惠劵可用");
			mCouponName.setTextColor(Color.parseColor("#2D2D2D"));
		} else {
			mCouponNum.setText(couponList.size() + "张");
			mCouponName.setText("请选择优惠劵");
			mCouponName.setTextColor(Color.parseColor("#7B7B7B"));
		}
	}

	public void showCart() {
		CommonUtil.backgroundAlpha(this, 0.5F);
		// The first call builds the popup from the shop id and lists; later calls re-initialise it
		// from the cart and show it again at the bottom.
		if (newCartPopupWindow == null) {
			newCartPopupWindow = new NewCartPopupWindow(this,
					mGoodsCartLayout, shop.getShopId(), lists);
			newCartPopupWindow.setOnDismissListener(onDismissListener);
		} else {
			newCartPopupWindow.initCart();
			newCartPopupWindow.showAtLocation(mDeliveryTimeLayout,
					Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * Shared by all four popups to undo the 0.5 dimming when any of them closes.
	 */
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			CommonUtil.backgroundAlpha(NewOrderSureActivity.this, 1f);
		}
	};

	/**
	 * 事件监听购物车里面的数据是否有变化，并作出处理
	 */
	@OnEvent(name = "event_modify_cart", onBefore = true, ui = true)
	public void onModifyCartEvent(Map<String, Integer> numMap) {
		// Passes the new quantity map and city config to the global cart, keeps the total it
		// returns, then asks the server for new fees.
		goodsNum = GlobalCart.setGoodsNum(shop.getShopId(), numMap,
				AppConfig.getCityConfig());
		executeHttpRequest(4);
	}

	@OnEvent(name = "event_payway_choice", onBefore = true, ui = true)
	public void onPayWayEvent(int payway) {

		mPayway.setTextColor(Color.parseColor("#2D2D2D"));
		// Any value other than 2 or 3 falls back to cash, type "1"; type "2" is stored here but
		// refused when the order is placed.
		if (payway == 2) {
			chargeType = "2";
			mPayway.setText("微信付款");
		} else if (payway == 3) {
			chargeType = "3";
			mPayway.setText("支付宝付款");
		} else {
			mPayway.setText("货到现金付款");
			chargeType = "1";
		}

	}

	/**
	 * 事件执行选择优惠券的事件
	 */
	@OnEvent(name = "event_choice_coupon", onBefore = true, ui = true)
	public void onChoiceCouponEvent(String result, Coupon coupon) {
		// The result argument is not read; the chosen coupon goes into a fresh confirm request,
		// whose reply may clear it again.
		useCoupon = coupon;
		executeHttpRequest(4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Events are bound while the page is resumed; cart, pay way and coupon events sent while
		// it was paused are delivered here when it resumes.
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the binding made in onResume, so each bind is paired with an unbind across every
		// pause and resume.
		EventInjectUtil.unInject(this);
	}
}
