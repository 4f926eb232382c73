/*
 * Runs a keyword search and fills two lists, one of shops and one of goods, through a chain of
 * network requests. onActivityCreated injects the views, attaches the adapters and click handlers,
 * then sends the search request. jsonListener keeps the returned shop and goods arrays and starts
 * storeHttpRequest and goodsHttpRequest. Those two methods add empty Shop and Goods entries to the
 * adapters straight away, then send per-item XML requests and batch JSON requests. The listeners
 * for those requests fill in each entry later, finding it by id through storeSort and goodsSort.
 * When there are more than two shops, only the first two load until the load-more link is tapped;
 * goods load eight at a time as the scroll view reaches its bottom.
 */
package com.dravitro.louxia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.GoodsInfoActivity;
import com.dravitro.louxia.activity.GoodsListActivity;
import com.dravitro.louxia.activity.StoreInfoActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.http.JsonListener;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.http.XmlParseHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.RandomUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.NoScrollListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 搜索列表
 */
public class SearchFragment extends Fragment{
	
	/** 商户列表 */
	@InjectView(id=R.id.fragment_search_store_list_layout)
	private NoScrollListView storeListView;
	/** 商品列表 */
	@InjectView(id=R.id.fragment_search_goods_list_layout)
	private NoScrollListView goodsListView;
	/** 搜索内容 */
	private String keyword;
	/** 商家标志 */
	@InjectView(id=R.id.fragment_search_store_flag)
	private LinearLayout storeFlag;
	/** 商品标志 */
	@InjectView(id=R.id.fragment_search_goods_flag)
	private LinearLayout goodsFlag;
	/** 加载更多 */
	@InjectView(click="onClick", id=R.id.load_more_text)
	private TextView loadMore;
	/** ScrollView */
	@InjectView(id=R.id.search_fragment_scroll)
	private ScrollView scrollView;
	/** 商家列表json数据 */
	private JSONArray shopArray;
	/** 商品列表json数据 */
	private JSONArray goodsArray;
	/** 商家列表适配器 */
	private QuickAdapter<Shop> adapter;
	/** 商品列表适配器 */
	private QuickAdapter<Goods> gadapter;
	/** 商家adapter中商家位置 */
	private int position;
	/** 商家adapter中商家id对应位置map */
	private Map<String, Integer> storeSort = new HashMap<String, Integer>();
	/** 商品列表请求次数 */
	private int requestNum=0;
	/** 已请求商品列表页数 */
	private int currentIndex=0;
	/** 商品adapter中商品id对应位置map */
	private Map<String, Integer> goodsSort = new HashMap<String, Integer>();
	/** 返回商户地址，名称等信息 */
	private Map<String, Shop> shopInfo = new HashMap<String, Shop>();
	/**
	 * 获取商家列表和商品列表json数据
	 */
	private JsonListener jsonListener = new JsonListener(getActivity()) {
		// Keeps both arrays in fields because the paging methods read them later. If both arrays
		// are empty, nothing on screen is changed.
		@Override
		public void parseJson(JSONObject response) {
			try {
				shopArray=response.getJSONArray("shoplist");
				goodsArray=response.getJSONArray("goodslist");
				if(shopArray.length()!=0||goodsArray.length()!=0){
					if(shopArray.length()==0){
						loadMore.setVisibility(View.GONE);
						storeFlag.setVisibility(View.GONE);
					}else{
						storeFlag.setVisibility(View.VISIBLE);
						// With more than two shops, only indices 0 and 1 are requested now, and
						// onClick requests the rest from index 2. For example, 5 shops gives
						// storeHttpRequest(0, 2) here and storeHttpRequest(2, 5) after the tap.
						if(shopArray.length()>2){
							loadMore.setVisibility(View.VISIBLE);
							storeHttpRequest(0, 2);
						}else{
							loadMore.setVisibility(View.GONE);
							storeHttpRequest(0, shopArray.length());
						}
					}
					if(goodsArray.length()==0){
						goodsFlag.setVisibility(View.GONE);
					}else{
						// Page count at eight goods per page, rounded up: 17 goods gives 17/8+1 =
						// 3 pages, and 16 gives exactly 2.
						requestNum=goodsArray.length()%8==0?goodsArray.length()/8:goodsArray.length()/8+1;
						Log.e("louxia", requestNum+"------------------------");
						goodsFlag.setVisibility(View.VISIBLE);
						// Requests only the first page here; the scroll listener requests later
						// pages while currentIndex is below requestNum.
						goodsHttpRequest();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 获取商家xml数据
	 */
   private Response.Listener<XmlPullParser> shopXmlListener = new Response.Listener<XmlPullParser>() {
		// Stores the parsed shop details in shopInfo. The goods adapter looks that map up by each
		// goods' shop id to show the store name, so the goods list is redrawn after every
		// response.
		@Override
		public void onResponse(XmlPullParser xmlPullParser) {
			XmlParseHelper.parseSampleShopXml(xmlPullParser, shopInfo);
			gadapter.notifyDataSetChanged();
		}
	};
	/**
	 * 获取商品xml数据
	 */
    private Response.Listener<XmlPullParser> goodsXmlListener = new Response.Listener<XmlPullParser>() {
		// Parsing is handed to XmlParseHelper together with the goods adapter and goodsSort, the
		// map from goods id to list position that goodsHttpRequest builds.
		@Override
		public void onResponse(XmlPullParser xmlPullParser) {
			XmlParseHelper.parseGoodsXml(xmlPullParser, gadapter, goodsSort);
		}
	};
	/**
	 * xml数据监听器，获取最新商家信息xml数据(商家列表)
	 */
	private Response.Listener<XmlPullParser> xmlListener = new Response.Listener<XmlPullParser>() {
		// Walks the parser one event at a time. An Id tag picks which Shop entry in the adapter
		// receives the tags that follow it, and each field tag reads its value with nextText.
		@Override
		public void onResponse(XmlPullParser xmlPullParser) {
			try {
				int eventType= xmlPullParser.getEventType();
				Shop shop = null;
				while (eventType!=XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String nodeName = xmlPullParser.getName();
						if("Id".equals(nodeName)){
							String shopId=xmlPullParser.nextText();
							// storeSort maps a shop id to its index in shopArray. That index is
							// also its adapter position, because storeHttpRequest adds shops in
							// array order starting from index 0.
							position=storeSort.get(shopId);
							shop = adapter.getItem(position);
							shop.setShopId(shopId);
						}
						if("Name".equals(nodeName)){
							shop.setName(xmlPullParser.nextText());
						}
						if("Address".equals(nodeName)){
							shop.setAddress(xmlPullParser.nextText());
						}
						if("Phone".equals(nodeName)){
							shop.setPhone(xmlPullParser.nextText());
						}
						if("Img".equals(nodeName)){
							shop.setImage(xmlPullParser.nextText());
						}
						if("Shoplogo".equals(nodeName)){
							shop.setShopLogo(xmlPullParser.nextText());
						}
						if("ShopHours".equals(nodeName)){
							shop.setWorkTime(xmlPullParser.nextText());
						}
						if("Longitude".equals(nodeName)){
							// The numeric tags (Longitude, Latitude, IsAuthentic,
							// IsDefaultShoptime) are parsed directly, so their text must be a
							// valid number.
							shop.setLongitude(Double.parseDouble(xmlPullParser.nextText()));
						}
						if("Latitude".equals(nodeName)){
							shop.setLatitude(Double.parseDouble(xmlPullParser.nextText()));
						}
						if("Notice".equals(nodeName)){
							shop.setNotice(xmlPullParser.nextText());
						}
						if("IsAuthentic".equals(nodeName)){
							shop.setIsAuthentic(Integer.parseInt(xmlPullParser.nextText()));
						}
						if("IsDefaultShoptime".equals(nodeName)){
							int isDefault=Integer.parseInt(xmlPullParser.nextText());
							shop.setIsDefaultShoptime(isDefault);
						}
						if("IsDefaultSendConfig".equals(nodeName)){
							shop.setIsDefaultSendConfig(xmlPullParser.nextText());
						}
						if("SendCharge".equals(nodeName)){
							shop.setSendCharge(xmlPullParser.nextText());
						}
						if("SendPrice".equals(nodeName)){
							shop.setSendPrice(xmlPullParser.nextText());
						}
						break;
					}
					eventType = xmlPullParser.next();
				}
				// Marks the last selected shop as finished. The shop adapter checks this flag to
				// choose a default icon when the logo is empty, and the click handler opens only
				// finished shops.
				shop.setFinish(true);
				//更新商家列表
				adapter.update(position, shop);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取商家评分、评论、成交等数据
	 */
	private Response.Listener<JSONObject> shopStatisListener = new Response.Listener<JSONObject>() {
		// Handles one batch response for the shops requested in a single storeHttpRequest call.
		// Each entry finds its Shop by id and receives its score, goods count, deal count and
		// comment count.
		@Override
		public void onResponse(JSONObject jsonObject) {
			try {
				/** 开始解析商家统计json数据 */
				JSONArray array=jsonObject.getJSONArray("shopstatislist");
				if(array.length()!=0){
					for(int i=0; i<array.length(); i++){
						JSONObject shopStatis=array.getJSONObject(i);
						String shopId=shopStatis.getString("shopid");
						// The id is already in storeSort, because storeHttpRequest fills the map
						// before it sends this request.
						int shopPosition=storeSort.get(shopId);
						Shop shop=adapter.getItem(shopPosition);
						shop.setTotalScore(shopStatis.getInt("totalscore"));
						shop.setGoodsCount(shopStatis.getInt("goodscount"));
						shop.setTransActionNum(shopStatis.getInt("transactionnum"));
						shop.setDiscussNum(shopStatis.getInt("discussnum"));
						adapter.update(shopPosition, shop);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取商品销量
	 */
	private Response.Listener<JSONObject> goodsSaleListener = new Response.Listener<JSONObject>() {
		// Matches each sales entry to its Goods by id through goodsSort, then redraws the list
		// once after the loop instead of once per item.
		@Override
		public void onResponse(JSONObject jsonObject) {
			try {
				/** 开始解析商品销量json数据 */
				JSONArray array=jsonObject.getJSONArray("goodsSaleList");
				if(array.length()!=0){
					for(int i=0; i<array.length(); i++){
						JSONObject goodsSale=array.getJSONObject(i);
						//获取商品id
						String goodsId=goodsSale.getString("goodsid");
						//获取商品销量
						int salenum=goodsSale.getInt("salenum");
						//更新商品销量
						gadapter.getItem(goodsSort.get(goodsId)).setSaleNum(salenum);
					}
					gadapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by every JSON request in this fragment: it closes the loading indicator and shows a
	 * toast. The XML requests here pass no error listener.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			LoadingUtil.dismiss();
			ToastUtil.showToast(getActivity(), "网络请求错误");
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both adapters are built here but attached to their lists only in onActivityCreated,
		// after the views have been injected.
		View v = inflater.inflate(R.layout.fragment_search_list, container, false);
		
		//商家列表适配器
		adapter = new QuickAdapter<Shop>(getActivity(), R.layout.include_store_list_item){
			@Override
			protected void convert(BaseAdapterHelper helper, Shop item) {
				//加载商家列表图片
				if(item.isFinish()&&CommonUtil.isEmpty(item.getShopLogo())){
					helper.setImageResource(R.id.list_store_item_image, RandomUtil.getStoreDefaultIcon(helper.getPosition()));
				}else{
					/** 加载网络商家列表图片 */
					helper.setImageNet(R.id.list_store_item_image, item.getShopLogo());
				}

				
				helper.setBackgroundRes(R.id.list_store_item_layout, RandomUtil.getStoreDefaultBg(helper.getPosition()));
				/** 商家列表是否认证 */
				helper.setBooleanVisibility(item.isAuthentic()==2, R.id.store_isidentification);
				/** 设置商家名称 */
				helper.setText(R.id.list_store_name, item.getName());
				/** 设置商家离用户距离 */
				helper.setText(R.id.list_store_distance, CommonUtil.mTOKm(item.getDistance()));
				/** 评论数 */
				helper.setText(R.id.list_store_comments, "评论："+item.getDiscussNum());
				/** 成交数 */
				helper.setText(R.id.list_store_trade, "成交："+item.getTransActionNum());
				helper.setBooleanVisibility(!CommonUtil.isEmpty(item.getNotice()), R.id.list_store_notice_layout);
				helper.setBooleanText(!CommonUtil.isEmpty(item.getNotice()), R.id.list_store_notice, item.getNotice(), "");
				/** 如果没有评分设置为3分，显示3颗星 */
				helper.setBooleanText(item.getTotalScore()==0, R.id.list_store_score_text, "3分", item.getTotalScore()+"分");
				helper.setBooleanImage(item.getTotalScore()==0, R.id.shop_star_num, R.drawable.star_3, RandomUtil.getShopStarIcon(item.getTotalScore()));
			}
		};
		
		//商品列表适配器
		gadapter = new QuickAdapter<Goods>(getActivity(), R.layout.include_search_fragment_goods_item){
			@Override
			protected void convert(BaseAdapterHelper helper, Goods item) {
				 helper.setText(R.id.search_fragment_goods_name, item.getName());
				 // The store name is set only after shopXmlListener has put the shop into
				 // shopInfo; until then this text view is left as it was.
				 if(shopInfo.get(item.getShopid())!=null){
					 helper.setText(R.id.search_fragment_goods_store, shopInfo.get(item.getShopid()).getName());
				 }
				 helper.setText(R.id.search_fragment_goods_price, item.getPrice()+"元");
				 helper.setText(R.id.search_fragment_goods_sale, "销量："+item.getSaleNum());
			}
		};
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Injection must run before any of the code below touches the annotated views. It also
		// binds onClick to the load-more text.
		InjectUtil.inject(this);
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//滚动到底部，请求下一阶段goods数据
				int mLastY=scrollView.getScrollY();
				// Counts as the bottom only when the scroll offset equals the child height minus
				// the viewport height, checked on every touch event. Returning false leaves the
				// event to the ScrollView, so scrolling still works.
				if(mLastY==scrollView.getChildAt(0).getHeight()-scrollView.getHeight()){
					// currentIndex counts the pages already requested, so requests stop once all
					// requestNum pages have been sent.
					if(currentIndex<requestNum){
						goodsHttpRequest();
					}
				}
				return false;
			}
		});
		
		storeListView.setAdapter(adapter);
		goodsListView.setAdapter(gadapter);
		
		/** 商家列表点击事件 */
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shop shop = (Shop) parent.getItemAtPosition(position);
				// Taps on shops whose XML has not arrived yet are ignored. An authentication value
				// of 2 opens the goods list; any other value opens the store info screen.
				if(shop.isFinish()){
					Intent intent;
					if(shop.isAuthentic()==2){
						intent =new Intent(getActivity(), GoodsListActivity.class);
					} else {
						intent =new Intent(getActivity(), StoreInfoActivity.class);
					}
					intent.putExtra("shop", shop);
					startActivity(intent);
				}
			}
		});
		
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(getActivity(), GoodsInfoActivity.class);
				Goods goods=(Goods) parent.getItemAtPosition(position);
				// The shop is null if its XML has not arrived yet; it is passed along unchanged.
				Shop shop=shopInfo.get(goods.getShopid());
				intent.putExtra("goodsInfo", goods);
				intent.putExtra("shopInfo", shop);
				intent.putExtra("isSearch", true);
				startActivity(intent);
			}
		});
		
		/** 获取商家数据 */
		keyword=CommonUtil.utfEncode(getArguments().getString("keyword"));
		String url = RequestUrl.SERVERURL + "searchkeyword?citycode=" + AppConfig.getCityCode() + "&keyword=" + keyword + "&typeid=" + 1 + GlobalData.getUrlCommonField(getActivity());
		Log.e("louxia", url);
		VolleyHelper.jsonRequest(getActivity(), url, jsonListener, errorListener);
	}
	
	/**
	 * 商家请求网络
	 * @param pageNumStart
	 * @param pageNumEnd
	 */
	private void storeHttpRequest(int pageNumStart, int pageNumEnd){
		try {
			StringBuilder shopIdList=new StringBuilder();
			JSONObject jsonShop = null;
			List<Shop> shops=new ArrayList<Shop>();
			for(int i=pageNumStart; i<pageNumEnd; i++){
				Shop shop =new Shop();
				jsonShop = shopArray.getJSONObject(i);
				String distance=jsonShop.getString("distance");
				String shopId=jsonShop.getString("shopid");
				storeSort.put(shopId, i);
				shopIdList.append(shopId+"|");
				shop.setIsbuy(Integer.parseInt(jsonShop.getString("isbuy")));
				shop.setDistance(distance);
				shops.add(shop);
			}
			shopIdList.deleteCharAt(shopIdList.length()-1);
			String shopStatisUrl=RequestUrl.SERVERURL+"queryshopinfo?shopidlist="+shopIdList.toString()+GlobalData.getUrlCommonField(getActivity());
			/** 请求商家统计Json数据 */
			VolleyHelper.jsonRequest(getActivity(), shopStatisUrl, shopStatisListener, errorListener);
			//更新商家列表
			adapter.addAll(shops);
			for(int i = pageNumStart; i < pageNumEnd; i++){
				jsonShop = shopArray.getJSONObject(i);
				String shopXmlUrl=RequestUrl.getShopXml(jsonShop.getString("shopid"));
				VolleyHelper.httpXmlRequest(getActivity(), shopXmlUrl,  xmlListener);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 商品请求网络
	 */
	private void goodsHttpRequest(){
		try {
			StringBuilder sb=new StringBuilder();
			int startIndex=currentIndex*8;
			for(int i=startIndex; i<startIndex+8&&i<goodsArray.length(); i++){
				Goods goods=new Goods();
				JSONObject jsonGoods = goodsArray.getJSONObject(i);
				String goodsId=jsonGoods.getString("goodsid");
				goodsSort.put(goodsId, i);
				goods.setId(goodsId);
				gadapter.add(goods);
				sb.append(jsonGoods.getString("goodsid")+"|");
				
				// 请求店铺xml数据
				String url = UrlAssemble.getShopXml(goodsId.split("-")[0]);
				VolleyHelper.httpXmlRequest(getActivity(), url,  shopXmlListener);
			}
			for(int i=startIndex; i<startIndex+8&&i<goodsArray.length(); i++){
				String goodsXmlUrl=RequestUrl.getGoodsXml(goodsArray.getJSONObject(i).getString("goodsid"));
				/** 请求商品xml数据 */
				VolleyHelper.httpXmlRequest(getActivity(), goodsXmlUrl, goodsXmlListener);
			}
			// Advancing the page before the sales request means a repeated bottom touch asks for
			// the next page, not this one again.
			currentIndex++;
			sb.deleteCharAt(sb.length()-1);
			String url=RequestUrl.SERVERURL+"querygoodssale?goodsidlist="+sb.toString()+GlobalData.getUrlCommonField(getActivity());
			/** 请求商品销量Json数据 */
			VolleyHelper.jsonRequest(getActivity(), url, goodsSaleListener, errorListener);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.load_more_text:
			// Loads the shops from index 2 onward. The link is shown only when there are more than
			// two shops, and it hides itself so this range is not requested twice.
			storeHttpRequest( 2, shopArray.length());
			loadMore.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels pending requests in the Volley queue that are tagged with the hosting activity.
		VolleyHelper.getQueue(getActivity()).cancelAll(getActivity());
		super.onDestroy();
	}
}
