/*
 * Lists the logged-in user's messages from the querymsg request and opens MessageInfoActivity for
 * a tapped row. executeView sets up the adapter and the item click handler, then starts the single
 * request through executeHttpRequest. Its success callback replaces the adapter's rows with parsed
 * Message objects. The intent carries the orderId and messageType extras that MessageInfoActivity
 * reads.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Message;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面——（消息管理）
 */
public class MessageManageActivity extends BaseActivity {

	// 消息列表
	@InjectView(id=R.id.message_manage_list)
	private ListView mListView;

	// 消息列表adapter
	private QuickAdapter<Message> adapter;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_message_manage);
		InjectUtil.inject(this);
		onClickReturn();
		setTabTitle("消息管理");

		adapter = new QuickAdapter<Message>(this,
				R.layout.activity_message_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, Message item) {
				// Type "1" rows are titled with the order id, and "2" and "3" with fixed labels.
				// Another type sets no icon or title but still fills content and time, with the
				// time formatted by CommonUtil.getMessageTime.
				if (item.getMessageType().equals("1")) {
					helper.setImageResource(R.id.message_icon,
							R.drawable.message_order_icon);
					helper.setText(R.id.message_title, item.getOrderId());
				} else if (item.getMessageType().equals("2")) {
					helper.setImageResource(R.id.message_icon,
							R.drawable.message_system_icon);
					helper.setText(R.id.message_title, "系统消息");
				} else if (item.getMessageType().equals("3")) {
					helper.setImageResource(R.id.message_icon,
							R.drawable.message_promote_icon);
					helper.setText(R.id.message_title, "推广消息");
				}

				helper.setText(R.id.message_content, item.getContent());
				helper.setText(R.id.message_time,
						CommonUtil.getMessageTime(item.getSendtime()));

			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's Message for the tapped row. orderId is
				// passed for every type, though MessageInfoActivity uses it only for type "1".
				Message clickMessage = (Message) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(MessageManageActivity.this,
						MessageInfoActivity.class);
				intent.putExtra("orderId", clickMessage.getOrderId());
				intent.putExtra("messageType", clickMessage.getMessageType());
				startActivity(intent);
			}
		});
		// executeHttpRequest ignores its action id, so 0 is only a placeholder argument.
		executeHttpRequest(0);
	}

	@Override
	public void executeClickListener(View v) {

	}

	@Override
	public void executeOtherListener() {

	}

	/**
	 * Every call shows the loading indicator and sends querymsg with just the session id and login
	 * name. No messagetype filter is sent.
	 */
	@Override
	public void executeHttpRequest(final int actionId) {
		LoadingUtil.show(this);
		RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL,
				"querymsg").add("sessionid", GlobalData.getSessionId()).add(
				"loginname", GlobalData.getLoginName());
		
		HttpUtil.getRequest(url, new JSONCallback(this) {

			@Override
			public void onRequestSuccess(JSONObject jsonObj)
					throws JSONException {
				JSONArray messageArray = jsonObj.getJSONArray("messageList");
				// An empty list returns before clearAll, so rows from an earlier load stay.
				// Otherwise all rows are replaced by the parsed list in array order.
				if (messageArray.length() == 0)
					return;
				adapter.clearAll();
				List<Message> messageList = new ArrayList<Message>();
				for (int i = 0; i < messageArray.length(); i++) {
					JSONObject jsonMessage = messageArray.getJSONObject(i);
					Message message = JSONParseHelper
							.parseMessageJson(jsonMessage);
					messageList.add(message);
				}
				adapter.addAll(messageList);
			}

			@Override
			public void onRequestFail(String errorMsg, String code) {

			}
		});
	}

}
