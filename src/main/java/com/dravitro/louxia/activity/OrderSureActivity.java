/*
 * Shows the order-confirmation screen for one shop's cart, lets the user choose between delivery
 * and self-pickup, and submits the order. executeView reads the "feeInfo" and "shop" extras and
 * fills the goods list from GlobalCart. It also sets a default delivery slot and starts two
 * asynchronous queries, one for coupons and one for the common address. Clicks, the address-picker
 * result, setTime and the "event_choice_coupon" bus event update the shared fields: delivery mode,
 * coupon, coordinates and delivery time. When the user confirms, self-pickup submits at once,
 * while delivery must first pass submitconditions. A successful order opens the finish or success
 * screen, empties the shop's cart, fires "event_refresh_order" and closes this screen.
 */
package com.dravitro.louxia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dravitro.louxia.App;
import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Coupon;
import com.dravitro.louxia.bean.FeeInfo;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.ErrorResult;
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
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.popupwindow.CouponPopupWindow;
import com.dravitro.louxia.popupwindow.DateTimePopupWindow;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.NoScrollListView;
import com.dravitro.louxia.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSureActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; executeView overwrites it from the intent, and
	 * the cart lookups, distance check, order message and cart removal all read it.
	 */
	private static Shop shop;
	/**
	 * Static and shared across instances; getGoodsInfoFromCart clears and refills it only when the
	 * shop has a cart, otherwise it keeps whatever an earlier instance left in it.
	 */
	private static List<Goods> lists = new ArrayList<Goods>();
	// address
	@InjectView(id = R.id.order_sure_address)
	private TextView addressView;
	// phone
	@InjectView(id = R.id.order_sure_phone)
	private TextView phone;
	// send time
	@InjectView(id = R.id.order_sure_time)
	private TextView timeView;
	// self take layout
	@InjectView(id = R.id.self_take_hide_layout)
	private LinearLayout hideView;
	// fee info layout
	@InjectView(id = R.id.order_fee_info_layout)
	private LinearLayout feeLayout;
	// fee info switch layout
	@InjectView(id = R.id.order_fee_switch_layout, click = "executeClickListener")
	private RelativeLayout feeSwitch;
	// fee info switch icon
	@InjectView(id = R.id.order_fee_switch_icon)
	private ImageView feeSwitchIcon;
	// consignee info layout
	@InjectView(id = R.id.order_consignee_info_layout)
	private LinearLayout consigneeLayout;
	// consignee info switch layout
	@InjectView(id = R.id.order_consignee_switch_layout, click = "executeClickListener")
	private RelativeLayout consigneeSwitch;
	// consignee info switch icon
	@InjectView(id = R.id.order_consignee_switch_icon)
	private ImageView consigneeSwitchIcon;
	// goods info switch layout
	@InjectView(id = R.id.order_goods_switch_layout, click = "executeClickListener")
	private RelativeLayout goodsSwitch;
	// goods info switch icon
	@InjectView(id = R.id.order_goods_switch_icon)
	private ImageView goodsSwitchIcon;
	// scroll view
	@InjectView(id = R.id.order_sure_scroll)
	private ScrollView scrollView;
	// total price
	@InjectView(id = R.id.order_details_total_price)
	private TextView totalPriceView;
	// goods total price
	@InjectView(id = R.id.order_detail_goods_price)
	private TextView goodsPriceView;
	// send charge
	@InjectView(id = R.id.order_detail_delivery_fee)
	private TextView sendPriceView;
	// first buy info
	@InjectView(id = R.id.order_detail_first_buy)
	private TextView firstBuyView;
	// first buy layout
	@InjectView(id = R.id.order_detail_first_buy_layout)
	private RelativeLayout firstBuyLayout;
	/**
	 * Tapping it opens the coupon popup; the coupon query hides it when the user has no coupons,
	 * and self-pickup mode hides it too.
	 */
	@InjectView(id = R.id.order_detail_preferential_layout, click = "executeClickListener")
	private RelativeLayout preferentialLayout;
	@InjectView(id = R.id.order_detail_preferential)
	private TextView preferentialView;
	@InjectView(id = R.id.order_detail_delivery_fee_layout)
	private RelativeLayout sendChargeLayout;
	// goods list
	@InjectView(id = R.id.order_sure_info_list)
	private NoScrollListView mListView;
	// order description
	@InjectView(id = R.id.order_sure_note)
	private EditText orderNote;
	/**
	 * Shows the summed quantity of all cart goods, not the number of distinct goods.
	 */
	@InjectView(id = R.id.goods_cart_type_num)
	private TextView goodsTypeNumView;

	/**
	 * Each tap builds a new DateTimePopupWindow anchored on this layout.
	 */
	@InjectView(id = R.id.order_sure_delivery_time_layout, click = "executeClickListener")
	private RelativeLayout deliveryTimeLayout;
	// total price
	@InjectView(id = R.id.goods_cart_fee_info)
	public TextView totailPriceView;
	/**
	 * Hidden in executeView, because this screen reuses the cart bar only for the total and the
	 * confirm button.
	 */
	@InjectView(id = R.id.goods_cart_up)
	private ImageView cartOpenView;
	// sure order
	@InjectView(id = R.id.goods_cart_sure_order, click = "executeClickListener")
	private TextView cartSure;
	/**
	 * Option 1 is delivery and option 2 is self-pickup; choiceDeliverWay sets the active colour on
	 * one option and grey on the other.
	 */
	@InjectView(id = R.id.delivery_way_text_1)
	private TextView deliverWay1;
	@InjectView(id = R.id.delivery_way_icon_1)
	private ImageView deliverWayIcon1;
	@InjectView(id = R.id.delivery_way_text_2)
	private TextView deliverWay2;
	@InjectView(id = R.id.delivery_way_icon_2)
	private ImageView deliverWayIcon2;
	@InjectView(id = R.id.delivery_way_layout_1, click = "executeClickListener")
	private LinearLayout deliveryLayout1;
	@InjectView(id = R.id.delivery_way_layout_2, click = "executeClickListener")
	private LinearLayout deliveryLayout2;
	// list adapter
	public static QuickAdapter<Goods> adapter;

	// choice address layout
	@InjectView(id = R.id.order_sure_address_layout, click = "executeClickListener")
	private RelativeLayout addressLayout;
	/**
	 * Used only to fire "event_refresh_order" after an order succeeds.
	 */
	@Inject
	private EventBus bus;
	// delivery or self take flag
	private boolean isSelfTake = false;
	/**
	 * Parcelable from the launching intent; it supplies the goods price, send charge, discount and
	 * total for every displayed total.
	 */
	private FeeInfo feeInfo;
	/**
	 * Total from feeInfo parsed to a double; it is shown in delivery mode when no coupon is
	 * selected.
	 */
	private double totalPrice;
	/**
	 * Coordinates as strings; they are set by the address query (common address) or by the address
	 * picker result, and submitconditions parses them for the distance check.
	 */
	private String longitude;
	private String latitude;
	//订单提交配送的时间
	public String deliveryHour = "";
	/**
	 * Slot in the form "start|end" with full dates; it is sent UTF-encoded as plandeliverytime for
	 * delivery orders only.
	 */
	public String submitDeliverTime = "";

	/**
	 * Filled once by the coupon query; while it is empty, tapping the coupon row only shows a
	 * toast.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	/**
	 * Created lazily on the first coupon tap and reused afterwards.
	 */
	private CouponPopupWindow couponPopupWindow;
	/**
	 * Coupon chosen through the bus event; null means no coupon, and it is sent only with delivery
	 * orders.
	 */
	private Coupon coupon = null;

	@Override
	public void executeView() {
		// Views must be injected before any field below is used, so this pair comes first.
		setContentView(R.layout.activity_order_sure);
		InjectUtil.inject(this);
		
		super.onClickReturn();
		setTabTitle("订单确认");
		// 隐藏购物车view
		cartOpenView.setVisibility(View.GONE);
		cartSure.setText("确认订单");
		// 设置默认电话
		phone.setText(GlobalData.getLoginName());
		// The intent must carry both "feeInfo" and "shop", because both are dereferenced without a
		// null check.
		feeInfo = getIntent().getParcelableExtra("feeInfo");
		totalPrice = Double.parseDouble(feeInfo.getTotalPrice().toString());
		shop = getIntent().getParcelableExtra("shop");
		// Pipe-separated model ids of sold-out goods, for example "12|15"; each id found in the
		// shop cart adds that Goods' string form plus a space, the last space is removed, and the
		// notice dialog is shown.
		String lackmodelid=getIntent().getStringExtra("lackmodelid");
		if(lackmodelid!=null&&!lackmodelid.equals("")){
			Map<String, Goods> cartGoods = GlobalCart.getShopCart(shop.getShopId());
			String[] lackmodelids=lackmodelid.split("\\|");
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<lackmodelids.length;i++){
				if(cartGoods.get(lackmodelids[i]) !=null){
					sb.append(cartGoods.get(lackmodelids[i])+" ");
				}
			}
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
			}
			 CommonDialog.showRadioCommonDialog(OrderSureActivity.this, "下单提示", "抱歉，您购买的“"+sb.toString()+"“商品因为热卖，已经销售一空");
		}
		goodsPriceView.setText(feeInfo.getGoodsPrice() + "元");
		sendPriceView.setText(feeInfo.getSendCharge() + "元");
		// The first-order discount row appears only for a positive discount; otherwise the whole
		// row is hidden.
		if (feeInfo.getDiscount() > 0) {
			// 设置首单优惠
			firstBuyView.setText("首单优惠" + feeInfo.getDiscount() + "元");
		} else {
			firstBuyLayout.setVisibility(View.GONE);
		}
		totalPriceView.setText("总计：" + feeInfo.getTotalPrice() + "元");
		totailPriceView.setText("应付金额 " + feeInfo.getTotalPrice() + "元");
		// The default icon is used only when the item is finished and has an empty logo; every
		// other item loads its logo from the network.
		adapter = new QuickAdapter<Goods>(this,
				R.layout.include_order_sure_goods_list_item, false) {
			@Override
			protected void convert(BaseAdapterHelper helper, Goods item) {
				// 如果后台传递的商品图片为空，使用默认图标
				if (item.isFinish() && CommonUtil.isEmpty(item.getGoodsLogo()))
					helper.setImageResource(R.id.order_sure_goods_image,
							R.drawable.goods_default_icon);
				else {
					helper.setImageNet(R.id.order_sure_goods_image,
							item.getGoodsLogo());
				}
				helper.setText(R.id.order_sure_goods_name, item.getName());
				helper.setText(R.id.order_sure_goods_price,
						new StringBuilder(String.valueOf(item.getPrice()))
								.append("元").toString());
				helper.setText(R.id.order_sure_goods_num,
						"数量：" + item.getNum());
			}
		};
		// Seeds the adapter with the static list; getGoodsInfoFromCart below replaces that content
		// when the shop has a cart.
		adapter.addAll(lists);
		mListView.setAdapter(adapter);
		// 将商品信息关闭
		mListView.setVisibility(View.GONE);
		goodsSwitchIcon.setImageResource(R.drawable.op_hidebtn);

		// 默认当前时间后30分钟或1小时
		defaultDeliveryTime();
		
		// Must run after the adapter exists, because it calls adapter.clearAll.
		getGoodsInfoFromCart();

		// 获取优惠券和常用地址
		executeHttpRequest(3);
		executeHttpRequest(1);
	}

	@Override
	public void executeClickListener(View v) {
		switch (v.getId()) {
		case R.id.order_fee_switch_layout:
			// 点击切换基本信息
			viewVisibleSwitch(feeLayout, feeSwitchIcon);
			break;
		// The screen is dimmed to 0.5 first, and the dismiss listener restores full opacity; the
		// first tap only constructs the popup, while later taps show the same instance in the
		// centre.
		case R.id.order_detail_preferential_layout:// for 点击优惠券
			if (couponList.size() == 0) {
				ToastUtil.showToast(App.getContext(), "您没有优惠劵可用");
				return;
			}
			// 手机屏幕变暗
			CommonUtil.backgroundAlpha(OrderSureActivity.this, 0.5f);
			if (couponPopupWindow == null) {
				couponPopupWindow = new CouponPopupWindow(
						OrderSureActivity.this, preferentialLayout, couponList);
				couponPopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								CommonUtil.backgroundAlpha(
										OrderSureActivity.this, 1);

							}
						});
			} else {
				couponPopupWindow.showAtLocation(preferentialLayout,
						Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.order_consignee_switch_layout:
			// 点击切换收货人信息
			viewVisibleSwitch(consigneeLayout, consigneeSwitchIcon);
			break;
		// Each delivery option acts only when switching from the other mode, so a repeated tap on
		// the current mode changes nothing.
		case R.id.delivery_way_layout_1:
			if (isSelfTake) {
				// 点击配送选项
				isSelfTake = !isSelfTake;
				choiceDeliverWay();
			}
			break;
		case R.id.delivery_way_layout_2:
			if (!isSelfTake) {
				// 点击自取
				isSelfTake = !isSelfTake;
				choiceDeliverWay();
			}
			break;
		// 切换商品信息
		case R.id.order_goods_switch_layout:
			viewVisibleSwitch(mListView, goodsSwitchIcon);
			break;
		case R.id.order_sure_delivery_time_layout:
			new DateTimePopupWindow(this, deliveryTimeLayout);
			break;

		// 选择地址
		case R.id.order_sure_address_layout:
			// Request code 1; onActivityResult ignores the code and handles any RESULT_OK.
			Intent intent = new Intent(OrderSureActivity.this,
					GoodsAddressActivity.class);
			// 是否选择地址
			intent.putExtra("choiceAddress", true);
			startActivityForResult(intent, 1);
			break;

		case R.id.goods_cart_sure_order:// 提交订单
			// Disabled to stop a second submission; it is re-enabled on each failed check in
			// submitconditions and in both callbacks of the submit request.
			cartSure.setClickable(false);
			if(isSelfTake){
				executeHttpRequest(2);
			}else{
				submitconditions();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void executeOtherListener() {
		TextFocusListener.setOnFocusChangeListener(orderNote);
	}

	/**
	 * Action 1 loads the common address, 2 submits the order and 3 loads the coupons.
	 */
	@Override
	public void executeHttpRequest(int actionId) {
		RequestUrl url = null;
		switch (actionId) {
		case 1:// 查询收货地址
			url = new RequestUrl().url(RequestUrl.SERVERURL, "queryaddress")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName());
			HttpUtil.getRequest(url, new JSONCallback() {
				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					// Only the first entry whose iscommonuse is "2" is used; its address is
					// UTF-decoded and its coordinates are stored for the distance check.
					JSONArray addressArray = jsonObj.getJSONArray("addresslist");
					if (addressArray == null || addressArray.length() == 0)
						return;
					for (int i = 0; i < addressArray.length(); i++) {
						JSONObject obj = addressArray.getJSONObject(i);
						if (obj.getString("iscommonuse").equals("2")) {
							addressView.setText(CommonUtil.utfDecode(obj
									.getString("address")));
							latitude = obj.getString("latitude");
							longitude = obj.getString("longitude");
							break;
						}
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
				}
			});
			break;
		case 2:// 提交订单
			// Builds "modelId*num|..." from the adapter's goods; for model 101 ×2 and 205 ×1 the
			// loop gives "101*2|205*1|", and the trailing pipe is then removed.
			StringBuilder goodsexpress = new StringBuilder();
			List<Goods> orderList = adapter.getList();
			for (Goods goods : orderList) {
				goodsexpress.append(new StringBuilder(String.valueOf(goods
						.getModelId()))
						.append("*")
						.append(goods.getNum()).append("|").toString());
			}
			// 删除末尾的|
			goodsexpress.deleteCharAt(goodsexpress.length() - 1);
			// Both phoneno and addressee carry the login name.
			url = new RequestUrl().url(RequestUrl.SERVERURL, "submit")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName())
					.add("goodsexpress", goodsexpress.toString())
					.add("phoneno", GlobalData.getLoginName())
					.add("addressee", GlobalData.getLoginName());
			// Self-pickup sends flag 1 with type 2 and no address, time, note or coupon; delivery
			// sends flag 2 with type 1 plus these fields.
			if (isSelfTake) {
				url.add("plandeliveryflag", "1").add("deliverytype", "2");
			} else {
				url.add("plandeliveryflag", "2").add("deliverytype", "1")
						.add("address", CommonUtil.utfEncode(addressView.getText().toString()))
						.add("plandeliverytime", CommonUtil.utfEncode(submitDeliverTime))
						.add("receivelongitude", longitude)
						.add("receivelatitude", latitude);
				if (orderNote != null
						&& !orderNote.getText().toString().trim().equals("")) {
					// 订单描述
					url.add("message", CommonUtil.utfEncode(new StringBuilder(
							String.valueOf(shop.getShopId()))
							.append("=")
							.append(orderNote.getText().toString().trim())
							.toString()));
				}
				// 优惠券
				if(coupon!=null){
					url.add("usercouponid", coupon.getUserCouponId());
				}
			}
			/**
			 * 下单接口：
			 * 返回1代表下单成功；201或202需要重新登录
			 * 
			 * 下单成功后，自取跳转到取货界面 <br>
			 * 1. 如果是配送，跳转到订单成功界面 <br>
			 * 
			 */
			HttpUtil.getRequest(OrderSureActivity.this, url, new RequestManager.RequestListener() {

				@Override
				public void onSuccess(String response, String url, int actionId) {
					// The loading indicator and the button are reset before parsing, so they
					// recover even when parsing throws.
					LoadingUtil.dismiss();
					cartSure.setClickable(true);
					try {
						JSONObject jsonObj = new JSONObject(response);
						String result = jsonObj.getString("code");
						if (result.equals("1")) {
							Log.e("louxia", response.toString());
							// Only the first order in orderInfoList is read.
							JSONArray orderInfoList = jsonObj
									.getJSONArray("orderInfoList");
							JSONObject orderInfoObj = orderInfoList
									.getJSONObject(0);
							String orderId = orderInfoObj.getString("orderid");
							if (isSelfTake) {
								// 请去取货
								Intent intent = new Intent(
										OrderSureActivity.this,
										OrderFinishActivity.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("takeGoodsCode", orderInfoObj.getString("pickupgoodscode"));
								// 支付金额(不含配送费)
								intent.putExtra("orderPrice", new StringBuilder(
										String.valueOf(CommonUtil.minusPrice(feeInfo
												.getTotalPrice(), feeInfo.getSendCharge()))).toString());
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										OrderSureActivity.this,
										OrderSuccessActivity.class);
								intent.putExtra("orderId", orderId);
								// 预计送达时间
								intent.putExtra("deliveryTime",
										timeView.getText().toString());
								startActivity(intent);
							}
							// 下单成功后，移除购物车中商品
							GlobalCart.removeShopCartAll(shop.getShopId());
							bus.fireEvent("event_refresh_order", "刷新订单");
							// 关闭当前activity
							finish();
							ToastUtil.showToast(getApplicationContext(),
									"下单成功");
						} else {
							// 请重先登陆
							if (result.equals("202")
									|| result.equals("201")) {
								CommonDialog.showLoginDialog(
										OrderSureActivity.this,
										null);
							} else {
								String lackmodelid=jsonObj
										.optString("lackmodelid");
								if(lackmodelid!=null&&!lackmodelid.equals("")){
									Map<String, Goods> cartGoods = GlobalCart.getShopCart(shop.getShopId());
									String[] lackmodelids=lackmodelid.split("\\|");
									StringBuilder sb=new StringBuilder();
									for(int i=0;i<lackmodelids.length;i++){
										if(cartGoods.get(lackmodelids[i]) !=null){
											sb.append(cartGoods.get(lackmodelids[i])+" ");
										}
									}
									if(sb.length()>0){
										sb.deleteCharAt(sb.length()-1);
									}
									 CommonDialog.showRadioCommonDialog(OrderSureActivity.this, "下单提示", "抱歉，您购买的“"+sb.toString()+"“商品因为热卖，已经销售一空");
									 // A sold-out response shows only the dialog and skips the
									 // error toast below.
									 return;
								}
								// The code table is filled here: nothing else fills it.
								ErrorResult.init();
								ToastUtil.showToast(getApplicationContext(),
										ErrorResult.getErrorCode(result));
							}
						}
					} catch (JSONException e) {
						// A malformed response is only logged, and the button has already been
						// re-enabled.
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String errorMsg, String url, int actionId) {
					LoadingUtil.dismiss();
					cartSure.setClickable(true);
				}
			});
			break;
		case 3:// 查询优惠券
			// Status "1" is the filter sent for the coupon list.
			url = new RequestUrl().url(RequestUrl.SERVERURL, "querycoupon")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName())
					.add("status", "1");
			HttpUtil.getRequest(url, new JSONCallback() {

				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					JSONArray couponArray = jsonObj.getJSONArray("couponlist");
					if (couponArray == null || couponArray.length() == 0) {
						preferentialLayout.setVisibility(View.GONE);
						return;
					}
					preferentialLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < couponArray.length(); i++) {
						JSONObject couponObj = couponArray.getJSONObject(i);
						// Coupons are appended rather than replacing the list, which relies on
						// this query running only once, from executeView.
						couponList.add(JSONParseHelper
								.parseCouponJson(couponObj));
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Only RESULT_OK is handled; the picked address is shown as returned, without the UTF
		// decoding used for server addresses.
		switch (responseCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			String address = bundle.getString("address");
			latitude = bundle.getString("latitude");
			longitude = bundle.getString("longitude");
			addressView.setText(address);
			break;
		default:
			break;
		}
	}

	/**
	 * Updates all three slot fields together: deliveryHour for the range checks, showTime for the
	 * display and success screen, and submitTime for the request.
	 */
	public void setTime(String showTime,String submitTime,String hourTime) {
		deliveryHour = hourTime;
		timeView.setText(showTime);
		submitDeliverTime = submitTime;
	}

	/**
	 * 从购物车中获取信息
	 */
	private void getGoodsInfoFromCart() {
		// If the shop has no cart, the list, adapter and count view are left unchanged.
		if(GlobalCart.getShopCart(shop.getShopId())!=null){
			Map<String, Goods> map = GlobalCart.getShopCart(shop.getShopId());
			Iterator<String> it = map.keySet().iterator();
			lists.clear();
			adapter.clearAll();
			int goodsNum = 0;
			while (it.hasNext()) {
				Goods goods = map.get(it.next());
				lists.add(goods);
				// Sums quantities, so goods with quantities 2 and 3 show "5"; the goods appear in
				// the map's key iteration order.
				goodsNum += goods.getNum();
			}
			adapter.addAll(lists);
			// 显示购物车页面数量
			goodsTypeNumView.setVisibility(View.VISIBLE);
			goodsTypeNumView.setText(new StringBuilder(String.valueOf(goodsNum))
					.toString());
		}
	}

	// ///////////////////////////////////辅助方法禁区/////////////////////////////////////////

	/**
	 * 条件提交
	 */
	public void submitconditions() {
		// The checks run in this order: non-empty address, distance, allowed send hours, then shop
		// work time; only when all pass is the order submitted.
		if(addressView != null&&!addressView.getText().toString().trim().equals("")){
			// A true result from isPass3Km rejects the order; the shop position is compared with
			// the stored delivery coordinates.
			if(CommonUtil.isPass3Km(new LatLng(shop.getLatitude(), shop.getLongitude()), new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude)))){
				// 不通过
				CommonDialog.showRadioCommonDialog(OrderSureActivity.this, "下单提示", "抱歉，送货距离超过3000米，选个楼下的店，送货等待时间更短！");
				cartSure.setClickable(true);
				return;
			}else {
				Log.e("louxia", new StringBuilder(String.valueOf(deliveryHour)).append("---------").
						append(AppConfig.getAllowSendHours()).toString());
				// Only the slot's start hour is tested, at ":00"; a slot starting "14" is checked
				// as "14:00" against AppConfig's allowed hours.
				if (!CommonUtil.isTimeRange(new StringBuilder(String.valueOf(
						deliveryHour)).append(":00").toString(), AppConfig.getAllowSendHours())) {
					//提示配送时间
					CommonDialog.showRadioCommonDialog(OrderSureActivity.this, "下单提示", "抱歉，您选择的时间不在送货时间范围内，请换个时间吧！");
					cartSure.setClickable(true);
					return;
				}else if(!CommonUtil.isTimeRange(new StringBuilder(String.valueOf(
						deliveryHour)).append(":00").toString(), shop.getWorkTime())){
					//提示店铺营业时间
					CommonDialog.showRadioCommonDialog(OrderSureActivity.this, "下单提示", "抱歉，店铺老板正在休息，请在开门后再来选购吧！");
					cartSure.setClickable(true);
					return;
				}else{
					executeHttpRequest(2);
				}
			}
		}else{
			CommonDialog.showRadioCommonDialog(OrderSureActivity.this, "下单提示", "抱歉，您的送货地址为空！");
			cartSure.setClickable(true);
		}		
		
	}
	
	/**
	 * 将信息显示/影藏
	 */
	private void viewVisibleSwitch(View v, ImageView image) {
		// Only VISIBLE counts as shown, so an INVISIBLE view is made VISIBLE; the icon is
		// op_hidebtn when collapsed and op_showbtn when expanded.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.GONE);
			image.setImageResource(R.drawable.op_hidebtn);
		} else {
			v.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.op_showbtn);
		}
	}

	/**
	 * 配送方式变化
	 */
	private void choiceDeliverWay() {
		// Delivery shows the address section, send charge and coupon row; self-pickup hides all
		// three, and the screen scrolls back to the top in both cases.
		if (!isSelfTake) {
			// 配送
			deliverWayIcon1.setImageResource(R.drawable.shop_self_take);
			deliverWay1.setTextColor(Color.parseColor("#FFA136"));
			deliverWayIcon2.setImageResource(R.drawable.shop_self_take_2);
			deliverWay2.setTextColor(Color.parseColor("#7B7B7B"));
			hideView.setVisibility(View.VISIBLE);
			sendChargeLayout.setVisibility(View.VISIBLE);
			// 优惠劵
			preferentialLayout.setVisibility(View.VISIBLE);
			// 设置总计
			// 如果使用了优惠券
			if(coupon!=null){
				// With a coupon, the total is recomputed from the goods price, send charge and
				// coupon price instead of using the precomputed total.
				totalPriceView.setText("总计："+ CommonUtil.calculateTotalPrice(feeInfo.getGoodsPrice(), feeInfo.getSendCharge(), coupon.getPrice()) + "元");
				totailPriceView.setText("应付金额 " + CommonUtil.calculateTotalPrice(feeInfo.getGoodsPrice(), feeInfo.getSendCharge(), coupon.getPrice()) + "元");
			}else{
				
				totalPriceView.setText("总计：" + totalPrice + "元");
				totailPriceView.setText("应付金额 " + totalPrice + "元");
			}
			
		} else {
			// 自取
			deliverWayIcon1.setImageResource(R.drawable.shop_self_take_2);
			deliverWay1.setTextColor(Color.parseColor("#7B7B7B"));
			deliverWayIcon2.setImageResource(R.drawable.shop_self_take);
			deliverWay2.setTextColor(Color.parseColor("#FFA136"));
			hideView.setVisibility(View.GONE);
			sendChargeLayout.setVisibility(View.GONE);
			preferentialLayout.setVisibility(View.GONE);
			// 设置总价
			totalPriceView.setText("总计："
					+ CommonUtil.minusPrice(feeInfo.getTotalPrice(),
							feeInfo.getSendCharge()) + "元");
			totailPriceView.setText("应付金额 "
					+ CommonUtil.minusPrice(feeInfo.getTotalPrice(),
							feeInfo.getSendCharge()) + "元");
		}
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 是的最新的时间范围
	 */
	@SuppressLint("SimpleDateFormat")
	private void defaultDeliveryTime(){
		Calendar mDate = Calendar.getInstance();
        int mHour = mDate.get(Calendar.HOUR_OF_DAY);
        
        int mMinute = mDate.get(Calendar.MINUTE);
        int hourEnd = mHour;
        String dayTime = "今天";
        String minutestart,minuteend;
        // Minutes 1–30 pick the half hour ending this hour, so 14:10 gives "14:30 ~ 14:59"; minute
        // 0 or 31–59 moves to the next hour, so 14:00 and 14:45 both give "15:00 ~ 15:30".
        if(mMinute<=30&&mMinute>0){
        	minutestart = "30";
        	minuteend = "59";
        }else {
        	minutestart = "00";
        	minuteend = "30";
        	hourEnd+=1;
		}
        //过夜的情况
        if(hourEnd==24){
        	hourEnd=0;
        	dayTime = "明天";
        	mDate.add(Calendar.DAY_OF_MONTH, 1);
        }
		String hourend = new StringBuilder(String.valueOf(hourEnd)).toString();
		// Hours below 10 get a leading zero, so 9 becomes "09"; hours 10 and above keep their
		// text.
		if(hourEnd>9){
			hourend = new StringBuilder(String.valueOf(hourend)).toString();
		}else{
			hourend = new StringBuilder("0").append(hourend).toString();;
		}
		String time = new StringBuilder(String.valueOf(dayTime)).append("\t\t\t")
				.append(hourend).append(":").append(minutestart).append(" ~ ")
				.append(hourend).append(":").append(minuteend).toString();
		timeView.setText(time);
	    
	    // Formats the date after any day rollover, so a slot after midnight carries tomorrow's
	    // date.
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    String startTime = format.format(mDate.getTime());
	    // The slot's start and end fall on the same day, tomorrow for a slot that rolls past
	    // midnight, so both parts take the slot's date.
	    String endTime = startTime;
	    // Submitted as "yyyy-MM-dd HH:mm:00|yyyy-MM-dd HH:mm:00", for example
	    // "…14:30:00|…14:59:00".
	    submitDeliverTime = new StringBuilder(String.valueOf(startTime)).append(" ").append(hourend)
	    					.append(":").append(minutestart).append(":00").append("|").append(endTime)
	    					.append(" ").append(hourend).append(":").append(minuteend).append(":00").toString();
	    // Stores the padded start hour that submitconditions later checks.
	    deliveryHour = hourend;
	    
	}
	
	// /////////////////////////////////刷新界面//////////////////////////////////////////

	@OnEvent(name = "event_choice_coupon", onBefore = true, ui = true)
	public void onChoiceCouponEvent(String msg, Coupon coupon) {
		// A null coupon clears the label; otherwise the label shows a minus sign, the price passed
		// through CommonUtil.subZeroAndDot and "元", and choiceDeliverWay then recomputes the
		// totals for the current mode.
		this.coupon = coupon;
		preferentialView.setText(coupon == null ? "" : "-"+CommonUtil.subZeroAndDot(new StringBuilder(String.valueOf(coupon.getPrice())).toString())+"元");
		choiceDeliverWay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bus handlers are registered only while the screen is resumed, so coupon events that
		// arrive while it is paused are not delivered here.
		EventInjectUtil.inject(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the handlers that onResume registered, keeping the two calls paired.
		EventInjectUtil.unInject(this);
	}
}
