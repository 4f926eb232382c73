/*
 * Shows the user's delivery addresses loaded from the server and lets them set a default, edit,
 * delete or add one. When opened with the "choiceAddress" extra, it instead returns a picked
 * address to the caller. queryAddressList empties the adapter and requests the list.
 * queryAddressListener fills the adapter and records the row marked iscommonuse "2" in
 * defaultAddress and defaultPosition, which the default switch, the delete flow and the back
 * button rely on. A long press sets isEditDelete so every row shows its modify and delete
 * controls, and a plain tap clears it. An OK result from a started screen, or the
 * "event_new_address" event, triggers a reload; the event subscription is injected in onResume and
 * removed in onPause.
 */
package com.dravitro.louxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Address;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAddressActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.main_header_title)
	private TextView title;

	@InjectView(id = R.id.my_address_list)
	private ListView mListView;

	@InjectView(id = R.id.my_address_empty_layout)
	private LinearLayout myAddressEmpty;

	@InjectView(id = R.id.address_add_icon)
	private ImageView mNewAddress;

	private QuickAdapter<Address> adapter;

	private List<Address> dataList = new ArrayList<Address>();

	/**
	 * Row last picked by a modify or delete button; the delete reply handler reads this field when
	 * the response arrives, not a copy taken when the request was sent.
	 */
	private Address address;
	/**
	 * Null until a loaded list contains a row marked "2"; while null, the return icon in choice
	 * mode just finishes.
	 */
	private Address defaultAddress;

	/**
	 * Adapter index of the default row; starts at 0 and is not reset by queryAddressList, so after
	 * a reload with no default row it keeps its earlier value.
	 */
	private int defaultPosition = 0;
	/**
	 * Tapped row waiting for the server to confirm it as the new default.
	 */
	private int clickPosition = 0;
	private boolean isOrderChoiceAddress = false;

	private String loginName;

	private String sessionId;

	/**
	 * True only after a long press; convert uses it to show the operator controls and hide the
	 * default icon.
	 */
	private boolean isEditDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_address);
		InjectUtil.inject(this);
		initView();
	}

	private void initView() {
		// Missing extra means management mode; true means a tap returns the address to the caller.
		isOrderChoiceAddress = getIntent().getBooleanExtra("choiceAddress", false);
		title.setText("收货地址管理");
		returnIcon = (LinearLayout) findViewById(R.id.common_return_icon);
		returnIcon.setVisibility(View.VISIBLE);
		returnIcon.setOnClickListener(this);
		loginName = PreferencesUtils.getString(getApplicationContext(), "loginname");
		sessionId = PreferencesUtils.getString(getApplicationContext(), "sessionid");
		mNewAddress = (ImageView) findViewById(R.id.address_add_icon);
		mNewAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsAddressActivity.this, NewAddressActivity.class);
				// Row count of the adapter itself, so the footer view is not included.
				intent.putExtra("addressNum", adapter.getCount());
				// onActivityResult ignores the request code, so both this and the modify screen
				// reload on any RESULT_OK.
				startActivityForResult(intent, 1);
			}
		});

		adapter = new QuickAdapter<Address>(this, R.layout.include_address_list_item) {

			@Override
			protected void convert(BaseAdapterHelper helper, Address item) {
				TextView addressDetail = helper.getView(R.id.my_address_item_detail);
				// "2" in iscommonuse marks the default address. defaultAddress and defaultPosition
				// are also set when the list arrives, so a default row not bound yet is known too.
				if (item.getIsCommonUse().equals("2")) {
					addressDetail.setTextColor(Color.parseColor("#Ff6600"));
					// In edit mode the default icon is hidden so the operator controls take its
					// place.
					helper.setBooleanVisibility(isEditDelete ? false : true, R.id.my_address_default_icon);
					defaultAddress = item;
					defaultPosition = helper.getPosition();
				} else {
					helper.setBackgroundColor(R.id.my_address_list_item_layout, Color.WHITE);
					addressDetail.setTextColor(Color.parseColor("#2D2D2D"));
					helper.getView(R.id.my_address_default_icon).setVisibility(View.GONE);
				}
				helper.setBooleanVisibility(isEditDelete ? true : false, R.id.my_address_operator_layout);
				addressDetail.setText(item.getAddress());
				// The row index goes into the tag because one shared listener, onClick, serves
				// every row and needs it to find the Address.
				helper.getView(R.id.my_address_operator_modify).setTag(helper.getPosition());
				helper.getView(R.id.my_address_operator_modify).setOnClickListener(GoodsAddressActivity.this);
				helper.getView(R.id.my_address_operator_delete).setTag(helper.getPosition());
				helper.getView(R.id.my_address_operator_delete).setOnClickListener(GoodsAddressActivity.this);
			}
		};

		View footView = LayoutInflater.from(this).inflate(R.layout.include_common_foot_view, null);
		TextView footText = (TextView) footView.findViewById(R.id.foot_view_text);
		footText.setText("长按可进行编辑和删除");
		// The footer is added as not selectable and still counts in the ListView's item count.
		mListView.addFooterView(footView, null, false);
		mListView.setAdapter(adapter);
		queryAddressList();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isEditDelete = false;
				// The footer occupies the last position, so taps on it are skipped; with 3
				// addresses the count is 4 and the footer sits at position 3.
				if (position != parent.getCount() - 1) {
					Address address = (Address) parent.getItemAtPosition(position);
					if (isOrderChoiceAddress) {
						sendAddress(address);
					} else {
						// Asks the server to make this address the default (operatetype=2); local
						// rows change only when modifyDefaultAddressListener sees code "1".
						String url = RequestUrl.SERVERURL + "manageaddress?sessionid=" + sessionId + "&loginname="
								+ loginName + "&operatetype=2&addressid=" + address.getAddressId()
								+ GlobalData.getUrlCommonField(getApplicationContext());
						clickPosition = position;
						LoadingUtil.show(GoodsAddressActivity.this);
						VolleyHelper.httpJsonRequest(GoodsAddressActivity.this, url, modifyDefaultAddressListener);
					}
				}
				// Redraws every row, which also hides the edit controls because isEditDelete was
				// just cleared.
				adapter.notifyDataSetChanged();
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				isEditDelete = true;
				adapter.notifyDataSetChanged();
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * On code "1", moves the "2" mark from defaultPosition to clickPosition. For example, a
	 * default at 0 and a tap at 2 leave row 0 as "1", row 2 as "2" and defaultPosition at 2. Any
	 * other code shows the decoded errormsg.
	 */
	private JsonListener modifyDefaultAddressListener = new JsonListener(this) {

		@Override
		public void parseJson(JSONObject response) {
			try {
				String result = response.getString("code");
				String errorMsg = CommonUtil.utfDecode(response.optString("errormsg"));
				if (result.equals("1")) {
					adapter.getItem(defaultPosition).setIsCommonUse("1");
					adapter.getItem(clickPosition).setIsCommonUse("2");
					defaultPosition = clickPosition;
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Old rows and defaultAddress are dropped before the request, so stale entries are not shown
	 * while the reply is pending.
	 */
	private void queryAddressList() {
		isEditDelete = false;
		defaultAddress = null;
		dataList.clear();
		adapter.clearAll();
		String url = RequestUrl.SERVERURL + "queryaddress?sessionid=" + sessionId + "&loginname=" + loginName
				+ GlobalData.getUrlCommonField(getApplicationContext());
		LoadingUtil.show(this);
		VolleyHelper.httpJsonRequest(this, url, queryAddressListener);
	}

	/**
	 * Builds one Address per "addresslist" entry, URL-decoding only the address text as UTF-8. A
	 * missing field throws, is caught, and leaves the rows parsed so far in dataList but never
	 * added to the adapter.
	 */
	private JsonListener queryAddressListener = new JsonListener(this) {
		@Override
		public void parseJson(JSONObject response) {

			try {
				JSONArray addressArray = response.getJSONArray("addresslist");
				// An empty array switches to the empty layout instead of the list.
				if (addressArray.length() != 0) {
					for (int i = 0; i < addressArray.length(); i++) {
						JSONObject jsonObj = addressArray.getJSONObject(i);
						Address address = new Address();
						address.setAddress(URLDecoder.decode(jsonObj.getString("address"), "utf-8"));
						address.setAddressee(jsonObj.getString("addressee"));
						address.setAddressId(jsonObj.getString("addressid"));
						address.setEditTime(jsonObj.getString("edittime"));
						address.setFirstPhone(jsonObj.getString("firstphone"));
						address.setIsCommonUse(jsonObj.getString("iscommonuse"));
						if (address.getIsCommonUse().equals("2")) {
							defaultAddress = address;
							// The server index matches the adapter index because the adapter was
							// cleared and gets the rows in this same order.
							defaultPosition = i;
						}
						address.setLatitude(jsonObj.getString("latitude"));
						address.setLongitude(jsonObj.getString("longitude"));
						address.setStatus(jsonObj.getString("status"));
						address.setUserName(jsonObj.getString("username"));
						Log.e("louxia", address.getLatitude() + "-------------" + address.getLongitude());
						dataList.add(address);
					}
					if (dataList.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						myAddressEmpty.setVisibility(View.GONE);
					}
					adapter.addAll(dataList);
					adapter.notifyDataSetChanged();
				} else {
					mListView.setVisibility(View.GONE);
					myAddressEmpty.setVisibility(View.VISIBLE);
				}
			} catch (JSONException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any started screen finishing with RESULT_OK causes a
		// reload.
		switch (resultCode) {
		case Activity.RESULT_OK:
			LoadingUtil.show(this);
			queryAddressList();
			break;
		default:
			break;
		}
	}

	@OnEvent(name = "event_new_address", onBefore = true, ui = true)
	public void onNewAddressEvent(Address newAddress) {
		// In choice mode the newly created address is returned at once instead of reloading the
		// list.
		if (isOrderChoiceAddress) {
			sendAddress(newAddress);
		} else {
			LoadingUtil.show(this);
			queryAddressList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_return_icon:
			// In choice mode, back returns the default address of the loaded list if it has one,
			// otherwise it just closes.
			if (isOrderChoiceAddress && defaultAddress != null) {
				sendAddress(defaultAddress);
			} else {
				finish();
			}

			break;
		case R.id.my_address_operator_modify:
			int position = (Integer) v.getTag();
			address = adapter.getItem(position);
			Intent intent = new Intent(GoodsAddressActivity.this, NewAddressActivity.class);
			intent.putExtra("address", address);
			startActivityForResult(intent, 1);
			break;
		case R.id.my_address_operator_delete:
			int position2 = (Integer) v.getTag();
			address = adapter.getItem(position2);
			// operatetype=3 deletes the address; the reply body is not inspected, and the success
			// toast follows any response.
			String url = RequestUrl.SERVERURL + "manageaddress?sessionid=" + sessionId + "&loginname=" + loginName
					+ "&operatetype=3" + "&addressid=" + address.getAddressId()
					+ GlobalData.getUrlCommonField(getApplicationContext());
			VolleyHelper.jsonRequest(this, url, new JsonListener(this) {

				@Override
				public void parseJson(JSONObject response) {
					// Deleting the default row while others remain promotes another row before
					// reloading: row 0, or row 1 if row 0 was the one deleted. Deleting the
					// default at index 0 of 3 rows promotes row 1.
					if (address.getIsCommonUse().equals("2") && adapter.getCount() > 1) {
						String url;
						if (!address.getAddressId().equals(adapter.getItem(0).getAddressId())) {
							url = RequestUrl.SERVERURL + "manageaddress?sessionid=" + sessionId + "&loginname="
									+ loginName + "&operatetype=2&addressid=" + adapter.getItem(0).getAddressId()
									+ GlobalData.getUrlCommonField(getApplicationContext());
						} else {
							url = RequestUrl.SERVERURL + "manageaddress?sessionid=" + sessionId + "&loginname="
									+ loginName + "&operatetype=2&addressid=" + adapter.getItem(1).getAddressId()
									+ GlobalData.getUrlCommonField(getApplicationContext());
						}
						LoadingUtil.show(GoodsAddressActivity.this);
						VolleyHelper.httpJsonRequest(GoodsAddressActivity.this, url, new JsonListener(
								GoodsAddressActivity.this) {

							@Override
							public void parseJson(JSONObject response) {
								ToastUtil.showToast(getApplicationContext(), "删除地址成功");

								queryAddressList();
							}
						});
					} else {
						ToastUtil.showToast(getApplicationContext(), "删除地址成功");

						queryAddressList();
					}
				}
			}, errorListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Attached only to the delete request.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showToast(getApplicationContext(), "网络请求错误");

		}
	};

	/* 地址选择成功之后，将地址传给订单页面 */
	private void sendAddress(Address address) {

		// Marks the picked address as default with a fire-and-forget request that uses the
		// GlobalData session values rather than those read from preferences. It then returns the
		// address text and coordinates as RESULT_OK and closes.
		RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL, "manageaddress")
				.add("sessionid", GlobalData.getSessionId()).add("loginname", GlobalData.getLoginName())
				.add("operatetype", "2").add("addressid", address.getAddressId());
		HttpUtil.onlyRequest(url.build());

		Intent intents = new Intent();
		intents.putExtra("address", address.getAddress());
		intents.putExtra("latitude", address.getLatitude());
		intents.putExtra("longitude", address.getLongitude());
		setResult(Activity.RESULT_OK, intents);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}

	@Override
	public void onDestroy() {
		// Cancels queued Volley requests tagged with this activity, so their listeners do not
		// touch views after destroy.
		VolleyHelper.getQueue(this).cancelAll(this);
		super.onDestroy();
	}

}
