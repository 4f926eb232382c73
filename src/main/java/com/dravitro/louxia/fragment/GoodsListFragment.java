/*
 * Shows a shop's goods as a paged list, driven by an ordered list of goods ids passed in the
 * "goodsList" argument. Ids are loaded ten at a time. Each page adds cached Goods or placeholders
 * to the shared adapter, sends one XML details request for each uncached id, and sends one JSON
 * sales request for the whole page. goodsSort maps each id to its row, so responses fill the right
 * row whatever order they arrive in. The next page loads when scrolling stops at the end of the
 * list. Each row's add and minus buttons change that goods' count in GlobalCart and then call
 * GoodsListActivity.operatorCart.
 */
package com.dravitro.louxia.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.GoodsInfoActivity;
import com.dravitro.louxia.activity.GoodsListActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.common.GlobalCart;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.common.GoodsDataHelper;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoodsListFragment extends Fragment implements View.OnClickListener {

	

	private ListView goodsListView;
	
	/**
	 * Static, so it is shared by all instances and outlives the view. onCreateView builds it only
	 * when null, and onDestroy empties and drops it, so it holds no ended activity.
	 */
	public static QuickAdapter<Goods> adapter;
	/**
	 * An id's index here is also its adapter row, because pages are appended in order onto an
	 * adapter that starts empty or has been cleared.
	 */
	private List<String> goodsIds;
	
	/**
	 * Maps goods id to row index, and both response listeners use it to find the Goods to update.
	 * If an id appears twice, only its last index is kept.
	 */
	private Map<String, Integer> goodsSort = new HashMap<String, Integer>();
	
	/**请求次数 （一次只能请求10个商品）**/
	private int requestNum = 0;
	/**已请求次数**/
	private int currentIndex = 0;
	
	/**
	 * Scratch values that onClick overwrites on every click.
	 */
	private int position;
	private int goodsNum;
	
	
	/**判断ListView是否下拉到头*/
	private boolean isDivPage = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodsIds = getArguments().getStringArrayList("goodsList");
		// The page count is the ceiling of size/10: 23 ids give 2 + 1 = 3 pages, and 20 ids give
		// exactly 2. The arguments must carry the goodsList array.
		requestNum =  goodsIds.size() % 10 == 0? goodsIds.size() / 10 : goodsIds.size() / 10 + 1;
	}

	/**
	 * Restarts paging with a new id list: it resets the page counter, the position map and the
	 * rows, and cancels queued requests tagged with the activity. It then recomputes the page
	 * count and loads the first page. It needs the adapter that onCreateView builds.
	 */
	public void refreshData(List<String> goodsIdsList ) {
		currentIndex = 0;
		goodsSort.clear();
		adapter.clearAll();
		VolleyHelper.getQueue(getActivity()).cancelAll(getActivity());
		goodsIds = goodsIdsList;
		requestNum = goodsIds.size() % 10 == 0 ? goodsIds.size() / 10 : goodsIds.size() / 10 + 1;
		requestGoodsInfo();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_goods_list, container,
				false);
		goodsListView = (ListView) v.findViewById(R.id.fragment_goods_list_layout);

		// The adapter is built only when none exists. Its convert callback registers this fragment
		// as the click listener for the count buttons.
		if (adapter == null) {
			adapter = new QuickAdapter<Goods>(
					getActivity(), R.layout.include_goods_list_item) {
				@Override
				protected void convert(BaseAdapterHelper helper, Goods item) {

					helper.setText(R.id.goods_name, item.getName());
					helper.setText(R.id.goods_price,
							item.getPrice() + "元");
					helper.setText(R.id.goods_sale_num,
							"已出售" + item.getSaleNum() + "件");

					// The original price shows only when the two float prices differ.
					helper.setBooleanVisibility(
							item.getPrice() != item.getOriPrice(), R.id.goods_origin_price);
					
					// The count comes from GlobalCart, not from a response, so a redraw after a
					// cart change shows the new count. Goods not in the cart are reset to 0 and
					// their minus button and count are hidden.
					boolean flag = GlobalCart.isGoodsInCart(
							item.getShopid(), item.getId());
					helper.setBooleanVisibility(flag, R.id.goods_num_minus);
					helper.setBooleanVisibility(flag, R.id.goods_num);
					if (flag) {
						item.setNum(GlobalCart.getGoodsNum(item.getShopid(),
								item.getId()));
						helper.setText(R.id.goods_num, item.getNum() + "");
					} else {
						item.setNum(0);
					}
					if (item.getPrice() != item.getOriPrice()) {
						TextView oriPriceTv = (TextView) helper
								.getView(R.id.goods_origin_price);
						oriPriceTv.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
						helper.setText(R.id.goods_origin_price,
								item.getOriPrice() + "元");
					}

					// The default icon is used only for loaded goods that have no logo.
					// Placeholders still go through setImageNet.
					if (item.isFinish() && CommonUtil.isEmpty(item.getGoodsLogo())) {
						helper.setImageResource(R.id.goods_image,
								R.drawable.goods_default_icon);
					} else {
						helper.setImageNet(R.id.goods_image,
								item.getGoodsLogo());
					}
					
					// onClick reads the row position from the clicked view's tag, so the helper
					// must leave that tag set on both buttons.
					helper.setViewOnClickListener(R.id.goods_num_add, GoodsListFragment.this);
					helper.setViewOnClickListener(R.id.goods_num_minus, GoodsListFragment.this);

				}
			};
		}

		goodsListView.setAdapter(adapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Goods goods = adapter.getItem(position);
				// Rows whose details have not arrived have no name, so they do not open.
				if(goods.getName() != null && !goods.getName().equals("")){
					Intent intent = new Intent(getActivity(),GoodsInfoActivity.class);
					intent.putExtra("goodsInfo", goods);
					intent.putExtra("shopInfo", GoodsListActivity.shop);
					startActivity(intent);
				}
				
			}
		});
		
		goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when the list rests at the bottom and pages remain.
				if(isDivPage && scrollState ==SCROLL_STATE_IDLE){
					if(currentIndex < requestNum){
						requestGoodsInfo();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row is the last item. With no items, 0 + 0 == 0, so
				// it is also true.
				isDivPage = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		// Loads the first page. With no ids, no request is sent.
		if(goodsIds != null && goodsIds.size() > 0)
			requestGoodsInfo();
		
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	
	/**
	 * Loads page currentIndex, which covers ids startIndex to startIndex + 9, or fewer on the last
	 * page. For example, page 2 of 23 ids covers indexes 20 to 22. The guard stops the loading
	 * once every page has been sent.
	 */
	private void requestGoodsInfo(){
		
		if(currentIndex == requestNum)
			return;
		
		StringBuilder sb = new StringBuilder();
		
		int startIndex = currentIndex * 10;
		
		String goodsId = null;
		
		for(int i = startIndex; i < startIndex + 10 && i < goodsIds.size(); i++){
			goodsId = goodsIds.get(i);
			goodsSort.put(goodsId, i);
			
			sb.append(goodsId + "|");

			
			// Cached goods are added as they are. Any other id gets an unfinished placeholder and
			// its own XML request.
			if(GoodsDataHelper.get(goodsId) != null){
				adapter.add(GoodsDataHelper.get(goodsId));
			}else{
				Goods goods = new Goods();
				goods.setId(goodsId);
				goods.setFinish(false);
				adapter.add(goods);
				VolleyHelper.httpXmlRequest(getActivity(), RequestUrl.getGoodsXml(goodsId),
						xmlListener);
			}
			
		}
		
		// The first page scrolls the list back to the top, which matters after refreshData.
		if(currentIndex == 0){
			goodsListView.setSelection(0);
		}

		 // The counter advances before any response arrives, so a later idle scroll asks for the
		 // next page, not this one.
		 currentIndex++;
		 
		 // Drops the trailing bar, so ids a and b give "a|b". The page always holds at least one
		 // id here, because currentIndex < requestNum.
		 sb.deleteCharAt(sb.length() -1);
		 
		//请求goodssaleList
		 VolleyHelper.jsonRequest(getActivity(), RequestUrl.SERVERURL+ "querygoodssale?goodsidlist=" + sb.toString() + 	GlobalData.getUrlCommonField(getActivity()),  goodsSaleListener, errorListener);
	}
	
	/**
	 * Parses the details of one goods. After a Goods tag, Id is read as the goods id and finds the
	 * placeholder row through goodsSort. After a GoodsModel tag, Id is read as the model id. The
	 * other known tags set fields on that row's object. At the document end the goods is marked
	 * finished, the list is redrawn, and the goods is saved to GoodsDataHelper so later pages
	 * reuse it.
	 */
	private Response.Listener<XmlPullParser> xmlListener = new Response.Listener<XmlPullParser>() {

		@Override
		public void onResponse(XmlPullParser xmlPullParser) {
			
			Goods goods = null;
			try {
				int eventType = xmlPullParser.getEventType();
				String currentTag = null;
				
				while(eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String nodeName = xmlPullParser.getName();
						if("Goods".equals(nodeName)){
							currentTag = "goodsId";
						}
						
						if("Id".equals(nodeName)){
							if(currentTag.equals("goodsId")){
								String goodsId = xmlPullParser.nextText();
								if(goodsSort.get(goodsId) == null)//当goods商品详情的id在goodsList中没有的话，这条数据作废
									return;
								int position = goodsSort.get(goodsId);
								goods = adapter.getItem(position);
								goods.setId(goodsId);
							}else{
								goods.setModelId(xmlPullParser.nextText());
							}
						}
						
						if("Name".equals(nodeName)){
							goods.setName(xmlPullParser.nextText());
						}
						
						if("Typeid".equals(nodeName)){
							goods.setTypeid(xmlPullParser.nextText());
						}
						
						if("Img".equals(nodeName)){
							goods.setImage(xmlPullParser.nextText());
						}
						
						if("Goodslogo".equals(nodeName)){
							goods.setGoodsLogo(xmlPullParser.nextText());
						}
						
						if("ShopId".equals(nodeName)){
							goods.setShopid(xmlPullParser.nextText());
						}
						
						if("ModelName".equals(nodeName)){
							goods.setModelName(xmlPullParser.nextText());
						}
						if("Oriprice".equals(nodeName)){
							goods.setOriPrice(Float.parseFloat(xmlPullParser.nextText()));
						}
						
						if("Disprice".equals(nodeName)){
							goods.setPrice(Float.parseFloat(xmlPullParser.nextText()));
						}
						
						
						if("GoodsModel".equals(nodeName)){
							currentTag = "goodsModelId";
						}
						

						break;
					default:
						break;
					}
					eventType = xmlPullParser.next();
					
					
				}
				goods.setFinish(true);
				adapter.notifyDataSetChanged();
				GoodsDataHelper.save(goods);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				ToastUtil.showToast(getActivity(), "网络请求错误");
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showToast(getActivity(), "网络请求错误");
			}
		}

	};

	/**
	 * Fills in sale counts for a page from the goodsSaleList entries, matching each goodsid to its
	 * row through goodsSort. An empty array changes nothing and skips the redraw.
	 */
	private Response.Listener<JSONObject> goodsSaleListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject jsonObj) {
			try {
				JSONArray jsonArray = jsonObj.getJSONArray("goodsSaleList");
				if(jsonArray.length() == 0)
					return;
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonGoods = jsonArray.getJSONObject(i);
					String goodsId = jsonGoods.getString("goodsid");
					int saleNum = jsonGoods.getInt("salenum");
					int position = goodsSort.get(goodsId);
					
					Goods goods = adapter.getItem(position);
					goods.setSaleNum(saleNum);
				}
				
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		
	};
	
	
	@Override
	public void onDestroy() {
		// The static adapter would outlive this fragment, so it is emptied and dropped here.
		adapter.clearAll();
		adapter = null;
		// Cancels queued requests tagged with the activity, as refreshData also does.
		VolleyHelper.getQueue(getActivity()).cancelAll(getActivity());
		super.onDestroy();
	}

	
	/**
	 * Attached to the sales request, and it shows a toast on failure.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.showToast(getActivity(), "网络请求错误");
		}
	};

	//加减菜品
	
	@Override
	public void onClick(View v) {
		// Counts change only for goods whose details have loaded. Minus stores count - 1 and
		// removes the goods from the cart when the count was 1; for example, count 3 stores 2, and
		// count 1 sets 0 and removes it. Add stores count + 1.
		position = (Integer) v.getTag();
		Goods goods = adapter.getItem(position);
		if(!goods.isFinish())
			return;
		goodsNum = goods.getNum();
		switch (v.getId()) {
		case R.id.goods_num_minus:
			adapter.getItem(position).setNum(goodsNum - 1);
			if(goodsNum == 1){
				GlobalCart.removeShopCart(GoodsListActivity.shop.getShopId(), adapter.getItem(position).getId());
			}else {
				GlobalCart.modifyShopCart(GoodsListActivity.shop.getShopId(), adapter.getItem(position));
			}
			// The Goods and the cart are updated before operatorCart and the redraw, so convert
			// reads the new cart count.
			GoodsListActivity.operatorCart();
			adapter.notifyDataSetChanged();
			break;
		case R.id.goods_num_add:
			adapter.getItem(position).setNum(goodsNum + 1);
			adapter.notifyDataSetChanged();
			
			GlobalCart.modifyShopCart(GoodsListActivity.shop.getShopId(), adapter.getItem(position));
			GoodsListActivity.operatorCart();
			break;
		default:
			break;
		}
	}


}
