/*
 * Shows the logged-in user's orders for one status in a list, with the status code taken from the
 * fragment arguments. refreshData clears the current rows and sends a queryorder request. Its JSON
 * listener builds Order objects, fills the adapter and fires one shop XML request per order; that
 * listener fills the shared orderShop map and redraws, so shop names and logos appear once they
 * arrive. Row buttons all route to the fragment's onClick, which reads the row position from the
 * view tag, stores the order, then sends modifyorderstatus requests or opens other screens.
 * Confirm and cancel responses reload the list, the confirm path through the event bus that this
 * fragment listens on only between onResume and onPause.
 */
package com.dravitro.louxia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.CommentActivity;
import com.dravitro.louxia.activity.HomeActivity;
import com.dravitro.louxia.activity.OrderDetailActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 订单列表Fragment
 * 
 */
public class OrderListFragment extends Fragment implements View.OnClickListener {
	@Inject
	private EventBus bus;
	/**
	 * Default only: onCreate overwrites it from the arguments, and refreshData overwrites it again
	 * with each requested status.
	 */
	private String status = "A";
	@InjectView(id = R.id.order_receive_list)
	private ListView mListView;
	@InjectView(id = R.id.tip_go_layout)
	private LinearLayout tipLinearLayout;
	@InjectView(id = R.id.tip_go_buy)
	private RelativeLayout goBuyView;

	private QuickAdapter<Order> orderAdapter;
	private List<Order> orderList;
	/**
	 * Shop details looked up by shop id and filled asynchronously by shopXmlListener, so an entry
	 * can be missing while a row is drawn.
	 */
	private Map<String, Shop> orderShop;// 门店信息
	/**
	 * Order and adapter position of the last tapped row button. The asynchronous confirm listener
	 * and the cancel dialog read this field when they run, so they act on whichever row was tapped
	 * most recently.
	 */
	private Order order;
	private int position;// 将要操作位置索引
	/**
	 * When true, the empty-list button also starts HomeActivity instead of only switching its tab.
	 */
	private boolean isHasReturn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set before the fragment is created; without them getArguments
		// returns null and this line throws.
		status = getArguments().getString(OrderFragment.STATUS);
		isHasReturn = getArguments().getBoolean("isHasReturn");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_receive_goods, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before any injected view field is touched below.
		InjectUtil.inject(this);
		goBuyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches select index 0 on HomeActivity; only the return case launches the
				// activity first.
				if (isHasReturn) {
					Intent intent = new Intent(getActivity(),
							HomeActivity.class);
					startActivity(intent);
					HomeActivity.setCurrentIndex(0);
				} else {
					HomeActivity.setCurrentIndex(0);
				}
			}
		});
		orderAdapter = new QuickAdapter<Order>(getActivity(),
				R.layout.fragment_receive_goods_item_test) {
			@Override
			protected void convert(BaseAdapterHelper helper, Order item) {
				// May be null because shop requests finish after the order list is shown. The shop
				// block below is then skipped and runs again on the redraw triggered by
				// shopXmlListener.
				Shop shop = orderShop.get(item.getShopId());
				helper.setText(R.id.order_make_time, item.getOrderTime());
				if (item.getDeliveryType().equals("2")) {
					helper.setText(R.id.list_store_delivery,"店内自取");
				} else {
					helper.setText(R.id.list_store_delivery, "送货时间："+
							CommonUtil.deliveryTimeFormatting(
									item.getPlanStartTime(),
									item.getPlanEndTime()));
				}
				helper.setText(R.id.order_total_price, "总价："+item.getTotalPrice() + "元");
				// 门店信息
				if (shop != null) {
					// Falls back to a position-based default icon only when the shop is finished
					// and has no logo; in every other case the logo URL is loaded.
					if (shop.isFinish() && CommonUtil.isEmpty(shop.getShopLogo())) {
						helper.setImageResource(R.id.order_store_logo,
								RandomUtil.getStoreDefaultIcon(helper.getPosition()));
					}else{
						helper.setImageNet(R.id.order_store_logo, shop.getShopLogo());
					}
					helper.setText(R.id.order_shop_name, shop.getName());
				}
				// The background is chosen by position, so a row's background depends on its place
				// in the list rather than on its shop.
				helper.setImageResource(R.id.order_store_bg, RandomUtil.getStoreDefaultBg(helper.getPosition()));
				// 订单状态
				if (item.getStatus().equals("B")) {
					helper.setImageResource(R.id.order_status_flag,
							R.drawable.order_wait_comment_logo);
					helper.getView(R.id.order_manager_operator_layout).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_comment_icon).setVisibility(View.VISIBLE);
					helper.getView(R.id.order_cancel_layout).setVisibility(View.GONE);
				} else if (item.getStatus().equals("C")) {
					helper.setImageResource(R.id.order_status_flag,
							R.drawable.op_finish_logo);
					helper.getView(R.id.order_manager_operator_layout).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_comment_icon).setVisibility(View.GONE);
					helper.getView(R.id.order_cancel_layout).setVisibility(View.GONE);
				}else if(item.getStatus().equals("D")) {
					helper.setImageResource(R.id.order_status_flag,
							R.drawable.op_cancel_logo);
					helper.getView(R.id.order_manager_operator_layout).setVisibility(View.GONE);
					helper.getView(R.id.order_wait_comment_icon).setVisibility(View.GONE);
					helper.getView(R.id.order_cancel_layout).setVisibility(View.GONE);
				} else {
					helper.setImageResource(R.id.order_status_flag,
							R.drawable.op_wait_receive_logo);
					helper.getView(R.id.order_wait_comment_icon).setVisibility(View.GONE);
					// Plain string comparison on the detail code. "A4" compared with "A3" is
					// positive, so the manage buttons show; "A1" is negative, so only cancel
					// shows.
					if(item.getStatusDetail().compareTo("A3") >= 0) {
						helper.getView(R.id.order_manager_operator_layout).setVisibility(View.VISIBLE);
						helper.getView(R.id.order_cancel_layout).setVisibility(View.GONE);
					}else{
						helper.getView(R.id.order_manager_operator_layout).setVisibility(View.GONE);
						helper.getView(R.id.order_cancel_layout).setVisibility(View.VISIBLE);
					}
				}
				// Each clickable child gets its row position as tag so the shared onClick can look
				// up the order. Rebinding a recycled row overwrites the tag with the new position.
				helper.getView(R.id.order_contact_marki).setTag(helper.getPosition());
				helper.getView(R.id.order_contact_marki).setOnClickListener(OrderListFragment.this);
				helper.getView(R.id.order_cancel).setTag(helper.getPosition());
				helper.getView(R.id.order_cancel).setOnClickListener(OrderListFragment.this);
				helper.getView(R.id.order_wait_comment).setTag(helper.getPosition());
				helper.getView(R.id.order_wait_comment).setOnClickListener(OrderListFragment.this);
				helper.getView(R.id.order_cancel_icon).setTag(helper.getPosition());
				helper.getView(R.id.order_cancel_icon).setOnClickListener(OrderListFragment.this);
				helper.getView(R.id.order_sure_change).setTag(helper.getPosition());
				helper.getView(R.id.order_sure_change).setOnClickListener(OrderListFragment.this);
			}
		};
		mListView.setAdapter(orderAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order order = (Order) parent.getItemAtPosition(position);
				Shop shop = orderShop.get(order.getShopId());
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("order", order);
				// 门店信息可能尚未加载完成
				if (shop != null) {
					intent.putExtra("shopName", shop.getName());
					intent.putExtra("shopAddress", shop.getAddress());
				}
				startActivity(intent);
			}
		});
		refreshData(status);
	}

	/**
	 * 刷新订单数据
	 * 
	 * @param statusDetail 订单状态
	 */
	public void refreshData(String statusDetail) {
		// Clears old data before the new request so a stale list is not shown. The adapter is
		// emptied even when the user is not logged in, which leaves the list blank.
		if (orderShop != null) {
			orderShop.clear();
		}
		if (orderList != null) {
			orderList.clear();
		}
		orderAdapter.clearAll();
		if (GlobalData.isLoginFlag()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionid", GlobalData.getSessionId());
			params.put("loginname", GlobalData.getLoginName());
			status = statusDetail;
			// For "D" no status parameter is sent, so the query is not filtered by status.
			if (!statusDetail.equals("D")) {
				params.put("status", status);
			}
			String url = UrlAssemble.fullUrl(UrlAssemble.SERVERURL,
					"queryorder", params);
			Log.e("loxuia", "queryorder status=" + statusDetail);
			LoadingUtil.show(getActivity());
			VolleyHelper.httpJsonRequest(getActivity(), url, orderRequest);
		}
	}

	/** 订单接口响应信息监听器 */
	private JsonListener orderRequest = new JsonListener(getActivity()) {
		public void parseJson(JSONObject response) {
			try {
				JSONArray orderArray = response.getJSONArray("orderList");
				if (orderArray.length() != 0) {
					tipLinearLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// A fresh list and map are built for each response, replacing the ones cleared
					// in refreshData; shopXmlListener writes into this new map.
					orderList = new ArrayList<Order>();
					orderShop = new HashMap<String, Shop>();
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject jsonOrder = orderArray.getJSONObject(i);
						Order order = JSONParseHelper
								.parseOrderJson(jsonOrder);
						// One shop request per order, so orders that share a shop produce repeated
						// requests for the same shop.
						VolleyHelper.httpXmlRequest(getActivity(),
								UrlAssemble.getShopXml(order.getShopId()),
								shopXmlListener);
						orderList.add(order);
					}
					orderAdapter.addAll(orderList);
				} else {
					// An empty result shows the go-buy tip instead of the list.
					tipLinearLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};
	/** 门店信息查询接口响应信息监听器 */
	private Response.Listener<XmlPullParser> shopXmlListener = new Response.Listener<XmlPullParser>() {
		@Override
		public void onResponse(XmlPullParser parser) {
			// Every shop response redraws the whole list, so rows bound before the shop arrived
			// pick up its name and logo.
			XmlParseHelper.parseSampleShopXml(parser, orderShop);
			orderAdapter.notifyDataSetChanged();
		}
	};
	/** 订单取消接口响应监听器 */
	private JsonListener cancelOrderListener = new JsonListener(getActivity()) {
		public void parseJson(JSONObject response) {
			// Reloads with the current status so the cancelled order's new state is shown.
			refreshData(status);
			ToastUtil.showToast(getActivity(), "取消订单成功！");
		};
	};
	/** 确认订单接口响应监听器 */
	private JsonListener sureOrderListener = new JsonListener(getActivity()) {
		public void parseJson(JSONObject response) {
			Intent intent=new Intent(getActivity(),CommentActivity.class);
			// Uses the order field, which holds the row tapped last before this response arrived.
			intent.putExtra("order", order);
			startActivity(intent);
			// The reload goes through the bus rather than a direct call, so it reaches
			// onRefreshEvent only while that handler is registered.
			bus.fireEvent("event_refresh_order", "确认订单");
		};
	};

	/**
	 * Received only while registered, between onResume and onPause; an event fired while paused is
	 * not handled here.
	 */
	@OnEvent(name = "event_refresh_order", onBefore = true, ui = true)
	public void onRefreshEvent(String eventName) {
		Log.e("louxia", "eventBus 接收到事件:" + eventName);
		refreshData(status);
	}

	@Override
	public void onClick(View v) {
		// The tag must be the Integer position set in convert; every view wired to this listener
		// gets one there.
		position = (Integer) v.getTag();
		order = orderAdapter.getItem(position);
		switch (v.getId()) {
		case R.id.order_sure_change:
			Map<String, String> params = new HashMap<String, String>();
			params.put("sessionid", GlobalData.getSessionId());
			params.put("loginname", GlobalData.getLoginName());
			params.put("orderid", order.getOrderId());
			// Operatetype 1 confirms the order; on success the comment screen opens for the same
			// order.
			params.put("operatetype", "1");
			String sureUrl = UrlAssemble.fullUrl(UrlAssemble.SERVERURL,
					"modifyorderstatus", params);
			Log.e("louxia", "modifyorderstatus orderid=" + order.getOrderId());
			LoadingUtil.show(getActivity());
			VolleyHelper.httpJsonRequest(getActivity(), sureUrl,
					sureOrderListener);
			break;

		case R.id.order_contact_marki:
			// The delivery man id field is dialled as a phone number after trimming.
			String phone = order.getDeliveryManId();
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone.trim()));
			startActivity(call);
			break;
		// The cancel request is sent only if the user confirms the dialog. Unlike confirm, no
		// loading indicator is shown.
		case R.id.order_cancel:
		case R.id.order_cancel_icon:
			// 调用自定义对话框，提示确认或取消操作的引导
			CommonDialog.showCommonDialog(
					getActivity(), new DialogCallBack() {
						@Override
						public void onSure() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("sessionid", GlobalData.getSessionId());
							params.put("loginname", GlobalData.getLoginName());
							params.put("orderid", order.getOrderId());
							params.put("operatetype", "2");
							String url = UrlAssemble.fullUrl(
									UrlAssemble.SERVERURL,
									"modifyorderstatus", params);
							VolleyHelper.httpJsonRequest(getActivity(), url, cancelOrderListener);
						}
					},"订单提示","确认取消该订单吗？","确认");
			break;
		case R.id.order_wait_comment:
			Intent intent=new Intent(getActivity(),CommentActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResume() {
		// Registration pairs with unInject in onPause, so events reach this fragment only while it
		// is resumed.
		super.onResume();
		// 注册事件注册器
		EventInjectUtil.inject(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 注销事件注册器
		EventInjectUtil.unInject(this);
	}
}
