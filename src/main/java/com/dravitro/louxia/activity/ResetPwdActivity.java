/*
 * Final step of password recovery. It receives the username and the already verified phone code
 * from the launching Intent and submits a new password to the findpwd endpoint. A watcher only
 * swaps the button image, while onClick checks that both entries match and have at least 6
 * characters. The new password is sent as SecurityUtil.digest applied twice. On code "1" the
 * activity finishes with RESULT_OK.
 */
package com.dravitro.louxia.activity;

import android.app.Activity;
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
import com.dravitro.louxia.listener.KeyEventListener;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.SecurityUtil;
import com.dravitro.louxia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView reset;
	private TextView title;
	private EditText newPwd;
	private EditText newPwd2;
	private String username;
	private String phoneCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initView();
	}
	
	private void initView() {
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("修改密码");
		returnIcon.setVisibility(View.VISIBLE);
		reset = (ImageView) findViewById(R.id.user_reset_pwd);
		reset.setOnClickListener(this);
		newPwd = (EditText) findViewById(R.id.user_new_pwd);
		newPwd2 = (EditText) findViewById(R.id.user_new_pwd_2);
		newPwd2.addTextChangedListener(watcher);
		newPwd.addTextChangedListener(watcher);
		TextFocusListener.setOnFocusChangeListener(newPwd);
		TextFocusListener.setOnFocusChangeListener(newPwd2);
		
		// Both extras come from the previous screen and are sent unchanged. A missing extra leaves
		// the field null.
		username = getIntent().getStringExtra("username");
		phoneCode = getIntent().getStringExtra("phoneCode");
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows reset_icon_1 only when both trimmed entries have at least 6 characters. The
			// button itself stays clickable either way.
			if (!"".equals(newPwd.getText().toString().trim())
					&& newPwd.getText().toString().trim().length() >= 6
					&& !"".equals(newPwd2.getText().toString().trim())
					&& newPwd2.getText().toString().trim().length() >= 6) {
				reset.setImageResource(R.drawable.reset_icon_1);
			} else {
				reset.setImageResource(R.drawable.reset_icon_2);
			}
		}
	};

	@Override
	public void onClick(View v) {
		KeyEventListener.clearEditFocus(this);
		switch (v.getId()) {
		case R.id.user_reset_pwd:
			String password1 = newPwd.getText().toString().trim();
			String password2 = newPwd2.getText().toString().trim();
			// Equality is checked before length, so "abc" and "abd" report the mismatch rather
			// than the short length.
			if (!password1.equals(password2)) {
				ToastUtil.showToast(getApplicationContext(), "两次密码输入不一致");
			} else if (newPwd.getText().toString().trim().length() < 6 
					|| newPwd2.getText().toString().trim().length() < 6) {
				ToastUtil.showToast(getApplicationContext(), "密码长度至少为6位");
			} else {
				// Builds on its own fixed base rather than on RequestUrl.SERVERURL, which
				// RegisterActivity uses.
				StringBuilder findPwdUrl = new StringBuilder("http://api.shop.example:80/");
				findPwdUrl.append("findpwd?").append("username=").append(CommonUtil.utfEncode(username)).append("&phonecode=")
					.append(CommonUtil.utfEncode(phoneCode)).append("&newpassword=").append(SecurityUtil.digest(SecurityUtil.digest(password1)))
					.append("&newpassword2=").append(SecurityUtil.digest(SecurityUtil.digest(password2)))
					.append(GlobalData.getUrlCommonField(getApplicationContext()));
				LoadingUtil.show(this);
				VolleyHelper.jsonRequest(this, findPwdUrl.toString(), jsonListener, errorListener);
			}
			break;
		default:
			break;
		}
	}
	
	private Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LoadingUtil.dismiss();
			try {
				// Any code other than "1" shows the same failure toast. A missing "code" field is
				// only logged, and the loading indicator has already been dismissed.
				if (response.getString("code").equals("1")) {
					ToastUtil.showToast(getApplicationContext(), "密码找回成功");
					setResult(Activity.RESULT_OK);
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
    	// Cancels requests tagged with this activity so jsonListener does not call finish on a
    	// destroyed screen.
    	VolleyHelper.getQueue(getApplicationContext()).cancelAll(this);
    	super.onDestroy();
    }
	
}
