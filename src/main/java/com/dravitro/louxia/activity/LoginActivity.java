/*
 * Signs a user in by phone and password. The login button builds a GET URL from the trimmed fields
 * and sends it through VolleyHelper, and jsonListener or errorListener handles the reply. A "1"
 * code stores the session id, login name, photo and nickname in preferences and GlobalData. It
 * then returns the phone to the caller, finishes, and fires refresh and login events on the
 * injected bus. The button is unclickable while a request is pending, and each failure path makes
 * it clickable again.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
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
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.listener.KeyEventListener;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.SecurityUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView login;
	private EditText phone;
	private EditText password;
	private TextView forgetPwd;
	private TextView quickRegister;

	@Inject
	EventBus bus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// bus is an @Inject field, so injection runs before initView and before any path that
		// fires events.
		InjectUtil.inject(this);
		initView();
	}

	private void initView() {
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("用户登录");
		returnIcon.setVisibility(View.VISIBLE);

		login = (ImageView) findViewById(R.id.user_login);
		login.setOnClickListener(this);

		phone = (EditText) findViewById(R.id.user_phone);
		password = (EditText) findViewById(R.id.user_password);
		TextFocusListener.setOnFocusChangeListener(phone);
		TextFocusListener.setOnFocusChangeListener(password);

		phone.addTextChangedListener(watcher);
		password.addTextChangedListener(watcher);

		forgetPwd = (TextView) findViewById(R.id.login_forget_pwd);
		forgetPwd.setOnClickListener(this);

		quickRegister = (TextView) findViewById(R.id.login_quick_register);
		quickRegister.setOnClickListener(this);

		// The watcher is attached above, so this prefill also runs afterTextChanged and picks the
		// starting button image.
		phone.setText(GlobalData.getLoginName());
	}

	@Override
	public void onClick(View v) {
		KeyEventListener.clearEditFocus(this);
		switch (v.getId()) {
		case R.id.user_login:
			// Disabled before anything else so a second tap cannot send a duplicate request. Every
			// path that does not finish the activity sets it clickable again: the empty-field
			// branch, a non-"1" code, JSON errors and network errors.
			login.setClickable(false);

			String userName = phone.getText().toString().trim();
			String userPassword = password.getText().toString().trim();
			if (!"".equals(userName) && !"".equals(userPassword)) {
				LoadingUtil.show(this);

				StringBuilder sb = new StringBuilder();
				// The password is never sent as typed; it goes through SecurityUtil.digest twice.
				// The user name is encoded with CommonUtil.utfEncode, and the common fields from
				// GlobalData are appended last.
				sb.append(RequestUrl.SERVERURL).append("login").append("?loginname=").append(CommonUtil.utfEncode(userName))
						.append("&password=").append(SecurityUtil.digest(SecurityUtil.digest(userPassword)))
						.append(GlobalData.getUrlCommonField(getApplicationContext()));
				final String url = sb.toString();
				VolleyHelper.jsonRequest(getApplicationContext(), url, jsonListener, errorListener);
			} else {
				login.setClickable(true);
				ToastUtil.showToast(getApplicationContext(), "用户名或密码不能为空");
			}
			break;
		case R.id.login_quick_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			// The request code 0x001 must match the check in onActivityResult.
			startActivityForResult(registerIntent, 0x001);
			break;
		case R.id.login_forget_pwd:
			Intent intent = new Intent(this, BackPwdActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration counts as a login, so the login event fires and this screen
		// closes.
		if (requestCode == 0x001 && resultCode == RESULT_OK) {
			bus.fireEvent("event_login", "登录成功");
			finish();
		}
	}

	private Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LoadingUtil.dismiss();
			try {
				String result = response.getString("code");
				// errormsg uses optString, so a missing key does not throw. code and sessionid use
				// getString, so if either is absent control goes to the JSONException branch.
				String errorMsg = CommonUtil.utfDecode(response.optString("errormsg"));
				if (result.equals("1")) {
					String sessionId = response.getString("sessionid");
					PreferencesUtils.putString(getApplicationContext(), "sessionid", sessionId);
					PreferencesUtils.putString(getApplicationContext(), "loginname", phone.getText().toString().trim());
					String headpic = response.optString("headpic");
					// The photo is stored only when headpic is non-empty, under a key suffixed
					// with GlobalData.getLoginName().
					if (headpic != null && !headpic.equals("")) {
						PreferencesUtils.putString(getApplicationContext(), "user_photo_" + GlobalData.getLoginName(), headpic);
					}
					try {
						// The nickname is URL-decoded as UTF-8; a missing nickname becomes the
						// empty string.
						GlobalData.saveNickname(URLDecoder.decode(response.optString("nickname"), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					GlobalData.saveSessionId(sessionId);
					GlobalData.saveLoginName(phone.getText().toString().trim());
					GlobalData.saveLoginFlag(true);

					Intent intent = new Intent();
					intent.putExtra("phone", phone.getText().toString().trim());
					ToastUtil.showToast(getApplicationContext(), "登录成功");
					// The starting activity receives the phone as the "phone" extra.
					setResult(RESULT_OK, intent);
					finish();
					// finish() only schedules the close, so these events still fire to other
					// subscribers afterwards.
					bus.fireEvent("event_refresh_order", "刷新订单");
					bus.fireEvent("event_login", "登录成功");
				} else {
					ToastUtil.showToast(getApplicationContext(), errorMsg);
					login.setClickable(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				login.setClickable(true);
				ToastUtil.showToast(getApplicationContext(), "网络请求错误");
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Any network or HTTP failure ends like a bad JSON reply: the spinner is hidden, the
			// button re-enabled and a generic toast shown.
			LoadingUtil.dismiss();
			login.setClickable(true);
			ToastUtil.showToast(getApplicationContext(), "网络请求错误");
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// login_1 shows only when both trimmed fields are non-empty and the password is at
			// least 6 characters; for example, "12345" keeps login_2. Only the image changes, and
			// onClick still accepts shorter passwords.
			if (!"".equals(phone.getText().toString().trim()) && !"".equals(password.getText().toString().trim())
					&& password.getText().toString().trim().length() >= 6) {
				login.setImageResource(R.drawable.login_1);
			} else {
				login.setImageResource(R.drawable.login_2);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unInject in onPause, so event injection is active only between resume and
		// pause.
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}

	@Override
	public void onDestroy() {
		// Cancels queued requests tagged with this activity before teardown.
		VolleyHelper.getQueue(this).cancelAll(this);
		super.onDestroy();
	}
}
