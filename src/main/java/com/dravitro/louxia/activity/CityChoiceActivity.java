/*
 * Lists the open cities and lets the user switch the current city. It ticks the city saved in
 * AppConfig, or "深圳市" when none is saved. When a location city is known and differs from the
 * tapped city, a confirm dialog comes first. Switching saves the city config and a history
 * address, fires "event_choice_city" on the injected EventBus, and closes the screen. Setup runs
 * through the executeView and executeOtherListener hooks of com.dravitro.louxia.BaseActivity, and
 * event injection is paired across onResume and onPause.
 */
package com.dravitro.louxia.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.CityConfig;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.fragment.TipsFragment;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;

public class CityChoiceActivity extends com.dravitro.louxia.BaseActivity {

	/**
	 * The click attribute binds this view to executeClickListener, which simply finishes the
	 * screen.
	 */
	@InjectView(id=R.id.common_return_icon, click="executeClickListener")
	protected LinearLayout returnIcon;
	@InjectView(id=R.id.city_choice_result)
	private TextView cityView;
	
	@InjectView(id=R.id.city_choice_list)
	private ListView mListView;
	private QuickAdapter<CityConfig> adapter;
	private TipsFragment tipsFragment = TipsFragment.getInstance();
	private String cityName;
	/**
	 * Holds the saved config at first, then the last tapped item, which the dialog's onSure reads
	 * when it runs.
	 */
	private CityConfig city;

	@Inject
	private EventBus bus;
	
	@Override
	public void executeView() {
		setContentView(R.layout.activity_city_choice);
		// Injection must run before cityView and mListView are used below.
		InjectUtil.inject(this);
		
		city = AppConfig.getCityConfig();
		if(city != null){
			cityName = city.getCityName();
		}else{
			cityName = "深圳市";
		}
		cityView.setText(cityName);
		
		// convert compares each item's name with cityName, so only rows whose name matches the
		// current city show the select icon.
		adapter = new QuickAdapter<CityConfig>(this, R.layout.include_open_city_item) {

			@Override
			protected void convert(BaseAdapterHelper helper, CityConfig item) {
				helper.setText(R.id.histroy_address_item, item.getCityName());
				helper.setBooleanVisibility(item.getCityName().equals(cityName), R.id.histroy_address_select_icon);
			}
		};

		mListView.setAdapter(adapter);
		
		tipsFragment.showTip(this, R.drawable.tip_more_icon,R.string.tip_open_city_1,R.string.tip_open_city_2,tipsFragment);
		
		// The list is filled after the adapter is attached to mListView.
		adapter.addAll(AppConfig.findOpenCity());
	}
	
	@Override
	public void executeClickListener(View v) {
		finish();
	}

	@Override
	public void executeOtherListener() {
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				city = (CityConfig)parent.getItemAtPosition(position);
				Log.e("louxia", CommonUtil.isEmpty(GlobalData.getCurrentCity()) + "----"
						+ city.getCityName() + "---" + AppConfig.getCityName());
				// 所选城市与定位城市不一致时先提示用户
				if(!CommonUtil.isEmpty(GlobalData.getLocationCity())
						&& !city.getCityName().equals(GlobalData.getLocationCity())){
					String message = "检测到您当前未在\"" + city.getCityName() +"\"，无法准确定位，是否继续?";
					// Only onSure is overridden here, so the switch happens only when the user
					// confirms.
					CommonDialog.showCommonDialog(CityChoiceActivity.this, new DialogCallBack() {
						
						@Override
						public void onSure() {
							switchCitySaveInfo(city);
						}
					}, "提示", message,"继续");
					
				}else{
					switchCitySaveInfo(city);
				}
			}
		});
		
	}
	
	@Override
	public void executeHttpRequest(int actionId) {
		
	}
	
	/**
	 * Saves the config first. A failure while saving the history address is printed and swallowed,
	 * so the event still fires and the screen still closes.
	 */
	private void switchCitySaveInfo(CityConfig city){
		AppConfig.saveCityConfig(city);
		try {
			CommonUtil.saveHistroyAddress(city.getDefaultAdress(), city.getDefaultLatitude(), 
					city.getDefaultLongitude(), city.getBaiduCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		bus.fireEvent("event_choice_city", city);
		finish();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Injected on resume and removed on pause, so event handlers are active only while this
		// screen is in the foreground.
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}
	
}
