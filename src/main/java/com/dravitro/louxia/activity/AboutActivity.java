/*
 * Shows the about screen: a title, the version taken from the string resources, a row that checks
 * for updates and a row that dials customer service. The update row compares AppConfig's newest
 * version with the VER metadata value. When an update is available it shows a confirm dialog whose
 * onSure opens AppConfig.getVersionUrl() with a view intent; otherwise it shows a toast.
 * InjectUtil.inject runs after setContentView so that the annotated view ids are in the loaded
 * layout.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ToastUtil;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

	@InjectView(id = R.id.main_header_title)
	private TextView title;
	@InjectView(id = R.id.app_version_info)
	private TextView versionView;
	@InjectView(id = R.id.app_version_layout)
	private RelativeLayout checkVersion;

	@InjectView(id = R.id.customer_service_phone_layout)
	private RelativeLayout customerServicePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		InjectUtil.inject(this);
		initView();
	}

	private void initView() {
		// Uses the base class return handling, and returnIcon is the inherited view it is made
		// visible on below.
		super.onClickReturn();
		title.setText("关于");
		returnIcon.setVisibility(View.VISIBLE);
		// 版本信息
		versionView.setText("版本信息(V" + getResources().getString(R.string.version)
				+ ")");
		checkVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newVersion = AppConfig.getNewVersion();
				// Versions are compared part by part as numbers, so "1.10" is after "1.9". Only a
				// strictly greater value offers the update. An equal value shows the
				// up-to-date toast.
				if (CommonUtil.compareVersion(newVersion, GlobalData.getMetaData(App.getContext(), "VER")) > 0) {
					CommonDialog.showCommonDialog(AboutActivity.this,
							new DialogCallBack() {

								@Override
								public void onSure() {
									Intent intent = new Intent();
									// A VIEW action with an http address lets the system choose
									// the app that opens the download page.
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri
											.parse(AppConfig.getVersionUrl());
									intent.setData(content_url);
									startActivity(intent);
								}
							}, "版本更新", "检查到最新版本， 请及时更新！", "更新");
				} else{
					ToastUtil.showToast(AboutActivity.this, "当前版本已为最新版本");
				}
			}
		});
		customerServicePhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so no call permission is needed.
				Intent call = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + getResources().getString(R.string.cus_serv_phone)));
				startActivity(call);
			}
		});
	}

}
