/*
 * Address search screen: the typed text is sent to BaiduPoiSearchListener with the configured city
 * name, and the results come back on the event bus as "event_baidu_poisearch" to
 * onBaiduPoiSearchEvent, which fills the list or shows a no-result tip. Tapping a result stores
 * its coordinates, name and history entry, opens HomeActivity, fires "event_home_refresh" and
 * closes this screen. executeView builds the layout and adapter, executeOtherListener attaches the
 * text, editor and list listeners, and executeClickListener handles the injected click targets.
 * The event subscription exists only between onResume and onPause.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.fragment.TipsFragment;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.BaiduPoiSearchListener;
import com.dravitro.louxia.listener.KeyEventListener;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.ToastUtil;

import java.io.IOException;
import java.util.List;

public class SearchAddressActivity extends com.dravitro.louxia.BaseActivity{
	//返回按钮的部件
	@InjectView(click = "executeClickListener",id = R.id.common_return_icon)
	private LinearLayout backView;
	
	//搜索文本框
	@InjectView(id = R.id.common_search_content)
	private AutoCompleteTextView addressView;
	
	@InjectView(click = "executeClickListener", id = R.id.common_search_sure)
	private TextView sureView;
	
	@InjectView(click = "executeClickListener",id = R.id.common_search_clear)
	private ImageView searchClearView;	
		
	@InjectView(id = R.id.advance_search_address_list)
	private ListView mSearchListView;
	
	//软键盘管理类对象
	private InputMethodManager inputMethodManager;
	@Inject
	private EventBus bus;
	//高级提示适配器  
	private QuickAdapter<PoiInfo> adapter;

	/**
	 * A single TipsFragment instance from getInstance shows and hides every tip on this screen.
	 */
	private TipsFragment tipsFragment = TipsFragment.getInstance();
	
	@Override
	public void executeView() {
		setContentView(R.layout.activity_search_address);
		// Runs after setContentView, because the annotated views are found by id in that layout.
		InjectUtil.inject(this);
		addressView.setHint("搜索地址");
		tipsFragment.showTip(this, R.drawable.tip_search_icon, R.string.tip_address_search, 0, tipsFragment);
		adapter = new QuickAdapter<PoiInfo>(this, R.layout.include_location_advance_search_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, PoiInfo item) {
				helper.setText(R.id.address_poi_name, item.name);
				helper.setText(R.id.address_poi_address, item.address);
			}
		};
		
		mSearchListView.setAdapter(adapter);
	}

	/**
	 * Set in the item click to "address#name" before it is saved as history.
	 */
	private String content = "";
	@Override
	public void executeClickListener(View v) {
		KeyEventListener.clearEditFocus(this);
		switch (v.getId()) {
		case R.id.common_return_icon:
        	finish();
			break;
		case R.id.common_search_clear:	
			// Clearing the text fires the watcher with length 0, which hides this button and shows
			// the search tip again.
			addressView.setText("");
			break;
		case R.id.common_search_sure:
			search();
			break;
		default:
			break;
		}
	}

	@Override
	public void executeOtherListener() {
		addressView.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					// An empty box brings back the search tip; the result list is left as it was.
					if(s.length() <= 0){
						searchClearView.setVisibility(View.GONE);
						tipsFragment.showTip(SearchAddressActivity.this, R.string.tip_address_search, 0, tipsFragment);
					} else {
						searchClearView.setVisibility(View.VISIBLE);
					}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		addressView.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED  
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {  
                    // The keyboard's search key comes without a key event; a hardware Enter comes
                    // as a down and an up event and searches on the down one. Returning false leaves
                    // the event to default handling.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    	// Both the keyboard search action and the confirm button run the same
                    	// search().
                    	search();
                    }
                }  
            // Returning false lets the default editor handling still run.
            return false;  
            }  
        });
		 
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				com.baidu.mapapi.search.core.PoiInfo result = (com.baidu.mapapi.search.core.PoiInfo) parent.getItemAtPosition(position);
				// For address "A" and name "B" this gives "A#B", which is passed through
				// CommonUtil.removeProvince before being saved.
				content = result.address + "#"
				+ result.name;
				// Resets the stored "histroy_select_id" preference to 0 whenever a search result
				// is chosen.
				PreferencesUtils.putInt(getApplicationContext(), "histroy_select_id", 0);
				GlobalData.saveLatitude(result.location.latitude+"");
				GlobalData.saveLongitude(result.location.longitude+"");
				try {
					CommonUtil.saveHistroyAddress(CommonUtil.removeProvince(content), result.location.latitude+"", result.location.longitude+"",AppConfig.getCityCode());
				} catch (ClassNotFoundException | IOException e) {
					e.printStackTrace();
				}
				GlobalData.saveLastAddress(result.name);
				Intent intent = new Intent(SearchAddressActivity.this,HomeActivity.class);
				startActivity(intent);
				// The event is fired after HomeActivity has been started and before this screen
				// finishes.
				bus.fireEvent("event_home_refresh", result.name);
				finish();
			}
		});
		
		
		TextFocusListener.setOnFocusChangeListener(addressView);
		inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(addressView, InputMethodManager.SHOW_FORCED);
		addressView.setFocusable(true);
		addressView.setFocusableInTouchMode(true);
		addressView.requestFocus();
	}
	
	@Override
	public void executeHttpRequest(int actionId) {
		
	}
	
	@OnEvent(name = "event_baidu_poisearch",onBefore = true, ui = true)
	public void onBaiduPoiSearchEvent(String keyWord,List<PoiInfo> searchResult){
		// Closes the loading indicator that search() opened, whatever the result.
		LoadingUtil.dismiss();
		// A null list clears the old rows and shows the no-result tip; otherwise the rows are
		// replaced and the list is made visible.
		if(searchResult == null){
			adapter.clearAll();
			tipsFragment.showTip(this, R.string.tip_no_search_result_1, R.string.tip_no_search_result_2, tipsFragment);
		}else{
			tipsFragment.hideTip(this, tipsFragment);
			adapter.clearAll();
			adapter.addAll(searchResult);
			mSearchListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void search(){
		// Blank or space-only input shows a toast and sends no search.
		if(addressView.getText() != null && !addressView.getText().toString().trim().equals("")) {
			LoadingUtil.show(this);
			BaiduPoiSearchListener.getInstance().poiSearch(AppConfig.getCityName(), addressView.getText().toString().trim());
		} else {
			ToastUtil.showToast(getApplicationContext(), "请输入要搜索的关键字");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Subscribes to bus events here; onPause unsubscribes, so a search result is handled only
		// while this screen is in the foreground.
		EventInjectUtil.inject(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}
}
