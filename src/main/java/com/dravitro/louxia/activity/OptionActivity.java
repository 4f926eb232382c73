/*
 * Collects a feedback message and submits it. The submit icon URL-encodes the text into a suggest
 * request with the common URL fields appended, shows a loading indicator, and hands the two shared
 * listeners to VolleyHelper. Both listeners dismiss the indicator first. A code of "1" then shows
 * success and closes the screen, while any other code shows the server's decoded message. An
 * explanation panel hides while the text field has focus and returns when it loses focus with the
 * field empty.
 */
package com.dravitro.louxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.R;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView cancel;
	private EditText content;
	private ImageView submit;
	private RelativeLayout optionExplainLayout;
	/**
	 * Shared by every submit. On a non-success code the screen stays open, so the same text can be
	 * sent again.
	 */
	private Response.Listener<JSONObject> submitListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LoadingUtil.dismiss();
			try {
				String result = response.getString("code");
				String errorMsg = CommonUtil.utfDecode(response.optString("errormsg"));
				if (result.equals("1")) {
					ToastUtil.showToast(getApplicationContext(), "提交成功");
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Covers network and server failures, and leaves the screen open.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LoadingUtil.dismiss();
			ToastUtil.showToast(getApplicationContext(), "网络请求错误");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_feedback);
		initView();
	}

	private void initView() {
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("意见反馈");
		returnIcon.setVisibility(View.VISIBLE);

		cancel = (ImageView) findViewById(R.id.option_cancel);
		cancel.setOnClickListener(this);
		optionExplainLayout = (RelativeLayout) findViewById(R.id.option_comment_explain_layout);
		submit = (ImageView) findViewById(R.id.option_submit);
		submit.setOnClickListener(this);
		content = (EditText) findViewById(R.id.user_option_content);
		content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus always hides the panel. Losing focus shows it again only when
				// nothing was typed.
				if (hasFocus) {
					optionExplainLayout.setVisibility(View.GONE);
				} else {
					if (CommonUtil.isEmpty(content.getText().toString())) {
						optionExplainLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_cancel:
			finish();
			break;
		case R.id.option_submit:
			// The raw text is sent as typed, without trimming.
			String optionContent = content.getText().toString();
			String url = "";
			try {
				url = "http://svr.api.example:80/suggest?info=" + URLEncoder.encode(optionContent, "utf-8") + GlobalData.getUrlCommonField(getApplicationContext());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LoadingUtil.show(OptionActivity.this);
			// The loading indicator shown just above is dismissed by whichever listener receives
			// the outcome.
			VolleyHelper.jsonRequest(getApplicationContext(), url, submitListener, errorListener);
			break;
		default:
			break;
		}
	}
	
}
