/*
 * Lets the user change their nickname. executeView builds the screen, fills the annotated view and
 * bus fields, and prefills the field from GlobalData. The save icon is bound by its annotation to
 * executeClickListener, which calls executeHttpRequest to send the trimmed, encoded name to
 * modifyuserinfo. On success the name is stored locally, announced on the bus and the screen
 * closes.
 */
package com.dravitro.louxia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameActivity extends com.dravitro.louxia.BaseActivity{
	@InjectView(id = R.id.mine_nickname_text)
	private EditText userNickName;
	@InjectView(id = R.id.nickname_save_op, click = "executeClickListener")
	private ImageView nickNameSave;
	@Inject
	EventBus bus;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_nickname_set);
		// Injection must follow setContentView so the annotated views are found; userNickName is
		// used right after.
		InjectUtil.inject(this);
		onClickReturn();		
		setTabTitle("昵称设置");
		if (CommonUtil.isEmpty(GlobalData.getNickname())) {
			userNickName.setHint("取个个性昵称，只有好处");
		} else {
			userNickName.setText(GlobalData.getNickname());
			// Places the cursor after the existing name, for example at index 4 for a
			// four-character name.
			userNickName.setSelection(GlobalData.getNickname().length());
		}
		TextFocusListener.setOnFocusChangeListener(userNickName);
	}

	@Override
	public void executeClickListener(View v) {
		executeHttpRequest(1);
	}

	@Override
	public void executeOtherListener() {
		
	}

	@Override
	public void executeHttpRequest(int actionId) {
		RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL, "modifyuserinfo")
		 .add("sessionid", GlobalData.getSessionId()).add("loginname", GlobalData.getLoginName())
		 .add("nickname", CommonUtil.utfEncode(userNickName.getText().toString().trim()));

		HttpUtil.getRequest(this, url, new JSONCallback(this){
			@Override
			public void onRequestSuccess(JSONObject jsonObj) throws JSONException{
				// The same trimmed text is stored unencoded, so GlobalData keeps the readable name
				// that prefills this screen next time.
				GlobalData.saveNickname(userNickName.getText().toString().trim());
				bus.fireEvent("event_modify_nickname", "昵称修改成功");
				finish();
			}

			// Nothing is done here, so the screen stays open with the text still in place.
			@Override
			public void onRequestFail(String errorMsg, String url) {
				
			}
		});
	}
}
