/*
 * Shows the message timeline for one entry opened from the message list, driven by the orderId and
 * messageType extras. For type "1" it fetches the order with queryorder and takes the shop name
 * from ShopDataHelper. If the shop is not found there, it reads the name from the shop's XML
 * document instead, then builds one row per filled-in order timestamp in parseOrderMsg. For other
 * types it fetches the messages of that type with querymsg and shows them unchanged. The callbacks
 * fill the fields order and shopName, and both must be set before parseOrderMsg runs.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Order;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.common.ShopDataHelper;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.XMLCallback;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.percent.PercentFrameLayout;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 单个消息界面
 */
public class MessageInfoActivity extends BaseActivity {

	/**
	 * Bound by InjectUtil.inject in executeView from the id in the annotation, so it is usable
	 * only after that call.
	 */
	@InjectView(id=R.id.message_info_list)
	private ListView mListView;
	
	/**
	 * The click attribute names executeClickListener as the handler for taps on this layout.
	 */
	@InjectView(id=R.id.look_order_info_layout,click="executeClickListener")
	private PercentFrameLayout mLookOrderInfo;

	// 订单对象
	private Order order;

	// 订单对消息对象
	private QuickAdapter<OrderMsg> adapter;

	// 消息的订单号
	private String orderId;

	// 消息类型 1 2 3
	private String messageType;

	// 订单所涉及到的店铺名称
	private String shopName;

	/**
	 * Both extras are read before anything else because the title, the row styling and the choice
	 * of request all depend on messageType. The caller must supply messageType, since equals is
	 * called on it directly.
	 */
	@Override
	public void executeView() {
		setContentView(R.layout.activity_message_info);
		InjectUtil.inject(this);
		onClickReturn();
		orderId = getIntent().getStringExtra("orderId");
		messageType = getIntent().getStringExtra("messageType");
		// Type "1" puts the order id in the title and "2" shows system messages. Any other value,
		// not only "3", is titled as promotion messages.
		if (messageType.equals("1"))
			setTabTitle("订单" + orderId);
		else if (messageType.equals("2"))
			setTabTitle("系统消息");
		else
			setTabTitle("推广消息");

		// Each row's icon and bubble come from the activity's messageType, not from the item, so
		// all rows on one screen share the same look.
		adapter = new QuickAdapter<OrderMsg>(this,
				R.layout.activity_message_info_item) {

			// Sizes use unit 0, which is TypedValue.COMPLEX_UNIT_PX, so they are raw pixels from
			// CommonUtil.getRealPx: 10 for the time and 14 for the content. The time string is
			// reformatted by CommonUtil.string2DateFormat.
			@Override
			protected void convert(BaseAdapterHelper helper, OrderMsg item) {
				((TextView) helper.getView(R.id.message_info_time)).setTextSize(0,CommonUtil.getRealPx(10));
				helper.setText(R.id.message_info_time,
						CommonUtil.string2DateFormat(item.getTime()));
				((TextView) helper.getView(R.id.message_info_content)).setTextSize(0,CommonUtil.getRealPx(14));
				helper.setText(R.id.message_info_content, item.getContent());
				// A type outside "1" to "3" sets neither icon nor background.
				if (messageType.equals("1")) {
					helper.setImageResource(R.id.message_info_icon,
							R.drawable.message_order_icon);
					helper.setBackgroundRes(R.id.message_info_content_layout,
							R.drawable.message_info_order_bg);
				} else if (messageType.equals("2")) {
					helper.setImageResource(R.id.message_info_icon,
							R.drawable.message_system_icon);
					helper.setBackgroundRes(R.id.message_info_content_layout,
							R.drawable.message_info_system_bg);
				} else if (messageType.equals("3")) {
					helper.setImageResource(R.id.message_info_icon,
							R.drawable.message_promote_icon);
					helper.setBackgroundRes(R.id.message_info_content_layout,
							R.drawable.message_info_promote_bg);
				}
			}
		};
		mListView.setAdapter(adapter);
		// The loading indicator is shown once here, before whichever request follows.
		LoadingUtil.show(this);
		// The look-order entry stays visible only for type "1". Its click handler opens the order
		// of the orderId extra.
		if (messageType.equals("1")) {
			// 订单类型的消息，解析订单对象，然后生成所有消息
			executeHttpRequest(1);
		} else {
			// 其他类型消息，直接请求消息内容，然后展示
			executeHttpRequest(2);
			mLookOrderInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void executeClickListener(View v) {
		// The order id comes from the extra, so the entry works before or without the queryorder
		// answer that sets order.
		Intent intent = new Intent(this,OrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);	
	}

	@Override
	public void executeOtherListener() {

	}

	/**
	 * Action 1 loads the order, 2 loads plain messages of messageType, and 3 loads the shop XML to
	 * get the shop name. Action 3 is started only from action 1's success after order is set,
	 * because it reads order.getShopId().
	 */
	@Override
	public void executeHttpRequest(final int actionId) {
		switch (actionId) {
		case 1:

			RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL,
					"queryorder").add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName())
					.add("orderid", orderId);
			// Only the first entry of orderList is used. An empty list returns without adding
			// rows, so the screen stays empty.
			HttpUtil.getRequest(url, new JSONCallback(this) {
				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {					
					Log.e("louxia", jsonObj.toString());
					JSONArray orderArray = jsonObj.getJSONArray("orderList");
					if (orderArray.length() == 0)
						return;
					JSONObject jsonOrder = orderArray.getJSONObject(0);
					order = JSONParseHelper.parseOrderJson(jsonOrder);
					// A cached shop supplies the name at once. Otherwise action 3 fetches it and
					// calls parseOrderMsg itself, so on either path parseOrderMsg runs after
					// shopName is set.
					if (ShopDataHelper.get(order.getShopId()) != null) {
						shopName = ShopDataHelper.get(order.getShopId())
								.getName();
						parseOrderMsg();
					} else
						executeHttpRequest(3);

				}

				@Override
				public void onRequestFail(String errorMsg, String code) {

				}
			});
			break;

		case 2:
			// Unlike the list screen's query, this one sends messagetype along with the session id
			// and login name.
			RequestUrl url1 = new RequestUrl()
					.url(RequestUrl.SERVERURL, "querymsg")
					.add("messagetype", messageType)
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName());
			HttpUtil.getRequest(url1, new JSONCallback(this) {
				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					JSONArray messageArray = jsonObj
							.getJSONArray("messageList");
					// An empty messageList returns before clearAll, so rows already shown stay.
					// Otherwise the rows are replaced by one OrderMsg per entry, in array order.
					// Missing sendtime or content keys become empty strings through optString.
					if (messageArray.length() == 0)
						return;
					adapter.clearAll();
					List<OrderMsg> messageList = new ArrayList<OrderMsg>();
					for (int i = 0; i < messageArray.length(); i++) {
						JSONObject jsonMessage = messageArray.getJSONObject(i);
						OrderMsg orderMsg = new OrderMsg(jsonMessage
								.optString("sendtime"),jsonMessage.optString("content"));
						messageList.add(orderMsg);
					}
					adapter.addAll(messageList);
				}

				@Override
				public void onRequestFail(String errorMsg, String code) {

				}
			});
			break;

		case 3:
			HttpUtil.getRequest(RequestUrl.getShopXml(order.getShopId()),
					new XMLCallback() {
						@Override
						public void onRequestSuccess(XmlPullParser parser)
								throws Exception {
							try {
								// Walks pull events until the first start tag named Name anywhere
								// in the document. Its text becomes shopName, parseOrderMsg builds
								// the rows, and the method returns. A document without a Name tag
								// ends the loop with no rows added. Parse and IO errors are only
								// printed.
								int eventType = parser.getEventType();
								while (eventType != XmlPullParser.END_DOCUMENT) {
									switch (eventType) {
									case XmlPullParser.START_TAG:// 开始元素事件
										String nodeName = parser.getName();
										if ("Name".equals(nodeName)) {
											shopName = parser.nextText();
											parseOrderMsg();
											return;
										}
									}
									eventType = parser.next();
								}
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					});
			break;
		}
	}

	/**
	 * Builds the timeline from the order's timestamps. Each step adds a message only when its time
	 * is non-empty, and steps follow a fixed order rather than being sorted by time. The result is
	 * appended without clearing the adapter. chargeType "1" takes the cash-on-delivery texts and
	 * any other value the online-payment texts. Example: an online delivery order with only
	 * orderTime and chargeTime set yields two rows, the order-placed notice naming shopName and
	 * the paid notice naming the order id.
	 */
	private void parseOrderMsg() {
		List<OrderMsg> list = new ArrayList<OrderMsg>();

		// Within each payment branch, deliveryType "1" is delivery and "2" is pickup. Any other
		// deliveryType adds nothing here.
		if (!order.getChargeType().equals("1")) {
			// 在线支付

			if (order.getDeliveryType().equals("1")) {
				// 配送的消息
				if (!CommonUtil.isEmpty(order.getOrderTime())) {
					OrderMsg msg = new OrderMsg(order.getOrderTime(),
							"您已在店铺" + shopName + "下单，请在60分钟内完成支付，超时订单将取消。");
					list.add(msg);
				}
				if (!CommonUtil.isEmpty(order.getChargeTime())) {
					OrderMsg msg1 = new OrderMsg(order.getChargeTime(),
							"您的订单" + order.getOrderId() + "，已完成支付，正在为您分配配送员。");
					list.add(msg1);
				}
				if (!CommonUtil.isEmpty(order.getStartsendtime())) {
					OrderMsg msg2 = new OrderMsg(order.getStartsendtime(),
							"您的订单" + order.getOrderId() + "，已分配配送员："
									+ order.getDeliveryManId() + "。");
					list.add(msg2);
				}
				if (!CommonUtil.isEmpty(order.getTakegoodstime())) {
					OrderMsg msg3 = new OrderMsg(order.getTakegoodstime(),
							"您的订单" + order.getOrderId() + "，已提货，正在为您配送。");
					list.add(msg3);
				}

				if (!CommonUtil.isEmpty(order.getReceivetime())) {
					OrderMsg msg4 = new OrderMsg(order.getReceivetime(),
							"您的订单" + order.getOrderId() + "，已完成配送，欢迎您对我们的服务做出评价");
					list.add(msg4);
				}

				if (!CommonUtil.isEmpty(order.getDiscusstime())) {
					OrderMsg msg5 = new OrderMsg(order.getDiscusstime(),
							"您的订单" + order.getOrderId() + "，已完成评价，感谢您使用楼下生活，期待您的下次使用。");
					list.add(msg5);
				}
			} else if (order.getDeliveryType().equals("2")) {
				// 到店自提
				if (!CommonUtil.isEmpty(order.getOrderTime())) {
					OrderMsg msg = new OrderMsg(order.getOrderTime(),
							"您已在店铺" + shopName + "下单，请在60分钟内完成支付，超时订单将取消。");
					list.add(msg);
				}
				if (!CommonUtil.isEmpty(order.getChargeTime())) {
					OrderMsg msg1 = new OrderMsg(order.getChargeTime(),
							"您的订单" + order.getOrderId() + "，已完成支付，请凭提货码到店提货。");
					list.add(msg1);
				}
				if (!CommonUtil.isEmpty(order.getReceivetime())) {
					OrderMsg msg4 = new OrderMsg(order.getReceivetime(),
							"您的订单" + order.getOrderId() + "，已完成，欢迎您对我们的服务做出评价。");
					list.add(msg4);
				}
				if (!CommonUtil.isEmpty(order.getDiscusstime())) {
					OrderMsg msg5 = new OrderMsg(order.getDiscusstime(),
							"您的订单" + order.getOrderId() + "，已完成评价，感谢您使用楼下生活，期待您的下次使用。");
					list.add(msg5);
				}
			}

		} else {
			// 货到付款
			if (order.getDeliveryType().equals("1")) {
				// 配送的消息
				if (!CommonUtil.isEmpty(order.getOrderTime())) {
					OrderMsg msg = new OrderMsg(order.getOrderTime(),
							"您已在店铺" + shopName + "下单，正在为您分配配送员。");
					list.add(msg);
				}
				if (!CommonUtil.isEmpty(order.getStartsendtime())) {
					OrderMsg msg2 = new OrderMsg(order.getStartsendtime(),
							"您的订单" + order.getOrderId() + "，已分配配送员："
									+ order.getDeliveryManId() + "。");
					list.add(msg2);
				}
				if (!CommonUtil.isEmpty(order.getTakegoodstime())) {
					// The cash-on-delivery texts insert the order's total price as the amount of
					// cash to prepare.
					OrderMsg msg3 = new OrderMsg(order.getTakegoodstime(),
							"您的订单" + order.getOrderId() + "，正在为您配送，请准备现金"
									+ order.getTotalPrice() + "元。");
					list.add(msg3);
				}

				if (!CommonUtil.isEmpty(order.getReceivetime())) {
					OrderMsg msg4 = new OrderMsg(order.getReceivetime(),
							"您的订单" + order.getOrderId() + "，已完成配送，欢迎您对我们的服务做出评价");
					list.add(msg4);
				}

				if (!CommonUtil.isEmpty(order.getDiscusstime())) {
					OrderMsg msg5 = new OrderMsg(order.getDiscusstime(),
							"您的订单" + order.getOrderId() + "，已完成评价，感谢您使用楼下生活，期待您的下次使用。");
					list.add(msg5);
				}
			} else if (order.getDeliveryType().equals("2")) {
				// 到店自提
				if (!CommonUtil.isEmpty(order.getOrderTime())) {
					OrderMsg msg = new OrderMsg(order.getOrderTime(),
							"您已在店铺" + shopName + "下单，请准备现金" + order.getTotalPrice()
									+ "元，凭提货码到店提货。");
					list.add(msg);
				}
				if (!CommonUtil.isEmpty(order.getReceivetime())) {
					OrderMsg msg4 = new OrderMsg(order.getReceivetime(),
							"您的订单" + order.getOrderId() + "，已完成，欢迎您对我们的服务做出评价。");
					list.add(msg4);
				}
				if (!CommonUtil.isEmpty(order.getDiscusstime())) {
					OrderMsg msg5 = new OrderMsg(order.getDiscusstime(),
							"您的订单" + order.getOrderId() + "，已完成评价，感谢您使用楼下生活，期待您的下次使用。");
					list.add(msg5);
				}

			}
		}
		// The cancel message is checked after both branches, so when present it is always the last
		// row, even for an unrecognised deliveryType.
		if (!CommonUtil.isEmpty(order.getCancelTime())) {
			OrderMsg msg5 = new OrderMsg(order.getCancelTime(), "您的订单已取消，欢迎您反馈购物过程中遇到问题，期待您的下次购物。");
			list.add(msg5);
		}
		adapter.addAll(list);
	}

	/**
	 * Inner class holding one row: a time string later formatted by CommonUtil.string2DateFormat,
	 * and the text shown. Both the server messages and the built order timeline use it.
	 */
	class OrderMsg {
		String time;
		String content;

		public OrderMsg(String time, String content) {
			super();
			this.time = time;
			this.content = content;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}
}
