/*
 * Search screen where one text box drives three panes: a history list stored under the key
 * "searchHistroy", a suggestion list filled from a JSON request sent on each edit, and a result
 * container that hosts a SearchFragment. Typing sends the text to the suggestion URL through
 * VolleyHelper, and jsonListener turns the shop and goods name arrays it returns into flagged
 * entries, then switches panes with setVisibilityView. Picking a history row, a suggestion, the
 * confirm button or the keyboard search action records the term and calls startFragment. The
 * shared field content holds the term just picked, so writing it into the box does not start
 * another suggestion request.
 */
package com.dravitro.louxia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.fragment.SearchFragment;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.KeyEventListener;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.HistoryUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索界面 逻辑与位置搜索界面 SearchAddressActivity 几乎相同
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{

	//返回按钮的部件
	@InjectView(click = "onClick", id = R.id.common_return_icon)
	private LinearLayout backView;
	
	/**
	 * Shown together with the history or suggestion list, and hidden when the history is empty.
	 */
	@InjectView(id = R.id.search_divide_line)
	private View divider;

	//搜索文本框
	@InjectView(id = R.id.common_search_content)
	private AutoCompleteTextView searchContentView;
	
	//无历史记录提示
	@InjectView(id = R.id.search_no_histroy_view)
	private TextView noRecordView;
	
	//确定搜索按钮
	@InjectView(click = "onClick", id = R.id.common_search_sure)
	private TextView sureView;
	
	//清空历史记录
	@InjectView(click = "onClick", id = R.id.search_histroy_operator)
	private ImageView clearAllHistory;
	
	//清空搜索文本框按钮
	@InjectView(click = "onClick", id = R.id.common_search_clear)
	private ImageView searchClearView;
	
	/**
	 * Container that startFragment fills with a SearchFragment; every call to setVisibilityView
	 * hides it, whichever list it shows.
	 */
	@InjectView(id = R.id.search_store_list_layout)
	private LinearLayout searchResultLayout;
	
	//软键盘管理类对象
	private InputMethodManager inputMethodManager;
	
	@Inject
	private EventBus bus;
	
	//历史记录List  当查询实时提示无法查询到结果时 显示历史记录
	private ListView listView;
	
	//历史记录适配器
	private QuickAdapter<String> adapter;
	
	//高级提示List  当有查询提示时，显示查询提示 如商品名与店铺名
	private ListView advanceListView;
	
	//高级提示适配器  
	private QuickAdapter<AdvanceEntry> advanceAdapter;

	/**
	 * Rebuilt on each non-empty suggestion reply: shop names come first with flag 0, then goods
	 * names with flag 1.
	 */
	List<AdvanceEntry> advanceList = new ArrayList<AdvanceEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must run after setContentView, because the annotated views are looked up by id in that
		// layout, and before initView, which uses them.
		InjectUtil.inject(this);
		initView();

	}

	private void initView() {
		searchContentView.setHint("搜索店铺、商品");
		TextFocusListener.setOnFocusChangeListener(searchContentView);
		inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(searchContentView, InputMethodManager.SHOW_FORCED);
		searchContentView.setFocusable(true);
		searchContentView.setFocusableInTouchMode(true);
		searchContentView.requestFocus();
		listView = (ListView) findViewById(R.id.search_history);
		listView.setVisibility(View.VISIBLE);
		advanceListView = (ListView) findViewById(R.id.search_advance);
		// The adapters are created only once, even if initView runs again.
		if (adapter == null) {
			adapter = new QuickAdapter<String>(this,
					R.layout.include_search_list_item) {
				@Override
				protected void convert(BaseAdapterHelper helper, String item) {
					helper.setText(R.id.search_histroy_text, item);
					// The row position is stored as the button's tag, so the search_histroy_clear
					// case in onClick can remove that entry; the activity itself handles the
					// click.
					helper.getView(R.id.search_histroy_clear).setTag(helper.getPosition());
					helper.getView(R.id.search_histroy_clear).setOnClickListener(SearchActivity.this);

				}
			};
		}
		listView.setAdapter(adapter);
		refreshHistoryData();
		
		if (advanceAdapter == null) {
			advanceAdapter = new QuickAdapter<AdvanceEntry>(this,
					R.layout.include_advance_search_item) {
				@Override
				protected void convert(BaseAdapterHelper helper, AdvanceEntry item) {
					// Flag 0 shows the store icon and any other flag shows the goods icon.
					helper.setBooleanImage(item.flag == 0, R.id.search_item_logo, R.drawable.advance_search_store_icon, R.drawable.advance_search_goods_icon);
					helper.setText(R.id.search_item_content, item.name);
				}
			};
		}
		advanceListView.setAdapter(advanceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KeyEventListener.clearEditFocus(SearchActivity.this);
				// content is set before setText, so the text watcher sees the same string and
				// sends no suggestion request for the chosen term.
				content = (String) parent.getItemAtPosition(position);
				searchContentView.setText(content);
				HistoryUtil.modifyHistory(content, "searchHistroy");
				startFragment();
			}
		});
		advanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				KeyEventListener.clearEditFocus(SearchActivity.this);
				AdvanceEntry advEntry = (AdvanceEntry) parent.getItemAtPosition(position);
				// Same steps as a history tap, using the suggestion's decoded name as the term.
				content = advEntry.name;
				searchContentView.setText(content);
				HistoryUtil.modifyHistory(content, "searchHistroy");
				startFragment();
			}
		});
		searchContentView.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A request goes out only when the text differs from content and is not blank. For
				// example, if "abc" was just picked and the user deletes to "ab", then "ab"
				// differs from "abc" and a request is sent. Text of only spaces sends nothing.
				if(!content.equals(s.toString()) && s.toString().trim().length() > 0 ){
					Map<String, String> params = new HashMap<String, String>();
					try {
						// If encoding fails, the stack trace is printed and the request is sent
						// without a keyword.
						params.put("keyword",URLEncoder.encode(s.toString(),"utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params.put("typeid", "1");
					String url = UrlAssemble.fullUrl(UrlAssemble.SEARCHURL, "searchname", params);
					Log.e("louxia", url);
					VolleyHelper.httpJsonRequest(SearchActivity.this, url, jsonListener);
					// Once content is reset, every later non-blank edit sends its own request
					// until a term is picked again.
					content = "";
				}
				// Emptying the box returns to the history pane and reloads the history.
				if(s.length() <= 0){
					searchClearView.setVisibility(View.GONE);
					setVisibilityView(true);
				} else {
					searchClearView.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		searchContentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED  
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {  
                    // Acts on the keyboard's search action (no key event) or a key press, not its
                    // release. Returning false leaves the event to default handling.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    	// Blank or space-only input only shows a toast; a trimmed, non-empty term
                    	// is recorded and searched.
                    	if(searchContentView != null && !"".equals(searchContentView.getText().toString().trim())) {
                    		HistoryUtil.modifyHistory(searchContentView.getText().toString().trim(), "searchHistroy");
                    		startFragment();
                    	} else {  	
                			ToastUtil.showToast(getApplicationContext(), "请输入要搜索的关键字");
                		}
                    }
                }  
            // Returning false lets the default editor handling run after this listener.
            return false;  
            }  
        }); 
	}
	
	/**
	 * Receives replies to the suggestion requests sent from onTextChanged.
	 */
	private JsonListener jsonListener = new JsonListener(this) {	
		@Override
		public void parseJson(JSONObject jsonObject) {
			
			try {
				// A missing array makes getJSONArray throw; the catch below prints it and leaves
				// the panes as they were.
				JSONArray jsonShopArray = jsonObject.getJSONArray("shopnamelist");
				JSONArray jsonGoodsArray = jsonObject.getJSONArray("goodsnamelist");
				// Suggestions are shown if either array has entries; if both are empty, the
				// history pane comes back.
				if(jsonShopArray.length() != 0 || jsonGoodsArray.length() != 0){
					Log.e("louxia",jsonShopArray.length() + "-----"+jsonGoodsArray.length());
					setVisibilityView(false);
					// The list and adapter are emptied before refilling, so suggestions from an
					// earlier reply don't pile up.
					advanceList.clear();
				    searchResultLayout.setVisibility(View.GONE);
					advanceAdapter.clearAll();
					for (int i = 0; i < jsonShopArray.length(); i++) {
						String object = (String) jsonShopArray.get(i);
						Log.e("louxia",URLDecoder.decode(object, "utf-8"));
						// Names arrive URL-encoded and are decoded as UTF-8 before display.
						advanceList.add(new AdvanceEntry(0, URLDecoder.decode(object, "utf-8")));
					}
					for (int i = 0; i < jsonGoodsArray.length(); i++) {
						String object = (String) jsonGoodsArray.get(i);
						Log.e("louxia",URLDecoder.decode(object, "utf-8"));
						advanceList.add(new AdvanceEntry(1, URLDecoder.decode(object, "utf-8")));
					}
					
					Log.e("louxia",jsonShopArray.length() + "-----"+jsonGoodsArray.length());
					// The adapter gets the whole list in one call, after both loops.
					advanceAdapter.addAll(advanceList);
				} else {
					setVisibilityView(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
	
	@Override
	public void onClick(View v) {
		// Every click first clears the edit focus, whichever view was tapped.
		KeyEventListener.clearEditFocus(this);
		switch (v.getId()) {
		case R.id.common_return_icon:
        	finish();
			break;
		case R.id.search_histroy_operator:
			HistoryUtil.clearAll("searchHistroy");
			refreshHistoryData();
			break;
		case R.id.common_search_clear:	
			// Clearing the text fires onTextChanged with length 0, which already switches to the
			// history pane and refreshes it.
			searchContentView.setText("");
			refreshHistoryData();
			break;
		case R.id.search_histroy_clear:	
			// The tag is the row position set in the history adapter's convert.
			HistoryUtil.removeHistory((Integer) v.getTag(), "searchHistroy");
			refreshHistoryData();
			break;
		case R.id.common_search_sure:
			noRecordView.setVisibility(View.GONE);
			if(searchContentView != null && !"".equals(searchContentView.getText().toString().trim())) {
				HistoryUtil.modifyHistory(searchContentView.getText().toString().trim(), "searchHistroy");
				startFragment();
			} else {	
				ToastUtil.showToast(getApplicationContext(), "请输入要搜索的关键字");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Suggestion row: flag 0 marks a shop name and 1 a goods name, as set in jsonListener.
	 */
	class AdvanceEntry {
		public AdvanceEntry(int flag, String name) {
			super();
			this.flag = flag;
			this.name = name;
		}
		int flag;
		String name;
	}
	
	private String content = "";
	private void startFragment() {
		// A suggestion reply still on its way would hide the results, so its request is dropped.
		VolleyHelper.getQueue(this).cancelAll(this);
		// All lists and the clear-history button are hidden so that only the result container
		// stays visible.
		listView.setVisibility(View.GONE);
		advanceListView.setVisibility(View.GONE);
		clearAllHistory.setVisibility(View.GONE);
	    searchResultLayout.setVisibility(View.VISIBLE);
		Fragment searchStoreFragment = new SearchFragment();	
		Bundle mBundle = new Bundle();
		// The fragment receives the trimmed box text under "keyword".
		mBundle.putString("keyword", searchContentView.getText().toString().trim());
		searchStoreFragment.setArguments(mBundle);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.search_store_list_layout, searchStoreFragment);
		// The loading indicator is shown before the transaction is committed.
		LoadingUtil.show(SearchActivity.this);
		fragmentTransaction.commit();
	}
	
	private void refreshHistoryData() {
		// A null or empty history shows the no-record text and hides the divider and the clear-all
		// button.
		List<String> entries = HistoryUtil.getHistory("searchHistroy");
		adapter.clearAll();
		if(entries != null && entries.size() != 0){
			clearAllHistory.setVisibility(View.VISIBLE);
			noRecordView.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			adapter.addAll(entries);
		}  else {
			clearAllHistory.setVisibility(View.GONE);
			noRecordView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * true shows the history pane and reloads it; false shows the suggestion pane. Both hide the
	 * result container.
	 */
	private void setVisibilityView(boolean flag){
		if(flag){
			listView.setVisibility(View.VISIBLE);
			advanceListView.setVisibility(View.GONE);
			clearAllHistory.setVisibility(View.VISIBLE);
			searchResultLayout.setVisibility(View.GONE);
			// The refresh runs last, so with an empty history it hides clearAllHistory again after
			// the line above showed it.
			refreshHistoryData();
		} else {
			listView.setVisibility(View.GONE);
			advanceListView.setVisibility(View.VISIBLE);
			clearAllHistory.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			noRecordView.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
    public void onDestroy() {
        // Drops any requests that are still queued, using the activity as the cancel tag, before
        // the activity is destroyed.
        VolleyHelper.getQueue(this.getApplicationContext()).cancelAll(this);
        super.onDestroy();
    }
}
