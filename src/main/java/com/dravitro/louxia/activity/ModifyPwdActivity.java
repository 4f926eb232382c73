/*
 * Lets a signed-in user change their password. The three password fields are read, the two new
 * entries must match, and a GET request carrying the session id, login name and digested passwords
 * is sent through VolleyHelper. One TextWatcher shared by all three fields only swaps the submit
 * icon's image, while the click handler applies its own checks. Both response listeners dismiss
 * the loading dialog that onClick shows before sending, and onDestroy cancels pending requests for
 * this activity.
 */
package com.dravitro.louxia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.R;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.SecurityUtil;
import com.dravitro.louxia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;

	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwd2;
	private ImageView modify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		initView();
	}

	private void initView() {
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("修改密码");
		returnIcon.setVisibility(View.VISIBLE);

		modify = (ImageView) findViewById(R.id.user_modify_pwd);
		modify.setOnClickListener(this);
		oldPwd = (EditText) findViewById(R.id.user_old_pwd);
		newPwd = (EditText) findViewById(R.id.user_new_pwd);
		newPwd2 = (EditText) findViewById(R.id.user_new_pwd_2);

		// One watcher serves all three fields, so editing any of them re-evaluates the icon from
		// the current text of all three.
		oldPwd.addTextChangedListener(watcher);
		newPwd2.addTextChangedListener(watcher);
		newPwd.addTextChangedListener(watcher);
	}

	/**
	 * Initialized as a field, so it already exists when initView registers it during onCreate.
	 * Example: trimmed entries of 6, 6 and 5 characters give icon 2, and raising the last one to 6
	 * characters gives icon 1.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each field is trimmed before its length is checked, so leading or trailing spaces do
			// not count toward the six-character minimum.
			if (!"".equals(oldPwd.getText().toString().trim())
					&& oldPwd.getText().toString().trim().length() >= 6
					&& !"".equals(newPwd.getText().toString().trim())
					&& newPwd.getText().toString().trim().length() >= 6
					&& !"".equals(newPwd2.getText().toString().trim())
					&& newPwd2.getText().toString().trim().length() >= 6) 
			{
				modify.setImageResource(R.drawable.modify_pwd_icon_1);
			} else {
				modify.setImageResource(R.drawable.modify_pwd_icon_2);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_modify_pwd:
			// Only a mismatch or an empty field stops the request here. The six-character rule
			// from the watcher is not applied on click, so a shorter password is still sent.
			String pwd = newPwd.getText().toString().trim();
			String pwd2=newPwd2.getText().toString().trim();
			
			if(!pwd.equals(pwd2)){
				ToastUtil.showToast(getApplicationContext(), "两次密码输入不一致");
				return;
			}
			String oldpwd = oldPwd.getText().toString().trim();
			// If either field is empty after trimming, the click does nothing: no toast and no
			// request.
			if (!"".equals(pwd) && !"".equals(oldpwd)) {
				String userName = PreferencesUtils.getString(
						getApplicationContext(), "loginname");
				String sessionId = PreferencesUtils.getString(
						getApplicationContext(), "sessionid");
				// Session id and login name come from saved preferences and are URL-encoded. Each
				// password goes through SecurityUtil.digest twice, and the same digested new
				// password fills both newpassword and newpassword2 because their equality was
				// already checked. GlobalData's common fields are appended last.
				String url = "http://svr.api.example:80/modifypwd"
						+ "?"
						+"sessionid"+"="+CommonUtil.utfEncode(sessionId)+"&"
						+"loginname"+"="+CommonUtil.utfEncode(userName)+"&"
						+"oldpassword"+"="+SecurityUtil.digest(SecurityUtil
										.digest(oldpwd)
										)+"&"
						+"newpassword"
						+ "="
						+SecurityUtil.digest(SecurityUtil
										.digest(pwd))+"&"
										+"newpassword2" + "="+SecurityUtil.digest(SecurityUtil
												.digest(pwd))+GlobalData.getUrlCommonField(getApplicationContext());

				// The dialog shown here is dismissed in both listeners, whichever one Volley
				// calls.
				LoadingUtil.show(this);
				VolleyHelper.jsonRequest(this, url, jsonListener, errorListener);
			}
			break;
		}
	}

	private Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LoadingUtil.dismiss();
			try {
				// Any code other than "1" is reported as a wrong password. A response without a
				// code throws JSONException, which is only printed, so the screen stays open.
				if (response.getString("code").equals("1")) {
					ToastUtil.showToast(getApplicationContext(), "修改密码成功");
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), "密码错误");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LoadingUtil.dismiss();
			ToastUtil.showToast(getApplicationContext(), "网络请求错误");
		}
	};

	@Override
	public void onDestroy() {
		// Cancels queued requests tagged with this activity before teardown, so neither listener
		// shows toasts or calls finish afterward.
		VolleyHelper.getQueue(getApplicationContext()).cancelAll(this);
		super.onDestroy();
	}

}
