/*
 * Runs the password recovery screen, where the user enters a phone number and an SMS code. The
 * get-code button first asks the server whether the user exists (code "5"). It then requests a
 * code (code "1"), which starts a 60-second countdown on the same button. The next button sends
 * the code for checking; on code "1" it opens ResetPwdActivity for a result, and a RESULT_OK
 * result closes this screen too. The button's clickable state and the `time` timer are shared by
 * the listeners and the timer, and onDestroy cancels this activity's requests and the timer.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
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
import com.dravitro.louxia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPwdActivity extends BaseActivity implements View.OnClickListener{

	
	private TextView title;
	private EditText phone;
	private EditText validateCode;
	private ImageView next;
	private TextView getCode;
	/**
	 * Stays null until a code has been sent, which is why onDestroy checks it before cancelling.
	 */
	private TimeCount time;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_pwd);
		initView();
	}
	
	private void initView() {
		// returnIcon, made visible below, is not declared here and so comes from BaseActivity.
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("密码找回");	
		returnIcon.setVisibility(View.VISIBLE);
		phone = (EditText) findViewById(R.id.user_phone);
		validateCode = (EditText) findViewById(R.id.user_validate_code);
		TextFocusListener.setOnFocusChangeListener(phone);
		TextFocusListener.setOnFocusChangeListener(validateCode);
		// One watcher serves both fields, so an edit to either one re-evaluates both.
		phone.addTextChangedListener(watcher);
		validateCode.addTextChangedListener(watcher);
		next = (ImageView) findViewById(R.id.user_back_pwd_next);
		getCode = (TextView) findViewById(R.id.user_get_code);
		next.setOnClickListener(this);
		getCode.setOnClickListener(this);
	}
	
	/**
	 * afterTextChanged ignores its argument and reads both fields, because the argument is only
	 * the field that changed.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String phoneNum = phone.getText().toString().trim();
			String validate = validateCode.getText().toString().trim();
			// Both values are trimmed, so input of only spaces counts as empty. This only swaps
			// the next icon and does not block taps on it.
			if(!"".equals(phoneNum) && !"".equals(validate)){
				next.setImageResource(R.drawable.next_icon_1);
			}	
			else{
				next.setImageResource(R.drawable.next_icon_2);
			}
		}
	};
	@Override
	public void onClick(View v) {
		// The phone check runs before the switch, so neither button sends a request with an empty
		// or badly formed number.
		KeyEventListener.clearEditFocus(BackPwdActivity.this);
		final String username = phone.getText().toString().trim();
		if(username == null || username.equals("")){
			ToastUtil.showToast(getApplicationContext(), "用户名不能为空");
		}else if(!CommonUtil.isMobileNO(username)){
			ToastUtil.showToast(getApplicationContext(), "请填写正确的手机号");
		}else{
			switch(v.getId()){
			case R.id.user_get_code:
				// Disabled at once so repeated taps cannot send duplicate code requests. It is
				// enabled again by the error listener, by a non-success code from either step, or
				// when the countdown ends, or by a reply of either step that cannot be read.
				getCode.setClickable(false);
				// The number goes into the query as typed, and the common fields from GlobalData
				// are appended after it.
				String checkUserExistUrl = RequestUrl.SERVERURL + "checkuserexist?username=" + username
						+ GlobalData.getUrlCommonField(getApplicationContext());
				LoadingUtil.show(this);
				VolleyHelper.jsonRequest(this, checkUserExistUrl, checkUserExistListener, errorListener);
				break;
			case R.id.user_back_pwd_next:
				if(validateCode == null || validateCode.getText().toString().equals("")){
					ToastUtil.showToast(getApplicationContext(), "验证码不能为空");
				}else{
					// The code sent is trimmed and passed through CommonUtil.utfEncode, while the
					// username is appended without encoding.
					String validateCodeUrl = RequestUrl.SERVERURL + "verifyphonecode?username=" +	username
							+ "&phonecode=" + CommonUtil.utfEncode(validateCode.getText().toString().trim())
							+ GlobalData.getUrlCommonField(getApplicationContext());
					LoadingUtil.show(this);
					VolleyHelper.jsonRequest(this, validateCodeUrl, validateCodeListener, errorListener);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Handles the user-exists reply. The loading indicator is dismissed here, before the
	 * getphonecode request, so that second request runs with no indicator.
	 */
	private Response.Listener<JSONObject> checkUserExistListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LoadingUtil.dismiss();
			String result;
			try {
				result = response.getString("code");
				String errorMsg = CommonUtil.utfDecode(response.optString("errormsg"));
				// Only "5" continues to the code request. Any other value re-enables the button
				// and shows the server's errormsg after utfDecode.
				if(result.equals("5")){
					// The number is read again from the field at reply time, so an edit made while
					// the first request was running changes the number the code goes to.
					final String userName = phone.getText().toString().trim();
					String getCodeUrl = RequestUrl.SERVERURL + "getphonecode?username=" + userName
							+ GlobalData.getUrlCommonField(getApplicationContext());
					VolleyHelper.jsonRequest(getApplicationContext(), getCodeUrl, countDownListener, errorListener);
				}else{
					getCode.setClickable(true);
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getCode.setClickable(true);
				ToastUtil.showToast(getApplicationContext(), "网络请求错误");
			}
		}
		
	};
	
	/**
	 * Handles the verification reply. On "1" it passes the trimmed number and code to
	 * ResetPwdActivity. This listener never changes the get-code button.
	 */
	private Response.Listener<JSONObject> validateCodeListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LoadingUtil.dismiss();
			String result;
			try {
				result = response.getString("code");
				String errorMsg = CommonUtil.utfDecode(response.optString("errormsg"));
				if(result.equals("1")){
					Intent intent = new Intent(BackPwdActivity.this,ResetPwdActivity.class);
					intent.putExtra("username", phone.getText().toString().trim());
					intent.putExtra("phoneCode", validateCode.getText().toString().trim());
					// Request code 1 is not checked when the result comes back; only the result
					// code is.
					startActivityForResult(intent, 1);
					ToastUtil.showToast(getApplicationContext(), "验证码正确");
				}else{
					ToastUtil.showToast(BackPwdActivity.this, errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles the code request reply. On "1" the button stays unclickable and the countdown takes
	 * over, so it is re-enabled only in onFinish.
	 */
	private Response.Listener<JSONObject> countDownListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			String result;
			try {
				result = response.getString("code");
				String errorMsg = CommonUtil.utfDecode(response.optString("errormsg"));
				if(result.equals("1")){
					getCode.setBackgroundResource(R.drawable.code_1);
					// 60000 ms with ticks every 1000 ms. Each success creates a new timer and
					// replaces the reference in `time`.
					time = new TimeCount(60000, 1000);
					time.start();
				}else{
					getCode.setClickable(true);
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				getCode.setClickable(true);
				ToastUtil.showToast(getApplicationContext(), "网络请求错误");
			}

		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the reset screen, leaves the
		// user here to try again.
		if (resultCode == RESULT_OK){
			finish();
		}
	}
	
	/**
	 * Shared by all three requests, so the get-code button is re-enabled whichever request failed.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			LoadingUtil.dismiss();
			getCode.setClickable(true);
			ToastUtil.showToast(getApplicationContext(), "网络请求错误");
		}
	};
	
	/**
	 * An inner, non-static class, so it can reach getCode of the enclosing activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
	
        @Override
        public void onFinish() {// 计时完毕时触发
        	getCode.setBackgroundResource(R.drawable.code_2);  
        	getCode.setText("重新获取验证码");
        	getCode.setClickable(true);
        }  
        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
        	// Setting this on every tick keeps the button locked for the whole countdown, even if
        	// something re-enabled it in between.
        	getCode.setClickable(false);
        	// Integer division: for example, 59400 ms left gives 59, which shows "已发送(59秒)".
        	getCode.setText("已发送("+millisUntilFinished /1000+"秒)");
        }
	
	}
	
	@Override
	public void onDestroy() {
		// Cancels the queued requests tagged with this activity. The timer is cancelled so its
		// callbacks stop touching views after destroy.
		VolleyHelper.getQueue(getApplicationContext()).cancelAll(BackPwdActivity.this);
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	
}
