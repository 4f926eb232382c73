/*
 * Shows one shop's goods screen: it reads the shop from the launching intent, shows the shop
 * notice when there is one, and hosts the goods type list fragment. The cart footer (price text,
 * item count badge, confirm button) is rebuilt by the static operatorCart from GlobalCart's map
 * for the current shop, using static fields that hold the views of the most recently created
 * instance. Tapping the footer opens a dimming CartPopupWindow. Confirming sends the cart as a
 * goods expression to the "confirm" request, and confirmListener passes the parsed fee, coupons
 * and order id on to NewOrderSureActivity. onRestart rebuilds the footer and refreshes the goods
 * list adapter.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.bean.Coupon;
import com.dravitro.louxia.bean.FeeInfo;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GlobalCart;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.fragment.GoodsListFragment;
import com.dravitro.louxia.fragment.GoodsTypeListFragment;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.popupwindow.CartPopupWindow;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.view.TextViewFocus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家的菜单列表
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView storeIcon;
	public LinearLayout cartIcon;
	private TextView rightText;

	/**
	 * These footer views are static and are only assigned in onCreate, so operatorCart must not
	 * run before an instance has been created or it dereferences null.
	 */
	public static TextView totalPriceView;// 总计价格
	private static LinearLayout cartLayout;// 购物车布局
	private static TextView goodsTypeNumView;// 商品种类的数量
	private static TextView cartSure;// 购物车中确定订单
	private LinearLayout goodsInfoLayout;// 整体根布局
	private LinearLayout shopNoticeLayout;// 公告的布局
	private TextViewFocus storeNoticeContent;// 商家公告
	private RelativeLayout searchView;// 搜索布局

	/**
	 * The totals and goodsList are derived state: operatorCart resets and recomputes them from
	 * GlobalCart on every call.
	 */
	private static double totalPrice = 0;// 商品的总价格
	private static int goodsTypeNum = 0;// 商品种类的数量
	private static List<Goods> goodsList = new ArrayList<Goods>();// 购物车中商品列表

	public String lastSearchKeyWord = "";// 上一次搜索关键字
	public static Shop shop;// 商家的实体

	public static GoodsTypeListFragment goodsTypeListFragment;
	private CartPopupWindow cartPopupWindow;// 购物车弹出窗口
	private ImageView cartCloseView;// 购物车关闭按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		returnIcon.setVisibility(View.VISIBLE);
		cartIcon = (LinearLayout) findViewById(R.id.common_header_right_icon);
		cartIcon.setVisibility(View.VISIBLE);
		cartIcon.setOnClickListener(this);
		storeIcon = (ImageView) findViewById(R.id.store_info_share);
		storeIcon.setVisibility(View.VISIBLE);
		rightText = (TextView) findViewById(R.id.main_header_right);
		rightText.setVisibility(View.GONE);
		goodsInfoLayout = (LinearLayout) findViewById(R.id.goods_list_info_layout);
		shopNoticeLayout = (LinearLayout) findViewById(R.id.store_notice_layout);
		storeNoticeContent = (TextViewFocus) findViewById(R.id.store_notice_content);

		searchView = (RelativeLayout) findViewById(R.id.goods_search_view);
		searchView.setOnClickListener(this);
		// 购物车总计价格文本框
		totalPriceView = (TextView) findViewById(R.id.goods_cart_fee_info);
		// 购物车布局
		cartLayout = (LinearLayout) findViewById(R.id.goods_cart_layout);
		// 商品种类数量的文本框
		goodsTypeNumView = (TextView) findViewById(R.id.goods_cart_type_num);
		// 购物车中的确定订单的文本按钮
		cartSure = (TextView) findViewById(R.id.goods_cart_sure_order);
		cartSure.setOnClickListener(this);
		cartCloseView = (ImageView) findViewById(R.id.goods_cart_up);

		cartLayout.setOnClickListener(this);
		cartCloseView.setOnClickListener(this);
		totalPriceView.setOnClickListener(this);

		// The launcher must pass a Shop parcelable under "shop"; the title, notice, cart lookups
		// and order request all dereference it.
		shop = (Shop) getIntent().getParcelableExtra("shop");
		title.setText(shop.getName());

		// The notice bar is shown only for a non-null, non-empty notice; otherwise it is removed
		// from the layout.
		if (shop.getNotice() != null && !shop.getNotice().equals("")) {
			shopNoticeLayout.setVisibility(View.VISIBLE);
			storeNoticeContent.setText(shop.getNotice());
		} else {
			shopNoticeLayout.setVisibility(View.GONE);
		}
		// Runs after shop is set, because operatorCart looks up the cart by shop id.
		operatorCart();
		goodsTypeListFragment = new GoodsTypeListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.goods_type_list_layout, goodsTypeListFragment);
		fragmentTransaction.commit();

	}

	/**
	 * 修改购物清单
	 */
	public static void operatorCart() {

		// Example: a cart with goods priced 2.5 × 2 and 1.2 × 3 gives goodsTypeNum 5 and
		// totalPrice about 8.6, displayed as round(860)/100.0 = 8.6. A shop with no cart map takes
		// the empty branch below.
		if (GlobalCart.getShopCart(shop.getShopId()) != null) {
			totalPrice = 0;
			goodsTypeNum = 0;
			goodsList.clear();
			Map<String, Goods> map = GlobalCart.getShopCart(shop.getShopId());
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				Goods goods = map.get(iter.next());
				// This adds quantities rather than counting entries, so the badge shows the total
				// number of items.
				goodsTypeNum = goodsTypeNum + goods.getNum();
				totalPrice = totalPrice + goods.getPrice() * goods.getNum();
				goodsList.add(goods);
			}
			// The confirm button appears only when the total price is positive.
			if (totalPrice > 0) {
				cartSure.setVisibility(View.VISIBLE);
				totalPriceView.setText("商品价格 " + Math.round(totalPrice * 100) / 100.0  + "元");
			} else {
				totalPriceView.setText("您的购物车还是空的哦");
				cartSure.setVisibility(View.GONE);
			}
			if (goodsTypeNum > 0) {
				goodsTypeNumView.setVisibility(View.VISIBLE);
				cartLayout.setBackgroundResource(R.drawable.cart_2);
				goodsTypeNumView.setText(goodsTypeNum + "");
			} else {
				cartLayout.setBackgroundResource(R.drawable.cart_1);
				goodsTypeNumView.setVisibility(View.GONE);
			}
		} else {
			cartLayout.setBackgroundResource(R.drawable.cart_1);
			goodsTypeNumView.setVisibility(View.GONE);
			totalPriceView.setText("您的购物车还是空的哦");
			cartSure.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View arg) {
		// The close arrow, the cart icon layout and the price text all open the same cart popup.
		if (arg.getId() == R.id.goods_cart_up || arg.getId() == R.id.goods_cart_layout || arg.getId() == R.id.goods_cart_fee_info) {
			// The popup opens only when this shop's cart exists and holds at least one item.
			if (GlobalCart.getShopCart(shop.getShopId()) != null && goodsTypeNum > 0) {
				// Dims the page behind the popup. onCartDismiss restores full opacity.
				backgroundAlpha(0.5f);
				// The popup is built once and then reused; later taps reload its contents and list
				// height and then show it at the bottom of goodsInfoLayout.
				if (cartPopupWindow == null) {
					cartPopupWindow = new CartPopupWindow(GoodsListActivity.this, goodsInfoLayout, shop, 1);
					cartPopupWindow.setOnDismissListener(onCartDismiss);
				} else {
					cartPopupWindow.operatorCart();
					cartPopupWindow.setListViewHeightBasedOnChildren();
					cartPopupWindow.showAtLocation(goodsInfoLayout, Gravity.BOTTOM, 0, 0);
				}
			}
		} else if (arg.getId() == R.id.goods_cart_sure_order) {
			// goodsTypeNum > 0 guarantees goodsList is non-empty, so sureOrder's deleteCharAt has
			// a trailing '|' to remove.
			if (goodsTypeNum > 0) {
				sureOrder();
			}
		} else if (arg.getId() == R.id.common_header_right_icon) {
			Intent intent = new Intent(GoodsListActivity.this, StoreInfoActivity.class);
			intent.putExtra("shop", shop);
			startActivity(intent);
		} else if (arg.getId() == R.id.goods_search_view) {
			Intent intent = new Intent(GoodsListActivity.this, ShopSearchActivity.class);
			intent.putExtra("shopId", shop.getShopId());
			startActivity(intent);
		}
	}

	/**
	 * 确定订单
	 */
	public void sureOrder() {
		// A user who is not logged in gets the login dialog instead of a request.
		if (GlobalData.isLoginFlag()) {
			LoadingUtil.show(GoodsListActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionid", GlobalData.getSessionId());
			params.put("loginname", GlobalData.getLoginName());
			// Example: model 11 × 2 and model 12 × 1 build "11*2|12*1|", and the last '|' is then
			// trimmed to give "11*2|12*1".
			StringBuilder goodsexpress = new StringBuilder();
			for (Goods goods : goodsList) {
				goodsexpress.append(goods.getModelId() + "*" + goods.getNum() + "|");
			}
			goodsexpress.deleteCharAt(goodsexpress.length() - 1);
			params.put("goodsexpress", goodsexpress.toString());
			String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL, "confirm", params);
			// The reply is handled asynchronously by confirmListener.
			VolleyHelper.httpJsonRequest(GoodsListActivity.this, url, confirmListener);
		} else {
			CommonDialog.showLoginDialog(this, null);
		}
	}

	private PopupWindow.OnDismissListener onCartDismiss = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	};

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Called with 0.5 when the cart popup opens and with 1 from onCartDismiss, so the page
		// dims only while the popup is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 生成订单的异步请求
	 */
	private JsonListener confirmListener = new JsonListener(this) {
		@Override
		public void parseJson(JSONObject response) {
			Log.e("louxia", response.toString());
			try {
				Intent intent = new Intent(GoodsListActivity.this, NewOrderSureActivity.class);
				// Only the first order entry is read. A missing or empty orderInfoList throws, the
				// catch below only prints it, and no order screen opens.
				JSONArray orderInfoArray = response.getJSONArray("orderInfoList");
				String lackmodelid = orderInfoArray.getJSONObject(0).optString("lackmodelid");
				String sign = response.optString("sign");
				String canusecoupon = response.optString("canusecoupon");

				String orderId = orderInfoArray.getJSONObject(0).optString("orderid");
				// 判断是否是库存不足
				if (lackmodelid != null && !lackmodelid.equals("")) {

					intent.putExtra("lackmodelid", lackmodelid);
				}
				FeeInfo fee = JSONParseHelper.parseFeeJson(orderInfoArray.getJSONObject(0));

				// A reply without a coupon list offers no coupons; the order screen still opens.
				JSONArray couponArray = response.optJSONArray("couponlist");
				List<Coupon> couponList = new ArrayList<Coupon>();
				for (int i = 0; couponArray != null && i < couponArray.length(); i++) {
					JSONObject couponObj = couponArray.getJSONObject(i);
					Coupon coupon = JSONParseHelper.parseCouponJson(couponObj);
					couponList.add(coupon);
				}
				intent.putExtra("feeInfo", fee);
				intent.putExtra("shop", shop);
				intent.putExtra("sign", sign);
				intent.putExtra("canusecoupon", canusecoupon);
				intent.putExtra("orderId", orderId);
				// The cast holds because couponList is created as an ArrayList.
				intent.putParcelableArrayListExtra("couponList", (ArrayList<? extends Parcelable>) couponList);
				GoodsListActivity.this.startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onRestart() {
		operatorCart();
		// The adapter is static and is null until a GoodsListFragment has created it, so it is
		// checked first.
		if (GoodsListFragment.adapter != null) {
			GoodsListFragment.adapter.notifyDataSetChanged();
		}
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// Cancels queued Volley requests whose tag is this activity, so their replies are not
		// delivered after destruction.
		VolleyHelper.getQueue(this).cancelAll(this);
		super.onDestroy();
	}

}
