/*
 * Registers a user in two server round trips. The get-code button first checks the username and,
 * only on code "4", requests a phone code and starts a 60-second countdown on that button. The
 * register button then sends the phone, the password (SecurityUtil.digest applied twice), the
 * phone code, and an optional advid. Each button is made unclickable while its request runs. Every
 * response and error path makes it clickable again, except that a JSON parse failure after
 * registration only logs. On success the session is stored in preferences and GlobalData, and the
 * activity finishes with RESULT_OK.
 */
package com.dravitro.louxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.listener.KeyEventListener;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.SecurityUtil;
import com.dravitro.louxia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView register;
	private TextView title;
	private EditText phone;
	private EditText password;
	private EditText validateCode;
	private EditText advidCode;
	private TextView getCode;
	/**
	 * Created anew for each successful code request. onDestroy cancels it so the timer does not
	 * touch views after the activity is gone.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView() {
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("用户注册");
		returnIcon.setVisibility(View.VISIBLE);
		register = (ImageView) findViewById(R.id.user_register);
		register.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.user_phone);
		password = (EditText) findViewById(R.id.user_password);
		validateCode = (EditText) findViewById(R.id.user_validate_code);
		advidCode = (EditText) findViewById(R.id.user_store_advid);
		TextFocusListener.setOnFocusChangeListener(phone);
		TextFocusListener.setOnFocusChangeListener(password);
		TextFocusListener.setOnFocusChangeListener(validateCode);
		TextFocusListener.setOnFocusChangeListener(advidCode);
		phone.addTextChangedListener(watcher);
		password.addTextChangedListener(watcher);
		validateCode.addTextChangedListener(watcher);
		getCode = (TextView) findViewById(R.id.user_get_code);
		getCode.setOnClickListener(this);
	}
	
	/**
	 * Only swaps the register button's image between two drawables. It never disables the button,
	 * so onClick repeats every check.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The image is switched to register_icon_1 when the phone and the code are non-empty
			// and the trimmed password has at least 6 characters. Otherwise register_icon_2 is
			// shown.
			if (!"".equals(phone.getText().toString().trim()) 
					&& !"".equals(password.getText().toString().trim())
					&& password.getText().toString().trim().length() >= 6
					&& !"".equals(validateCode.getText().toString().trim())) {
				register.setImageResource(R.drawable.register_icon_1);
			} else {
				register.setImageResource(R.drawable.register_icon_2);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// 清除所有输入框的焦点
		KeyEventListener.clearEditFocus(this);
		final String userName = phone.getText().toString().trim();
		final String userPassword = password.getText().toString().trim();
		// Both buttons pass the same checks in order: non-empty phone, CommonUtil.isMobileNO,
		// non-empty password, password length at least 6. The first failure shows its toast and
		// sends no request. So the phone code can only be requested once a valid password is typed
		// as well.
		if (userName != null && !userName.equals("")) {
			if (!CommonUtil.isMobileNO(userName)) {
				ToastUtil.showToast(getApplicationContext(), "请填写正确的手机号");
			} else if (password != null && !password.getText().toString().trim().equals("")) {
				if (password.getText().toString().trim().length() < 6) {
					ToastUtil.showToast(getApplicationContext(), "密码长度至少为6位");
				} else {
					switch (v.getId()) {
					case R.id.user_get_code:
						StringBuilder checkUserExistUrl = new StringBuilder(RequestUrl.SERVERURL);
						checkUserExistUrl.append("checkuserexist?").append("username=" + userName)
							.append(GlobalData.getUrlCommonField(getApplicationContext()));
						// Blocked before the request so repeated taps cannot start a second check.
						// The listeners below make it clickable again.
						getCode.setClickable(false);
						LoadingUtil.show(this);
						VolleyHelper.jsonRequest(this, checkUserExistUrl.toString(), checkUserExistListener, errorListener);
						break;
					case R.id.user_register:
						if (validateCode != null && !validateCode.getText().toString().equals("")) {
							StringBuilder registerUrl = new StringBuilder(RequestUrl.SERVERURL);
							// The same doubled digest is sent for password and password2. The
							// phone code is passed through utfEncode, but the username and advid
							// are appended as typed.
							registerUrl.append("register?").append("username=").append(userName).append("&password=")
								.append(SecurityUtil.digest(SecurityUtil.digest(userPassword))).append("&password2=")
								.append(SecurityUtil.digest(SecurityUtil.digest(userPassword))).append("&phonecode=")
								.append(CommonUtil.utfEncode(validateCode.getText().toString().trim()))
								.append(GlobalData.getUrlCommonField(getApplicationContext()));
							if (advidCode != null && !advidCode.getText().toString().trim().equals("")) {
								registerUrl.append("&advid=").append(advidCode.getText().toString().trim());
							}
							LoadingUtil.show(this);
							register.setClickable(false);
							VolleyHelper.jsonRequest(this, registerUrl.toString(), registerListener, errorListener);
						} else {
							ToastUtil.showToast(getApplicationContext(), "验证码不能为空");
						}
						break;
					default:
						break;
					}
				}
			} else {
				ToastUtil.showToast(getApplicationContext(), "密码不能为空");
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), "用户名不能为空");
		}
	}
	
	private Response.Listener<JSONObject> checkUserExistListener = new Response.Listener<JSONObject>() {

		public void onResponse(JSONObject response) {
			String result;
			try {
				result = response.getString("code");
				String errormsg = response.optString("errormsg");
				errormsg = CommonUtil.utfDecode(errormsg);
				// Only code "4" moves on to requesting the phone code. The loading indicator stays
				// up across both requests and is dismissed by countDownListener or errorListener.
				// Any other code shows the decoded errormsg and re-enables the button.
				if (result.equals("4")) {
					
					String userName = phone.getText().toString().trim();
					StringBuilder getCodeUrl = new StringBuilder(RequestUrl.SERVERURL);
					getCodeUrl.append("getphonecode?").append("username=" + userName)
						.append(GlobalData.getUrlCommonField(getApplicationContext()));
					
					// Uses the application context, unlike the other requests, which pass this
					// activity. So onDestroy's cancelAll(this) may not cancel this one.
					VolleyHelper.jsonRequest(getApplicationContext(), getCodeUrl.toString(),
							countDownListener, errorListener);
				} else {
					LoadingUtil.dismiss();
					getCode.setClickable(true);
					ToastUtil.showToast(getApplicationContext(), errormsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LoadingUtil.dismiss();
				getCode.setClickable(true);
				ToastUtil.showToast(getApplicationContext(), "网络请求错误");
			}
		}
	};
	
	private Response.Listener<JSONObject> countDownListener = new Response.Listener<JSONObject>() {

		public void onResponse(JSONObject response) {
			
			String result;
			LoadingUtil.dismiss();
			try {
				result = response.getString("code");
				String errormsg = response.optString("errormsg");
				errormsg = CommonUtil.utfDecode(errormsg);
				// On code "1" the countdown runs for 60000 ms, ticking every 1000 ms. The button
				// stays unclickable until TimeCount.onFinish.
				if (result.equals("1")) {
					getCode.setBackgroundResource(R.drawable.code_1);
					time = new TimeCount(1000 * 60, 1000 * 1);
					time.start();
				} else {
					getCode.setClickable(true);
					ToastUtil.showToast(getApplicationContext(), errormsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getCode.setClickable(true);
				ToastUtil.showToast(getApplicationContext(), "网络请求错误");
			}
		}
	};
	
	private Response.Listener<JSONObject> registerListener = new Response.Listener<JSONObject>() {

		public void onResponse(JSONObject response) {
			String result;
			LoadingUtil.dismiss();
			register.setClickable(true);
			try {
				result = response.getString("code");
				String errormsg = response.optString("errormsg");
				errormsg = CommonUtil.utfDecode(errormsg);
				// On code "1" the session id and the trimmed phone are saved both to
				// PreferencesUtils and to GlobalData, and the login flag is set. A missing
				// "sessionid" throws before anything is saved.
				if (result.equals("1")) {
					String sessionId = response.getString("sessionid");
					PreferencesUtils.putString(getApplicationContext(),
							"sessionid", sessionId);
					PreferencesUtils.putString(getApplicationContext(),
							"loginname", phone.getText().toString()
									.trim());
					GlobalData.saveSessionId(sessionId);
					GlobalData.saveLoginName(phone.getText().toString().trim());
					GlobalData.saveLoginFlag(true);
					// A new account has no nickname yet: drop the one an earlier login stored.
					GlobalData.saveNickname("");
					setResult(Activity.RESULT_OK);
					RegisterActivity.this.finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), errormsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shared by all three requests, so it re-enables both buttons whichever request failed.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			LoadingUtil.dismiss();
			getCode.setClickable(true);
			register.setClickable(true);
			ToastUtil.showToast(getApplicationContext(), "网络请求错误");
		}
	};
	
	/* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {                
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
        }        
        @Override        
        public void onFinish() {//计时完毕时触发                
        	getCode.setBackgroundResource(R.drawable.code_2);       
        	getCode.setText("重新获取验证码");
        	getCode.setClickable(true);
        }        
        @Override        
        public void onTick(long millisUntilFinished){//计时过程显示                
        	getCode.setClickable(false);                
        	// Integer division floors the remaining time, so 59999 ms shows as 59 seconds.
        	getCode.setText("已发送(" + millisUntilFinished / 1000 + "秒)");        
        }
    } 
    
    @Override
    public void onDestroy() {
    	// Cancels the queued requests tagged with this activity and stops the countdown before
    	// teardown.
    	VolleyHelper.getQueue(getApplicationContext()).cancelAll(this);
    	if (time != null) {
    		time.cancel();
    	}
    	super.onDestroy();
    }

}
