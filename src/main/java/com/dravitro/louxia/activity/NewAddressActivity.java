/*
 * Edits an existing delivery address or adds a new one. Typed detail text starts a city-scoped POI
 * search, and its point results fill a drop-down list. Choosing a list item, returning from the
 * map screen or loading a passed-in address sets both the accepted text held in content and the
 * latitude and longitude. Saving goes ahead only while the detail field still equals content, and
 * then sends a manageaddress request that either modifies the passed-in address or adds a new one.
 * A modification returns RESULT_OK. An addition publishes the new Address on the event bus before
 * closing, after first making it the default through a second request when the caller reported
 * zero addresses.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Address;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.DensityUtils;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.volley.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends BaseActivity implements View.OnClickListener,
		OnGetPoiSearchResultListener {

	private TextView title;
	private LinearLayout rightIcon;
	private TextView addressCity;
	private AutoCompleteTextView addressDetail;
	private EditText doorPlate;
	private ListView mListView;
	private LinearLayout byMapFind;
	private ImageView addressSave;
	private QuickAdapter<PoiInfo> adapter;
	private TextView mMap;
	private String cityName;
	private String loginName;
	private String sessionId;
	/**
	 * These are the coordinates sent with the save. For a new address they stay 0.0 until a list
	 * item or the map result sets them.
	 */
	private double latitude;
	private double longitude;
	private PoiSearch mPoiSearch = null;
	/**
	 * Holds the last address text accepted from a list pick, the map screen or the loaded address.
	 * Typed text that differs from it lets the watcher search and blocks saving.
	 */
	private String content = "";
	/**
	 * Holds the address being edited, taken from the intent. When it is null the screen adds a new
	 * address, which selects operatetype 0 rather than 1 in onClick and the add branch after
	 * success.
	 */
	private Address address;
	/**
	 * Filled only when adding; the server's address id is set on it later and then it is posted on
	 * the bus.
	 */
	private Address newAddress = new Address();
	/**
	 * Holds the address count from the caller. A value of 0, which is also the default when the
	 * extra is absent, makes a newly added address the default one.
	 */
	private int addressNum;
	
	@Inject
	EventBus bus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		// Injection runs after setContentView, so the bus is set before any save click can reach
		// it.
		InjectUtil.inject(this);
		initView();
	}

	private void initView() {
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("收货地址管理");
		returnIcon.setVisibility(View.VISIBLE);

		addressNum = this.getIntent().getIntExtra("addressNum", 0);
		
		rightIcon = (LinearLayout) findViewById(R.id.common_header_right_icon);
		rightIcon.setVisibility(View.VISIBLE);

		addressCity = (TextView) findViewById(R.id.address_city);
		addressDetail = (AutoCompleteTextView) findViewById(R.id.address_detail_address);
		doorPlate = (EditText) findViewById(R.id.address_door_plate);
		TextFocusListener.setOnFocusChangeListener(addressDetail);
		TextFocusListener.setOnFocusChangeListener(doorPlate);
		addressDetail.setFocusable(true);
		addressDetail.requestFocus();
		// When the name contains 市 anywhere, its last character is cut for the search query only.
		// The label keeps the full name.
		cityName = AppConfig.getCityName();
		addressCity.setText(cityName);
		if (cityName.contains("市")) {
			cityName = cityName.substring(0, cityName.length() - 1);
		}
		// Present only when editing; its stored text and coordinates prefill the form.
		address = this.getIntent().getParcelableExtra("address");
		if (address != null) {
			// Expects the stored form "city detail [doorplate]" joined by single spaces, as save
			// builds it. Without a space str[1] throws. A detail containing spaces takes every part
			// between the city and the last part, the doorplate (empty when the form ends in a space).
			String[] str = address.getAddress().split(" ", -1);
			// For example, the parts [A, B, C, D] become [A, "B C", D].
			if (str.length > 3) {
				str = new String[] { str[0], TextUtils.join(" ", Arrays.copyOfRange(str, 1, str.length - 1)),
						str[str.length - 1] };
			}
			addressCity.setText(str[0]);
			addressDetail.setText(str[1]);
			// Seeding content with the loaded detail lets an unedited save pass the match check in
			// onClick. The watcher is attached later, so this setText starts no search.
			content = str[1];
			// The unchanged address keeps its own place.
			latitude = Double.parseDouble(address.getLatitude());
			longitude = Double.parseDouble(address.getLongitude());
			if (str.length > 2) {
				doorPlate.setText(str[2]);
			}
		}
		mListView = (ListView) findViewById(R.id.baidu_address_list);
		// Rows show only the POI name, although picking one stores its address followed by its
		// name.
		adapter = new QuickAdapter<PoiInfo>(this,
				R.layout.popup_window_address_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, PoiInfo item) {
				helper.setText(R.id.address_poi_name, item.name);
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PoiInfo result = (PoiInfo) parent.getItemAtPosition(position);
				// content is set before setText, so the watcher sees the new text equal to content
				// and does not search again. The text joins without a separator, so address "X
				// Road" with name "Y Mall" gives "X RoadY Mall".
				content = result.address + result.name;
				NewAddressActivity.this.latitude = result.location.latitude;
				NewAddressActivity.this.longitude = result.location.longitude;
				addressDetail.setText(result.address + result.name);
				// The list reappears only when a later search returns point results.
				mListView.setVisibility(View.GONE);
			}
		});

		mMap = (TextView) findViewById(R.id.main_header_right);
		mMap.setText("地图");
		byMapFind = (LinearLayout) findViewById(R.id.address_by_map_layout);
		addressSave = (ImageView) findViewById(R.id.address_add_icon);
		// The header icon and the map row both open the map picker through the same branch of
		// onClick.
		byMapFind.setOnClickListener(this);
		rightIcon.setOnClickListener(this);
		addressSave.setOnClickListener(this);
		// These session values are read once here and sent in every manageaddress request.
		loginName = PreferencesUtils.getString(getApplicationContext(),
				"loginname");
		sessionId = PreferencesUtils.getString(getApplicationContext(),
				"sessionid");

		// 初始化搜索模块，注册搜索事件监听
		mPoiSearch = PoiSearch.newInstance();
		// Results arrive in onGetPoiResult, and the search object is released in onDestroy.
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// The watcher is attached after any prefill, so filling the form from the intent triggers
		// no search.
		addressDetail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the list without searching.
				if (s.length() <= 0) {
					mListView.setVisibility(View.GONE);
				} else {
					// Skips the search when the change only restores the accepted text, such as a
					// setText after a list pick or a map result.
					if (!content.equals(s.toString())) {
						// Every other change starts a search in the shortened cityName using the
						// whole field text, and the results replace the list in onGetPoiResult.
						mPoiSearch.searchInCity((new PoiCitySearchOption())
								.city(cityName).keyword(
										addressDetail.getText().toString()));
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only resultCode is checked, so RESULT_OK from any request is treated as a map pick whose
		// extras carry the address text and coordinates.
		switch (resultCode) {
		case RESULT_OK:
			Bundle b = data.getExtras();
			String address = b.getString("address");
			latitude = b.getDouble("latitude");
			longitude = b.getDouble("longitude");
			// Set before setText so the watcher skips a search for the picked text.
			content = address;
			addressDetail.setText(address);
			break;

		default:
			break;
		}
	}

	// 收货地址管理操作类型参数 operatetype：增加新地址=0，修改地址=1，设置默认地址=2
	@Override
	public void onClick(View v) {
		Intent intent;
		String url;
		// Request code 1 is passed but is not read back in onActivityResult.
		switch (v.getId()) {
		case R.id.common_header_right_icon:
		case R.id.address_by_map_layout:
			intent = new Intent(NewAddressActivity.this, BaiduMapActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.address_add_icon:
			// The checks run in order: first a blank detail, then a detail that was typed rather
			// than accepted.
			if (CommonUtil.isEmpty(addressDetail.getText().toString().trim())) {
				ToastUtil.showToast(getApplicationContext(), "请输入所在地址");
				break;
			}
			// A match keeps the sent coordinates tied to the text. For example, picking a result
			// and then adding a character leaves content stale and blocks the save.
			if (!content.equals(addressDetail.getText().toString().trim())) {
				ToastUtil.showToast(getApplicationContext(), "输入地址有误");
				break;
			}
			String addressInfo = "";
			try {
				// City, detail and doorplate are joined by single spaces and encoded as one
				// parameter. An empty doorplate leaves a trailing space, which initView reads back
				// as an empty doorplate.
				addressInfo = URLEncoder.encode(addressCity.getText()
						.toString().trim()
						+ " "
						+ addressDetail.getText().toString().trim()
						+ " "
						+ doorPlate.getText().toString().trim(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Editing reuses the existing address id and first phone. Adding sends the login name
			// as the first phone and builds newAddress for the event.
			if (address != null) {
				url = RequestUrl.SERVERURL + "manageaddress?sessionid="
						+ sessionId + "&loginname=" + loginName
						+ "&operatetype=1" + "&addressid="
						+ address.getAddressId() + "&addressee=" + loginName
						+ "&address=" + addressInfo + "&addresslongitude="
						+ longitude + "&addresslatitude=" + latitude
						+ "&firstphone=" + address.getFirstPhone()
						+ GlobalData.getUrlCommonField(getApplicationContext());
			} else {
				url = RequestUrl.SERVERURL + "manageaddress?sessionid="
						+ sessionId + "&loginname=" + loginName
						+ "&operatetype=0" + "&addressee=" + loginName
						+ "&address=" + addressInfo + "&addresslongitude="
						+ longitude + "&addresslatitude=" + latitude
						+ "&firstphone=" + loginName
						+ GlobalData.getUrlCommonField(getApplicationContext());
				// Holds the same text as addressInfo but unencoded, so listeners get the readable
				// form.
				newAddress.setAddress(addressCity.getText().toString().trim()
						+ " " + addressDetail.getText().toString().trim() + " "
						+ doorPlate.getText().toString().trim());
				// Coordinates are stored as strings, matching how initView parses them back with
				// Double.parseDouble.
				newAddress.setLatitude(latitude+"");
				newAddress.setLongitude(longitude+"");
			}
			LoadingUtil.show(NewAddressActivity.this);
			HttpUtil.getRequest(url, new RequestManager.RequestListener() {
				@Override
				public void onSuccess(String response, String url, int actionId) {
					String result;
					String errorMsg;
					try {
						JSONObject jsonObj = new JSONObject(response);
						result = jsonObj.getString("code");
						errorMsg = CommonUtil.utfDecode(jsonObj
								.optString("errormsg"));
						// A code of "1" means success; any other code shows the decoded errormsg
						// from the server.
						if (result.equals("1")) {
							if(address != null){

								LoadingUtil.dismiss();
								ToastUtil.showToast(getApplicationContext(), "地址修改成功！");
								NewAddressActivity.this.setResult(RESULT_OK);
								finish();
							}else{

								// The add response must carry addressid. If it is missing,
								// getString throws and the catch shows the network error toast.
								String addressId = jsonObj.getString("addressid");
								newAddress.setAddressId(addressId);
								// With no prior addresses, the new one is made default through a
								// second request before the event fires. Otherwise the event fires
								// at once.
								if(addressNum == 0){
									
									setDefaultAddress(addressId);			
								}else{

									LoadingUtil.dismiss();
									ToastUtil.showToast(getApplicationContext(), "地址添加成功！");
									bus.fireEvent("event_new_address", newAddress);
									finish();
								}
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									errorMsg);
							LoadingUtil.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showToast(getApplicationContext(), "网络请求错误！");
						LoadingUtil.dismiss();
					}
				}

				@Override
				public void onError(String errorMsg, String url, int actionId) {
					ToastUtil.showToast(getApplicationContext(), "网络请求错误！");
					LoadingUtil.dismiss();
				}
			});
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends operatetype 2 for the id returned by the add. On a parsed response it reports success,
	 * publishes newAddress, which already carries that id, and closes the screen.
	 */
	private void setDefaultAddress(String addressId){
		String url = RequestUrl.SERVERURL + "manageaddress?sessionid="
				+ sessionId + "&loginname=" + loginName + "&operatetype=2"
				+ "&addressid=" +addressId
				+ GlobalData.getUrlCommonField(getApplicationContext());
		VolleyHelper.httpJsonRequest(this, url, new JsonListener(this) {
			
			@Override
			public void parseJson(JSONObject response) {
				ToastUtil.showToast(getApplicationContext(), "地址添加成功！");
				bus.fireEvent("event_new_address", newAddress);
				finish();
			}
		});
	}

	/**
	 * Detail results are not used; only the list search is handled.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result, a not-found error or an empty list shows a toast and returns, leaving the
		// current list and its visibility as they were.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND
				|| result.getAllPoi() == null
				|| result.getAllPoi().size() == 0) {
			Toast.makeText(getApplicationContext(), "未找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}

		List<PoiInfo> lists = new ArrayList<PoiInfo>();
		for (PoiInfo poi : result.getAllPoi()) {
			// Keeps only named point-type entries. If none remain, the list is hidden.
			if (poi != null && poi.name != null
					&& poi.type == PoiInfo.POITYPE.POINT) {
				lists.add(poi);
			}
		}
		if (lists.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			adapter.clearAll();
			adapter.addAll(lists);
			// Passes 212 dp scaled by the screen density as the height argument, for example 424
			// at density 2.0.
			CommonUtil.setListViewHeightBasedOnChildren(mListView, 212
					* DensityUtils.getDensity(getApplicationContext()));
		}else{
			mListView.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onDestroy() {
		// Releases the search object created in initView before the base teardown.
		mPoiSearch.destroy();
		adapter.clearAll();
		super.onDestroy();
	}

}
