/*
 * Shows the screen after a review is finished. The back icon, the home tip and the hardware back
 * key all go to the home activity with tab index 0 and then close this screen.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;

/**
 * 评价完成页面
 *
 */
public class CommentFinishActivity extends BaseActivity {

	@InjectView(id = R.id.common_return_icon, click = "executeClickListener")
	private LinearLayout backView;
	@InjectView(id = R.id.tip_to_home, click = "executeClickListener")
	private RelativeLayout toHomeView;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_comment_finish);
		// The annotated fields, with their click bindings, are filled here; backView is used on
		// the very next line, so this call must come first.
		InjectUtil.inject(this);
		backView.setVisibility(View.VISIBLE);
		setTabTitle("评价");
	}

	@Override
	public void executeOtherListener() {

	}

	@Override
	public void executeClickListener(View v) {
		switch (v.getId()) {
		case R.id.tip_to_home:
		case R.id.common_return_icon:
			toHome();
			finish();
			break;
		}

	}

	@Override
	public void executeHttpRequest(int actionId) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check means a held key acts only once. Returning true consumes the
		// event, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			toHome();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void toHome(){
		Intent intent = new Intent(this, HomeActivity.class);
		// The static index is set to 0 before the activity starts, so home opens on its first tab.
		HomeActivity.setCurrentIndex(0);
		startActivity(intent);
	}
}
