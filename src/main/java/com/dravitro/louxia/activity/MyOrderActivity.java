/*
 * Completes payment for an order passed in the intent. As soon as the view is built, the intent's
 * charge info starts a payment through BusinessHelper.pay_zhifubao, and the outcome arrives as the
 * "event_pay_result1" event handled by onZhiFuBaoCallback. Event handlers are bound only between
 * onResume and onPause, so a result fired while paused is not received here. After a failure,
 * tapping the recharge view asks the server for fresh charge info and starts the payment again
 * under the same event name. On success, isSelfTake decides whether the pickup screen or the
 * delivery screen opens.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.bean.PayResult;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.BusinessHelper;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends com.dravitro.louxia.BaseActivity {

	@InjectView(id = R.id.order_wait_pay_icon)
	private ImageView mPayIcon;
	@InjectView(id = R.id.order_wait_pay_status)
	private TextView mPayStatus;
	/**
	 * Made visible when a payment fails; its click is routed by name to executeClickListener.
	 */
	@InjectView(id = R.id.order_wait_recharge, click = "executeClickListener")
	private TextView mReCharge;

	@Inject
	private EventBus bus;
	private boolean isSelfTake;
	private String mDeliveryTime;
	private String chargeInfo;
	/**
	 * Must be present in the intent, because its order id and pickup code are read on retry and on
	 * success.
	 */
	private Order order;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_my_order);
		InjectUtil.inject(this);
		onClickReturn();
		setTabTitle("我的订单");
		// The loading dialog stays up until onZhiFuBaoCallback dismisses it.
		LoadingUtil.show(this);
		chargeInfo = getIntent().getStringExtra("chargeInfo");
		order = getIntent().getParcelableExtra("order");
		mDeliveryTime = getIntent().getStringExtra("deliveryTime");
		isSelfTake = getIntent().getBooleanExtra("isSelfTake", false);
		// Payment starts immediately with the intent's charge info, and the result returns as
		// event_pay_result1.
		BusinessHelper.pay_zhifubao(this, chargeInfo, "event_pay_result1");
	};

	@Override
	public void executeClickListener(View v) {
		LoadingUtil.show(this);
		// The argument is not read by executeHttpRequest.
		executeHttpRequest(0);
	};

	@Override
	public void executeOtherListener() {

	}

	@Override
	public void executeHttpRequest(final int what) {
		// Asks the recharge endpoint for charge info for the same order id, using the global
		// session id and login name.
		RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL,
				"recharge")
				.add("sessionid", GlobalData.getSessionId())
				.add("loginname", GlobalData.getLoginName())
				.add("orderid", order.getOrderId());

		HttpUtil.getRequest(url, new JSONCallback(MyOrderActivity.this) {
			@Override
			public void onRequestSuccess(JSONObject jsonObj)
					throws JSONException {
				String chargeInfo = jsonObj.getString("chargeinfo");
				// Uses the same event name as the first attempt, so onZhiFuBaoCallback also
				// handles retries.
				BusinessHelper.pay_zhifubao(MyOrderActivity.this, chargeInfo,
						"event_pay_result1");
			}

			@Override
			public void onRequestFail(String errorMsg, String url) {

			}
		});
	}

	@OnEvent(name = "event_pay_result1", onBefore = true, ui = true)
	public void onZhiFuBaoCallback(String result) {
		LoadingUtil.dismiss();
		PayResult payResult = new PayResult(result);

		String resultStatus = payResult.getResultStatus();

		Log.e("zhifubao", payResult.getMemo() + payResult.getResult()
				+ payResult.getResultStatus());
		// resultStatus 为“9000”代表支付成功，“8000”代表支付结果确认中
		if (TextUtils.equals(resultStatus, "9000")) {
			// 支付成功
			bus.fireEvent("event_refresh_order", "刷新订单");
			ToastUtil.showToast(App.getContext(), "支付成功");

			// Self-take orders go to the finish screen with the pickup code. Other orders go to
			// the delivery success screen with the order id and the delivery time from the intent.
			if (isSelfTake) {
				Intent intent = new Intent(MyOrderActivity.this,
						OrderFinishActivity.class);
				intent.putExtra("takeGoodsCode", order.getPickupGoodsCode());
				startActivity(intent);
			} else {
				Intent intent = new Intent(MyOrderActivity.this,
						OrderSuccessActivity.class);// 配送订单成功的界面
				intent.putExtra("orderId", order.getOrderId());
				intent.putExtra("deliveryTime", mDeliveryTime);
				startActivity(intent);
			}
			// Only a successful payment finishes this activity; a pending status leaves the screen
			// as it is.
			finish();
		} else if (TextUtils.equals(resultStatus, "8000")) {
			ToastUtil.showToast(App.getContext(), "支付结果确认中，请稍后...");
		} else {
			// Any status other than 9000 or 8000, including null, ends up here and offers a retry
			// through mReCharge.
			mPayIcon.setImageResource(R.drawable.tip_pay_fail);
			mPayStatus.setText("抱歉！订单支付失败");
			mReCharge.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();// 监听全局event事件
		// Binding on resume and unbinding on pause means events are delivered only while this
		// activity is in the foreground.
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}

	/**
	 * Back always opens HomeActivity and consumes the key, so this activity is not finished by it.
	 * Other keys return false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

}
