/*
 * Lists the addresses saved by CommonUtil, with the first one highlighted, and lets the user pick
 * one as the current location or clear them all. Picking an entry reads the latitude, longitude
 * and city code at the same position, saves them to history again and to GlobalData and AppConfig,
 * and switches HomeActivity to its first tab. It then fires "event_home_refresh" and finishes. The
 * clear icon is bound to executeClickListener through its InjectView annotation.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.HistroyAddress;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;

/**
 * 历史位置的展示
 */
public class HistoryAddressActivity extends com.dravitro.louxia.BaseActivity {

	@InjectView(id = R.id.my_history_address_list)
	private ListView mHistoryListView;// 历史的位置
	@InjectView(id = R.id.location_histroy_clear_icon, click = "executeClickListener")
	private ImageView mClearView;// 清空历史位置

	private QuickAdapter<String> historyAdapter;
	private HistroyAddress histroyAddress;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_history_address);
		InjectUtil.inject(this);
		onClickReturn();
		setTabTitle("历史位置");

		// 历史位置的适配器
		historyAdapter = new QuickAdapter<String>(this, R.layout.include_location_histroy_address_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				// The label drops every '#', while a picked address keeps only the part after the
				// last '#'. For example, "abc#def" displays as "abcdef" but is saved as "def".
				helper.setText(R.id.histroy_address_item, item.replaceAll("#", ""));
				// Only position 0 gets the select icon and the orange text; every other row uses
				// the dark color.
				helper.setBooleanVisibility(helper.getPosition() == 0, R.id.histroy_address_select_icon);
				if (helper.getPosition() == 0) {
					helper.setTextColor(R.id.histroy_address_item, Color.parseColor("#Ff6600"));
				} else {
					helper.setTextColor(R.id.histroy_address_item, Color.parseColor("#2D2D2D"));
				}
			}
		};
		mHistoryListView.setAdapter(historyAdapter);
		refreshHistory();
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				String address = (String) l.getItemAtPosition(position);
				// 只保留最后一个#之后的地址
				if (address.contains("#")) {
					address = address.substring(address.lastIndexOf("#") + 1);
				}
				// The latitude, longitude and city code lists are indexed by the same position as
				// the address list, so all of them must be in the same order and at least as long.
				String latitude = histroyAddress.getLatitudes().get(position);
				String longitude = histroyAddress.getLongitudes().get(position);
				String cityCode = histroyAddress.getCityCodes().get(position);
				try {
					CommonUtil.saveHistroyAddress(address, latitude, longitude, cityCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				GlobalData.saveLatitude(latitude);
				GlobalData.saveLongitude(longitude);
				GlobalData.saveLastAddress(address);
				AppConfig.saveCityByCode(cityCode);

				Intent intent = new Intent(HistoryAddressActivity.this, HomeActivity.class);
				// This moves HomeActivity's static pager, which exists only after a HomeActivity
				// has run executeView.
				HomeActivity.setCurrentIndex(0);
				startActivity(intent);
				App.getBus().fireEvent("event_home_refresh", "历史位置");
				finish();
			}
		});
	}

	/**
	 * 
	 * 刷新历史定位位置
	 */
	private void refreshHistory() {
		// The adapter is cleared before reloading so a refresh never shows entries twice.
		historyAdapter.clearAll();
		try {
			histroyAddress = CommonUtil.getHistroyAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (histroyAddress != null) {
			historyAdapter.addAll(histroyAddress.getAddresss());
		}
	}

	@Override
	public void executeHttpRequest(int actionId) {

	}

	@Override
	public void executeClickListener(View v) {
		// 提示用户是否确认清空历史记录
		String message = "本次操作将会清空所有历史记录，是否确定？";
		// History is cleared only after the user confirms the dialog, and the list is then
		// reloaded from storage.
		CommonDialog.showCommonDialog(this, new DialogCallBack() {

			@Override
			public void onSure() {
				CommonUtil.clearHistroyAddress();
				refreshHistory();// 刷新界面
			}
		}, "提示", message, "确定");
	}

	@Override
	public void executeOtherListener() {

	}
}
