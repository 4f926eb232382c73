/*
 * Searches the goods of one shop, given by the "shopId" intent extra, while the user types. On
 * open, the screen requests hot keywords (request code 2) and fills four labels with them; tapping
 * a label puts its text into the field. Each non-empty text change stores the text in
 * searchContent, clears the list and sends a keyword request (code 1). A reply is applied only
 * while searchContent still matches it, and it fills the rows from GoodsDataHelper or with
 * placeholder Goods that XmlParseHelper completes later. Emptying the field brings back the
 * hot-keyword panel, and tapping a fully loaded row opens GoodsInfoActivity.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GoodsDataHelper;
import com.dravitro.louxia.common.ShopDataHelper;
import com.dravitro.louxia.db.DBHelper;
import com.dravitro.louxia.fragment.TipsFragment;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.KeyEventListener;
import com.dravitro.louxia.listener.TextFocusListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSearchActivity extends com.dravitro.louxia.BaseActivity {
	@InjectView(id = R.id.common_search_content)
	private AutoCompleteTextView goodsSearchView;
	@InjectView(click = "executeClickListener", id = R.id.common_search_clear)
	private ImageView searchClearView;
	@InjectView(click = "executeClickListener", id = R.id.common_search_cancel)
	private TextView cancelView;
	/**
	 * Holds the latest non-empty text from the field, and is not reset when the field is emptied.
	 * Reply handlers compare their captured keyword against it to tell whether a reply is stale.
	 */
	private String searchContent = "";
	@InjectView(id = R.id.shop_search_goods_list)
	private ListView mListView;
	@InjectView(id = R.id.listview_divider_line)
	private View listViewDivider;

	@InjectView(click = "executeClickListener", id = R.id.hot_1)
	private TextView hot1;
	@InjectView(click = "executeClickListener", id = R.id.hot_2)
	private TextView hot2;
	@InjectView(click = "executeClickListener", id = R.id.hot_3)
	private TextView hot3;
	@InjectView(click = "executeClickListener", id = R.id.hot_4)
	private TextView hot4;
	/**
	 * The same tip instance is shown for "no result" and hidden on new input or a non-empty reply,
	 * so every path that changes the list toggles this one object.
	 */
	private TipsFragment tipsFragment = TipsFragment.getInstance();
	private String shopid;
	@InjectView(id = R.id.shop_search_type_layout)
	private LinearLayout searchTipView;

	private QuickAdapter<Goods> adapter;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_shop_search);
		InjectUtil.inject(this);
		// Sent as the shopid parameter of every keyword search.
		shopid = getIntent().getStringExtra("shopId");
		goodsSearchView.setHint("搜索店内商品");
		TextFocusListener.setOnFocusChangeListener(goodsSearchView);
		KeyEventListener.ShowKeyboard(this, goodsSearchView);
		cancelView.setText("取消");
		initAdapter();
		mListView.setAdapter(adapter);
		// Hot keywords are requested once per screen. Until a reply with at least four entries
		// arrives, the labels keep their layout text.
		executeHttpRequest(2);
	}

	@Override
	public void executeClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_search_cancel:
			KeyEventListener.closeInputMethod(this);
			finish();
			break;
		case R.id.common_search_clear:
			goodsSearchView.setText("");
			break;
		case R.id.hot_1:
			goodsSearchView.setText(hot1.getText().toString());
			break;
		case R.id.hot_2:
			goodsSearchView.setText(hot2.getText().toString());
			break;
		case R.id.hot_3:
			goodsSearchView.setText(hot3.getText().toString());
			break;
		case R.id.hot_4:
			goodsSearchView.setText(hot4.getText().toString());
			break;
		}
		// setText moves the cursor to the start, so it is moved back to the end. Because setText
		// also fires the TextWatcher, tapping a hot label starts a search, and clear hides the
		// result list.
		goodsSearchView.setSelection(goodsSearchView.getText().toString()
				.length());
	}

	// 监听输入框文字变化
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke sends a new request. Stale replies are filtered out later by
			// comparing against searchContent, not cancelled.
			if (s.length() > 0) {
				searchClearView.setVisibility(View.VISIBLE);
				searchContent = s.toString();
				adapter.clearAll();
				executeHttpRequest(1);
			} else {
				// Empty input shows the hot-keyword panel again and hides the list and any tip. A
				// reply that is still pending is then blocked by the empty-field check in the
				// reply handler.
				tipsFragment.hideTip(ShopSearchActivity.this, tipsFragment);
				searchClearView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				searchTipView.setVisibility(View.VISIBLE);
				listViewDivider.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void executeOtherListener() {
		goodsSearchView.addTextChangedListener(watcher);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				Intent intent = new Intent(ShopSearchActivity.this,
						GoodsInfoActivity.class);
				Goods goods = (Goods) parent.getItemAtPosition(position);
				// Placeholder rows whose XML has not arrived yet report isFinish false, and a tap
				// on them is ignored.
				if (goods.isFinish()) {
					// The shop of the menu that opened this search (a shop found by the global
					// search is not in ShopDataHelper).
					Shop shop = GoodsListActivity.shop;
					intent.putExtra("goodsInfo", goods);
					intent.putExtra("shopInfo", shop);
					intent.putExtra("isSearch", true);
					startActivity(intent);
				}

			}
		});

		goodsSearchView.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL covers a hardware Enter key, which also fires on key up. The
				// ACTION_DOWN check makes it react once. The search already runs from the
				// TextWatcher, so this only hides the keyboard or warns about empty input.
				// Returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (goodsSearchView != null
								&& !"".equals(goodsSearchView.getText()
										.toString().trim()))
							KeyEventListener.closeInputMethod(goodsSearchView);
						else
							ToastUtil.showToast(getApplicationContext(),
									"请输入要搜索的商品名称");
					}
				}
				return false;
			}
		});
	}

	@Override
	public void executeHttpRequest(int requestCode) {
		switch (requestCode) {
		case 1:
			// Captured per request, so the callback can compare the keyword it was sent for with
			// the current searchContent.
			final String keyword = searchContent;
			RequestUrl u = new RequestUrl().url(UrlAssemble.SERVERURL,
					"searchshopgoods").add("keyword",
					CommonUtil.utfEncode(searchContent)).add("shopid", shopid);
			Log.e("louxia", u.build());
			HttpUtil.getRequest(u, new JSONCallback() {

				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					// A reply to an older keyword is dropped, so its rows don't mix with the
					// newer search's.
					if (!keyword.equals(searchContent)) {
						return;
					}
					// Starts from the "no list" state, so the list only becomes visible again when
					// the reply has rows.
					mListView.setVisibility(View.GONE);
					searchTipView.setVisibility(View.VISIBLE);
					listViewDivider.setVisibility(View.GONE);
					// searchContent keeps its last value after the field is emptied, so a matching
					// keyword alone does not prove the field still has text. This check stops a
					// late reply from showing rows over the hot-keyword panel.
					if (!goodsSearchView.getText().toString().trim()
							.equals("")) {
						JSONArray jsonArray = jsonObj
								.getJSONArray("goodsList");
						if (jsonArray.length() <= 0) {
							tipsFragment.showTip(ShopSearchActivity.this,
									R.string.tip_no_search_result_1,
									R.string.tip_no_search_result_2,
									tipsFragment);
						} else {
							tipsFragment.hideTip(ShopSearchActivity.this,
									tipsFragment);
							mListView.setVisibility(View.VISIBLE);
							searchTipView.setVisibility(View.GONE);
							listViewDivider.setVisibility(View.VISIBLE);
							// Cleared again here, not only in the TextWatcher, so rows added
							// between keystrokes cannot stay in the list.
							adapter.clearAll();
							for (int i = 0; i < jsonArray.length(); i++) {
								String goodsId = jsonArray.getJSONObject(i)
										.getString("goodsid");
								// Known goods are reused from GoodsDataHelper. For an unknown id,
								// an id-only placeholder is added right away, so rows keep the
								// reply's order while XmlParseHelper fills that object and
								// refreshes the adapter.
								if (GoodsDataHelper.get(goodsId) != null)
									adapter.add(GoodsDataHelper.get(goodsId));
								else {
									Goods g = new Goods();
									g.setId(goodsId);
									adapter.add(g);
									XmlParseHelper.requestGoodsXml(g, adapter);
								}
							}
						}
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String code) {

				}
			});
			break;
		case 2:
			RequestUrl u2 = new RequestUrl().url(UrlAssemble.SERVERURL,
					"queryhotkeyword");
			Log.e("louxia", u2.build());
			HttpUtil.getRequest(u2, new JSONCallback() {

				@Override
				public void onRequestSuccess(JSONObject jsonObj)
						throws JSONException {
					JSONArray jsonArray = jsonObj
							.getJSONArray("hotKeywordList");
					// A list shorter than four leaves all labels unchanged, and entries after the
					// fourth are ignored.
					if (jsonArray.length() >= 4) {
						hot1.setText(jsonArray.getString(0));
						hot2.setText(jsonArray.getString(1));
						hot3.setText(jsonArray.getString(2));
						hot4.setText(jsonArray.getString(3));
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String code) {

				}
			});
			break;

		}
	}

	private void initAdapter() {
		adapter = new QuickAdapter<Goods>(this,
				R.layout.include_search_fragment_goods_item) {

			@Override
			protected void convert(BaseAdapterHelper helper, Goods item) {
				helper.setText(R.id.search_fragment_goods_name, item.getName());
				// The store column shows the name of the goods type looked up by type id.
				// A placeholder has no type id until its XML arrives.
				if (item.isFinish()) {
					// getTypeid is read only for finished goods. A placeholder's store column
					// keeps whatever the reused row view last showed.
					helper.setText(R.id.search_fragment_goods_store, DBHelper
							.findNameById(item.getTypeid()).getTypeName());
				}
				helper.setText(R.id.search_fragment_goods_price,
						item.getPrice() + "元");
				helper.setText(R.id.search_fragment_goods_sale,
						"销量：" + item.getSaleNum());
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the keyboard is hidden even when the screen is closed by
		// back instead of Cancel.
		KeyEventListener.closeInputMethod(goodsSearchView);
	}
}
