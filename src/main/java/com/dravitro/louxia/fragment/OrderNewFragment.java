/*
 * Shows the logged-in user's orders in a pull-to-refresh list, where each row can dial the
 * delivery person, cancel, pay or open the comment screen. Every reload goes through refreshData,
 * which calls executeHttpRequest(1). It is started when the fragment becomes visible to the user,
 * on a pull gesture, on the "event_refresh_order" bus event, and at once in executeView when the
 * fragment is opened with a return button. Row buttons carry their list position as a tag and
 * reach executeClickListener through onClick. That method stores the chosen order in a field,
 * which the cancel (2) and pay (3) requests read later. The payment outcome comes back as
 * "event_pay_result2", and a successful payment fires a refresh.
 */
package com.dravitro.louxia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.BaseFragment;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.CommentActivity;
import com.dravitro.louxia.activity.HomeActivity;
import com.dravitro.louxia.activity.OrderDetailActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.bean.PayResult;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.common.ShopDataHelper;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.percent.PercentLinearLayout;
import com.dravitro.louxia.percent.PercentRelativeLayout;
import com.dravitro.louxia.util.BusinessHelper;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNewFragment extends BaseFragment implements View.OnClickListener {

	@InjectView(id = R.id.main_header_title)
	private TextView mTitle;
	@InjectView(id = R.id.common_return_icon)
	private LinearLayout returnView;

	@InjectView(id = R.id.order_receive_list)
	private NoScrollListView mListView;

	@InjectView(id = R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Created in executeView; refreshData, isOrderChange and executeClickListener all read it.
	 */
	private QuickAdapter<Order> orderAdapter;

	@InjectView(id = R.id.tip_go_layout)
	private PercentLinearLayout tipLinearLayout;

	@InjectView(id = R.id.tip_go_buy, click = "executeClickListener")
	private PercentRelativeLayout goBuyView;

	// 是否有返回按钮
	private boolean isHasReturn = false;
	/**
	 * Set when a load is started by the fragment becoming visible, so that the load's callbacks
	 * and onRefreshEvent know the loading dialog belongs to that load.
	 */
	private boolean isVisibleLoad = false;

	/**
	 * Order whose row button was tapped last; the cancel and pay requests read it, so they depend
	 * on executeClickListener having set it first.
	 */
	private Order order;

	@Override
	protected int getFragmentId() {
		return R.layout.fragment_new_order;
	}

	@Override
	protected void executeView() {
		// Must run before any injected view field below is touched.
		InjectUtil.inject(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments the flag stays false, so there is no return button and no
			// immediate load.
			isHasReturn = bundle.getBoolean("isHasReturn");
		}

		mTitle.setText("订单管理");
		orderAdapter = new QuickAdapter<Order>(getActivity(),
				R.layout.fragment_receive_goods_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, Order item) {
				// The default background is picked by row position, so it follows the position and
				// not the order.
				helper.setImageResource(R.id.order_store_bg,
						RandomUtil.getStoreDefaultBg(helper.getPosition()));
				// Shops come from a local cache; when the shop is missing, the logo and name are
				// not set for this row.
				Shop shop = ShopDataHelper.get(item.getShopId());
				if (shop != null) {
					if (CommonUtil.isEmpty(shop.getShopLogo())) {
						helper.setImageResource(R.id.order_store_logo,
								RandomUtil.getStoreDefaultIcon(helper
										.getPosition()));
					} else {
						helper.setImageNet(R.id.order_store_logo,
								shop.getShopLogo());
					}
					helper.setText(R.id.order_shop_name, shop.getName());
				}
				helper.setText(R.id.order_make_time, item.getOrderTime());
				// Delivery type "2" shows in-store pickup; any other value shows the planned
				// delivery window built from the plan start and end times.
				if (item.getDeliveryType().equals("2")) {
					helper.setText(R.id.list_store_delivery, "店内自取");
				} else {
					helper.setText(
							R.id.list_store_delivery,
							"送货时间："
									+ CommonUtil.deliveryTimeFormatting(
											item.getPlanStartTime(),
											item.getPlanEndTime()));
				}
				helper.setText(R.id.order_total_price, "总价：" + item.getTotalPrice() + "元");
				// 状态：B 待评价；C 已完成；D 已取消；其余按 statusDetail(A0-A3) 区分
				if (item.getStatus().equals("B")) {
					// 待评价状态
					helper.setImageResource(R.id.order_status_flag,
							R.drawable.order_wait_comment_logo);
					// Every status branch sets all four buttons (contact, cancel, pay, comment),
					// so a row never keeps the visibility left by a different order state.
					helper.getView(R.id.order_contact_marki).setVisibility(
							View.GONE);
					helper.getView(R.id.order_cancel).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_pay).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_comment).setVisibility(
							View.VISIBLE);
				} else if (item.getStatus().equals("C")) {
					helper.setImageResource(R.id.order_status_flag,
							R.drawable.op_finish_logo);
					helper.getView(R.id.order_contact_marki).setVisibility(
							View.GONE);
					helper.getView(R.id.order_cancel).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_pay).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_comment).setVisibility(
							View.GONE);
				} else if (item.getStatus().equals("D")) {
					helper.setImageResource(R.id.order_status_flag,
							R.drawable.op_cancel_logo);
					helper.getView(R.id.order_contact_marki).setVisibility(
							View.GONE);
					helper.getView(R.id.order_cancel).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_pay).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_comment).setVisibility(
							View.GONE);
				} else {
					// 状态待接单:a0-a3
					// 配送中:a3
					if (item.getStatusDetail().compareTo("A3") >= 0) {
						// This is a string comparison: "A3" gives 0 and takes this branch, while
						// "A0" to "A2" compare as negative and fall to the else branch.
						helper.setImageResource(R.id.order_status_flag,
								R.drawable.op_wait_receive_logo);
						helper.getView(R.id.order_contact_marki).setVisibility(
								View.VISIBLE);
						helper.getView(R.id.order_wait_pay).setVisibility(
								View.GONE);
						helper.getView(R.id.order_wait_comment).setVisibility(
								View.GONE);
						// 仅“实时单”且 planEndTime 超过一小时时显示取消按钮
						if (item.getChargeType().equals("1")
								&& CommonUtil.isBeyondOneHour(item
										.getPlanEndTime())) {
							helper.getView(R.id.order_cancel).setVisibility(
									View.VISIBLE);
						} else {
							helper.getView(R.id.order_cancel).setVisibility(
									View.GONE);
						}
					} else {
						helper.getView(R.id.order_contact_marki)
								.setVisibility(View.GONE);
						// “实时单”或者下单时间不在24小时内时显示取消按钮
						if (item.getChargeType().equals("1")
								|| !CommonUtil.isWithin24Hour(item
										.getOrderTime())) {
							helper.getView(R.id.order_cancel).setVisibility(
									View.VISIBLE);
						} else {
							helper.getView(R.id.order_cancel).setVisibility(
									View.GONE);
						}
						helper.getView(R.id.order_wait_comment).setVisibility(
								View.GONE);
						if (!item.getChargeType().equals("1")
								&& item.getStatusDetail().equals("A0")) {
							// The pay button appears only for a charge type other than "1" in
							// detail state A0; an A0 order with charge type "1" shows the waiting
							// flag instead.
							helper.setImageResource(R.id.order_status_flag,
									R.drawable.order_wait_pay_logo);
							helper.getView(R.id.order_wait_pay).setVisibility(
									View.VISIBLE);
						} else {
							helper.setImageResource(R.id.order_status_flag,
									R.drawable.op_wait_receive_logo);
							helper.getView(R.id.order_wait_pay)
									.setVisibility(View.GONE);
						}
					}
				}

				// Tags are reset on every bind, so each button always carries the position of the
				// order it currently shows; executeClickListener reads this tag back.
				helper.getView(R.id.order_contact_marki).setTag(
						helper.getPosition());
				helper.getView(R.id.order_contact_marki).setOnClickListener(
						OrderNewFragment.this);
				helper.getView(R.id.order_cancel).setTag(helper.getPosition());
				helper.getView(R.id.order_cancel).setOnClickListener(
						OrderNewFragment.this);

				helper.getView(R.id.order_wait_pay).setTag(helper.getPosition());
				helper.getView(R.id.order_wait_pay).setOnClickListener(
						OrderNewFragment.this);

				helper.getView(R.id.order_wait_comment).setTag(
						helper.getPosition());
				helper.getView(R.id.order_wait_comment).setOnClickListener(
						OrderNewFragment.this);
			}
		};
		mListView.setAdapter(orderAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The detail screen opens only when the order's shop is cached; otherwise
						// the tap does nothing.
						Order order = (Order) parent.getItemAtPosition(position);
						Shop shop = ShopDataHelper.get(order.getShopId());
						if (shop != null) {
							Intent intent = new Intent(getActivity(),
									OrderDetailActivity.class);
							intent.putExtra("order", order);
							intent.putExtra("shopName", shop.getName());
							intent.putExtra("shopAddress", shop.getAddress());
							startActivity(intent);
						}
					}
				});
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull only starts the reload; each result path in the load callbacks
						// calls onRefreshComplete to end the pull.
						refreshData();
					}
				});

		// A view holds one OnClickListener, so this one replaces any click listener attached to
		// the view during injection.
		goBuyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHasReturn) {
					Intent intent = new Intent(getActivity(),
							HomeActivity.class);
					startActivity(intent);
					// In return mode HomeActivity is started before the tab index is set to 0;
					// otherwise only the index is changed.
					HomeActivity.setCurrentIndex(0);
				} else {
					HomeActivity.setCurrentIndex(0);
				}
			}
		});

		if (isHasReturn) {
			returnView.setVisibility(View.VISIBLE);
			returnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			// Return mode loads immediately, and the success path dismisses the loading dialog
			// when isHasReturn is true.
			refreshData();
		}
	}

	@Override
	protected void executeClickListener(View v) {
		// Callers must pass a view whose tag is an Integer position, as convert sets; a view
		// without a tag would fail when the tag is unboxed.
		int position = (Integer) v.getTag();
		// Saved in the field because the cancel dialog callback and the requests run later and
		// read it from there.
		order = orderAdapter.getItem(position);
		switch (v.getId()) {
		// 联系配送员
		case R.id.order_contact_marki:
			// The delivery man id is used as the phone number after trimming; ACTION_DIAL only
			// opens the dialer with the number filled in.
			String phone = order.getDeliveryManId();
			Intent call = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone.trim()));
			startActivity(call);
			break;
		// 取消订单
		case R.id.order_cancel:
			// The cancel request is sent only after the user confirms in the dialog.
			CommonDialog.showCommonDialog(getActivity(), new DialogCallBack() {
				@Override
				public void onSure() {
					executeHttpRequest(2);
				}

			}, "订单提示", "确认取消该订单吗？", "确认");
			break;
		// 去支付
		case R.id.order_wait_pay:
			// Payment starts at once, without a confirmation dialog.
			executeHttpRequest(3);
			break;
		case R.id.order_wait_comment:
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void executeOtherListener() {

	}

	@Override
	protected void executeHttpRequest(int actionId) {
		switch (actionId) {
		// 获取订单列表
		case 1:
			RequestUrl url1 = new RequestUrl().url(UrlAssemble.SERVERURL,
					"queryorder").add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName());
			HttpUtil.getRequest(url1, new JSONCallback() {
				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					JSONArray orderArray = jsonObj.getJSONArray("orderList");
					// An empty orderList hides the list and shows the go-buy tip in the else
					// branch.
					if (orderArray.length() != 0) {
						tipLinearLayout.setVisibility(View.GONE);
						mPullRefreshScrollView.setVisibility(View.VISIBLE);
						List<Order> orderList = new ArrayList<Order>();
						for (int i = 0; i < orderArray.length(); i++) {
							JSONObject jsonOrder = orderArray.getJSONObject(i);
							Order order = JSONParseHelper
									.parseOrderJson(jsonOrder);
							Shop shop = ShopDataHelper.get(order.getShopId());
							// When the shop is not cached, its XML is requested and the adapter is
							// passed along with the request.
							if (shop == null) {
								XmlParseHelper.requestShopXML(
										order.getShopId(), orderAdapter);
							}
							orderList.add(order);
						}
						// 更新订单列表，防止不变导致的闪屏，或者列表不必要的刷新
						if (isOrderChange(orderList)) {
							orderAdapter.clearAll();
							orderAdapter.addAll(orderList);
						}

						mPullRefreshScrollView.onRefreshComplete();
						// The dialog is dismissed only for loads started by visibility or in
						// return mode; a load started by a pull leaves it alone.
						if(isVisibleLoad||isHasReturn){
							isVisibleLoad = false;
							LoadingUtil.dismiss();
						}
						
					} else {
						// The empty result always dismisses the dialog and clears the flag.
						tipLinearLayout.setVisibility(View.VISIBLE);
						mPullRefreshScrollView.setVisibility(View.GONE);
						mPullRefreshScrollView.onRefreshComplete();
						isVisibleLoad = false;
						LoadingUtil.dismiss();
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
					// On failure the list keeps its old contents; only the dialog, the flag and
					// the pull state are reset.
					LoadingUtil.dismiss();
					isVisibleLoad = false;
					mPullRefreshScrollView.onRefreshComplete();
				}
			});
			break;
		// 取消订单
		case 2:
			RequestUrl url2 = new RequestUrl()
					.url(UrlAssemble.SERVERURL, "modifyorderstatus")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName())
					.add("orderid", order.getOrderId()).add("operatetype", "2");
			HttpUtil.getRequest(getActivity(), url2, new JSONCallback(
					getActivity()) {
				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					// Reloading after the cancel lets the new status show; a failed cancel does
					// nothing here.
					refreshData();
					ToastUtil.showToast(getActivity(), "取消订单成功！");
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
				}
			});
			break;
		// 支付请求
		case 3:
			RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL,"recharge")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName())
					.add("orderid", order.getOrderId());
			HttpUtil.getRequest(url, new JSONCallback() {
				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					// The server's chargeinfo string is handed to the payment helper together with
					// the event name that onZhiFuBaoCallback listens for.
					String chargeInfo = jsonObj.getString("chargeinfo");
					BusinessHelper.pay_zhifubao(getActivity(), chargeInfo,
							"event_pay_result2");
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

	/**
	 * Single entry point for reloading the list.
	 */
	public void refreshData() {
		// When logged out there is no request; the list is just emptied and a pull ends.
		if (GlobalData.isLoginFlag()) {
			executeHttpRequest(1);
		} else {
			orderAdapter.clearAll();
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	// 判断订单是否有变化，没有的话不刷新页面，有的话刷新页面
	public boolean isOrderChange(List<Order> orders) {
		// Trace of the result: current list empty gives true; new list empty gives false; sizes
		// differ gives true; equal sizes are compared pair by pair. For example, current [id 1,
		// A0] against new [id 1, A1] differs in statusDetail and gives true.
		boolean changed = true;
		List<Order> tempOrderList = orderAdapter.getList();
		if (tempOrderList == null || tempOrderList.size() == 0)
			return changed;
		if (orders == null || orders.size() == 0)
			return false;
		if (tempOrderList.size() == orders.size()) {
			for (int i = 0; i < orders.size(); i++) {
				if (!isEquals(tempOrderList.get(i), orders.get(i))) {
					changed = true;
					break;
				}
				// Reset to false after each matching pair; the first mismatch sets true and
				// breaks, so the result is false only when every pair matches.
				changed = false;
			}
		} else {
			return changed;
		}
		return changed;
	}

	public boolean isEquals(Order order1, Order order2) {
		// Only the id, status and statusDetail are compared, so a change in any other field, such
		// as the price, does not replace the list.
		if (order1.getOrderId().equals(order2.getOrderId())
				&& order1.getStatus().equals(order2.getStatus())
				&& order1.getStatusDetail().equals(order2.getStatusDetail())) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// Every row button registered in convert routes here.
		executeClickListener(view);
	}

	/**
	 * 刷新订单
	 */
	@OnEvent(name = "event_refresh_order", onBefore = true, ui = true)
	public void onRefreshEvent(String eventName) {
		// The dialog is shown only when a load started by visibility is pending.
		if(isVisibleLoad){
			LoadingUtil.show(getActivity());
		}
		refreshData();
	}

	@OnEvent(name = "event_pay_result2", onBefore = true, ui = true)
	public void onZhiFuBaoCallback(String result) {
		// Dismissed first so that no loading dialog is left open whatever the result.
		LoadingUtil.dismiss();
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus();
		Log.e("zhifubao", payResult.getMemo() + payResult.getResult()
				+ payResult.getResultStatus());
		// "9000" shows success and fires a refresh, "8000" shows that the result is still being
		// confirmed, and any other status shows failure.
		if (TextUtils.equals(resultStatus, "9000")) {
			ToastUtil.showToast(App.getContext(), "支付成功");
			// 支付成功后刷新订单状态
			App.getBus().fireEvent("event_refresh_order", "刷新订单");
		} else if (TextUtils.equals(resultStatus, "8000")) {
			ToastUtil.showToast(App.getContext(), "支付结果确认中，请稍后...");
		} else {
			ToastUtil.showToast(App.getContext(), "支付失败");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Event handlers are bound only between onResume and onPause.
		EventInjectUtil.inject(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible while logged in triggers a load. isVisibleLoad marks it so the loading dialog
		// is dismissed when it ends.
		if (isVisibleToUser && GlobalData.isLoginFlag()) {
			// The success callback clears this flag only on the paths that dismiss the dialog.
			isVisibleLoad = true;
			Log.e("louxia", "哈哈");
			refreshData();
		}
	}
}
