/*
 * Lists the users who registered with the current user's invite code. executeView binds the views
 * and installs a QuickAdapter that shows each PromoUser with a masked username and a shortened
 * registration time. It then calls executeHttpRequest, which ignores its action id and queries
 * querypromouser with the session id and login name. The reply's promouserlist decides which
 * layout is visible: the empty-state layout, or a count above the filled list.
 */
package com.dravitro.louxia.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.PromoUser;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareRecordActivity extends BaseActivity{
	
	
	@InjectView(id = R.id.no_share_record_layout)  
    private LinearLayout noRecordLayout;
	
	@InjectView(id = R.id.share_record_count_layout)  
    private LinearLayout recordCountLayout;
	
	@InjectView(id = R.id.share_record_count)  
    private TextView recordCountView;
	
	@InjectView(id = R.id.share_record_list)  
    private ListView mListView;
	
	private QuickAdapter<PromoUser> adapter;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_share_record);
		InjectUtil.inject(this);
		super.onClickReturn();
    	setTabTitle("分享好友");
    	
    	adapter = new QuickAdapter<PromoUser>(this, R.layout.include_share_record_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, PromoUser item) {
				// The username passes through encryptPhone; registertime was already cut down by
				// formatDate when the item was built.
				helper.setText(R.id.share_record_phone, encryptPhone(item.getUsername()));
				helper.setText(R.id.share_record_time, item.getRegistertime());
			}
		};
		mListView.setAdapter(adapter);
		executeHttpRequest(0);
	}

	@Override
	public void executeClickListener(View v) {
	}

	@Override
	public void executeOtherListener() {
	}

	@Override
	public void executeHttpRequest(int actionId) {
		RequestUrl request = new RequestUrl().url(RequestUrl.SERVERURL, "querypromouser")
				.add("sessionid", GlobalData.getSessionId())
				.add("loginname", GlobalData.getLoginName());
		
		HttpUtil.getRequest(this, request, new JSONCallback(this) {
			
			@Override
			public void onRequestSuccess(JSONObject jsonObj) throws JSONException {
				// getJSONArray throws JSONException when "promouserlist" is absent, and then
				// neither layout's visibility is changed.
				JSONArray promoArray = jsonObj.getJSONArray("promouserlist");
				if (promoArray.length() == 0) {
					recordCountLayout.setVisibility(View.GONE);
					noRecordLayout.setVisibility(View.VISIBLE);
				} else {
					noRecordLayout.setVisibility(View.GONE);
					recordCountLayout.setVisibility(View.VISIBLE);
					
					// The count is the number of array entries, e.g. three entries show "3".
					recordCountView.setText(promoArray.length() + "");
					for (int i = 0; i < promoArray.length(); i++) {
						PromoUser promo = new PromoUser();
						
						JSONObject promoObj = promoArray.getJSONObject(i);
						promo.setAdvid(promoObj.getString("advid"));
						promo.setRegistertime(formatDate(promoObj.getString("registertime")));
						promo.setUsername(promoObj.getString("username"));
						
						// Items are appended to whatever the adapter already holds; nothing is
						// cleared before the loop.
						adapter.add(promo);
					}
				}
			}
			
			@Override
			public void onRequestFail(String errorMsg, String url) {
			}
		});
	}
	
	/**
	 * Replaces characters 3 to 7 with five asterisks, e.g. "13812345678" becomes "138*****678".
	 * Strings shorter than 8 characters throw StringIndexOutOfBoundsException.
	 */
	private String encryptPhone(String phone) {
		return phone.substring(0, 3) + "*****" + phone.substring(8);
	}
	
	/**
	 * Keeps only the part before the space when the string splits into exactly two pieces, e.g. "A
	 * B" becomes "A", while "A B C" and a string with no space come back unchanged. Input that
	 * CommonUtil.isEmpty reports as empty is returned as is.
	 */
	private String formatDate(String time) {
		if (!CommonUtil.isEmpty(time)) {
			String[] times = time.split(" ");
			if (times.length == 2) {
				time = times[0];
			}
		}
		return time;
	}
}
