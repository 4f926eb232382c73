/*
 * Turns XML pull-parser event streams for shops and goods into Shop and Goods objects. Each method
 * walks events from getEventType up to END_DOCUMENT; on each START_TAG it matches the tag name
 * against a fixed set and passes the element text from nextText to a setter, with setShopField
 * holding the shop tag mapping that the later shop methods share. Results go to a data helper via
 * save, a caller's map, an adapter item found through an id-to-position map, or a return value.
 * The request methods build a URL with RequestUrl, pass a callback to HttpUtil.getRequest, and run
 * the same parsing inside onRequestSuccess before refreshing an adapter or TextView.
 */
package com.dravitro.louxia.http;

import android.widget.TextView;

import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GoodsDataHelper;
import com.dravitro.louxia.common.ShopDataHelper;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Declares no fields, so every method works only on its arguments and the static data helpers.
 */
public class XmlParseHelper {

	/**
	 * 解析商家的XML数据
	 * 
	 * @param xmlPull
	 * @param shopId
	 */
	public void parseShopXml(XmlPullParser xmlPull,String shopId){
		// Starts from the cached shop for this id, so fields whose tags are absent from the XML
		// keep their earlier values; a fresh Shop is made only when the helper returns null, and
		// then its id comes only from an Id tag.
		Shop shop = ShopDataHelper.get(shopId);
		if (shop == null){
			shop = new Shop();
		}
		try {
			// getEventType reports the current event without advancing, so the loop starts
			// wherever the caller left the parser.
			int pullType = xmlPull.getEventType();
			while (pullType != XmlPullParser.END_DOCUMENT) {
				switch (pullType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPull.getName();
					// nextText leaves the parser on the element's END_TAG, so the next() at the
					// bottom of the loop moves past the element just read. Each tag matches at
					// most one branch, so nextText runs at most once per start tag.
					if ("Id".equals(tag)) {
						shop.setShopId(xmlPull.nextText());
					}
					if ("Name".equals(tag)) {
						shop.setName(xmlPull.nextText());
					}
					if ("Address".equals(tag)) {
						shop.setAddress(xmlPull.nextText());
					}
					if ("Phone".equals(tag)) {
						shop.setPhone(xmlPull.nextText());
					}
					if ("Img".equals(tag)) {
						shop.setImage(xmlPull.nextText());
					}
					if ("Shoplogo".equals(tag)) {
						shop.setShopLogo(xmlPull.nextText());
					}
					if ("ShopHours".equals(tag)) {
						shop.setWorkTime(xmlPull.nextText());
					}
					if ("Longitude".equals(tag)) {
						// Double.parseDouble throws NumberFormatException on empty or non-numeric
						// text; that exception is not caught here, so the shop would not be saved.
						shop.setLongitude(Double.parseDouble(xmlPull.nextText()));
					}
					if ("Latitude".equals(tag)) {
						shop.setLatitude(Double.parseDouble(xmlPull.nextText()));
					}
					if ("Notice".equals(tag)) {
						shop.setNotice(xmlPull.nextText());
					}
					if ("IsAuthentic".equals(tag)) {
						shop.setIsAuthentic(Integer.parseInt(xmlPull.nextText()));
					}
					if ("IsDefaultShoptime".equals(tag)) {
						int isDefault = Integer.parseInt(xmlPull.nextText());
						shop.setIsDefaultShoptime(isDefault);
					}
					if ("IsDefaultSendConfig".equals(tag)) {
						shop.setIsDefaultSendConfig(xmlPull.nextText());
					}
					if ("SendCharge".equals(tag)) {
						shop.setSendCharge(xmlPull.nextText());
					}
					if ("SendPrice".equals(tag)) {
						shop.setSendPrice(xmlPull.nextText());
					}
					break;
				// Text and end events carry nothing on their own, because element text is pulled
				// through nextText at the start tag.
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				pullType = xmlPull.next();// 获取下一个解析事件
			}
			// Reached only when the loop ends at END_DOCUMENT without an exception. A parse or IO
			// error skips both the finish flag and the save, and leaves the cache as it was.
			shop.setFinish(true);
			ShopDataHelper.save(shop);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析产品的XML数据
	 * 
	 * @param xmlPull
	 * @param goodsId
	 */
	public static void parseGoodsXml(XmlPullParser xmlPull,String goodsId){
		// Same cache-first lookup as the shop parser: missing tags keep the cached goods values.
		Goods goods = GoodsDataHelper.get(goodsId);
		if (goods == null){
			goods = new Goods();
		}
		try {
			int pullType = xmlPull.getEventType();
			// The marker decides what an Id element means. A Goods start tag sets it to "goodsId"
			// and a GoodsModel tag sets it to "goodsModelId". For example, Goods, Id 7, then
			// GoodsModel, Id 3 gives id 7 and model id 3. Because type.equals is called on it, an
			// Id must come after one of those two tags.
			String type = null;
			while (pullType != XmlPullParser.END_DOCUMENT) {
				switch (pullType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPull.getName();
					if ("Goods".equals(tag)){
						type = "goodsId";
					}
					if ("Id".equals(tag)) {
						if (type.equals("goodsId")){
							goods.setId(xmlPull.nextText());
						}else{
							goods.setModelId(xmlPull.nextText());
						}
					}
					// Name is not split by section, so the last Name element in the document is
					// the one kept, even when it sits inside GoodsModel.
					if ("Name".equals(tag)) {
						goods.setName(xmlPull.nextText());
					}
					if ("Typeid".equals(tag)) {
						goods.setTypeid(xmlPull.nextText());
					}
					if ("Img".equals(tag)) {
						goods.setImage(xmlPull.nextText());
					}
					if ("Goodslogo".equals(tag)) {
						goods.setGoodsLogo(xmlPull.nextText());
					}
					if ("ShopId".equals(tag)) {
						goods.setShopid(xmlPull.nextText());
					}
					if ("ModelName".equals(tag)) {
						goods.setModelName(xmlPull.nextText());
					}
					if ("Oriprice".equals(tag)) {
						// Oriprice fills the original price and Disprice fills the price field.
						// Both go through Float.parseFloat, which throws on text that is not a
						// number.
						goods.setOriPrice(Float.parseFloat(xmlPull.nextText()));
					}
					if ("Disprice".equals(tag)) {
						goods.setPrice(Float.parseFloat(xmlPull.nextText()));
					}
					if ("GoodsModel".equals(tag)) {
						type = "goodsModelId";
					}
					break;
				}
				pullType = xmlPull.next();// 获取下一个解析事件
			}
			// Like the shop version, the finish flag and the save happen only after a full,
			// error-free pass.
			goods.setFinish(true);
			GoodsDataHelper.save(goods);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 请求商家的XML数据
	 * 
	 * @param id
	 * @param adapter
	 */
	public static void requestShopXML(String id,final QuickAdapter adapter) {
		// Unlike parseShopXml, this builds a new Shop rather than reading the cache, so the saved
		// shop holds only what this response contains.
		String url = RequestUrl.getShopXml(id);
		HttpUtil.getRequest(url, new XMLCallback() {
			@Override
			public void onRequestSuccess(XmlPullParser xmlPull) throws Exception {
				try {
					int pullType = xmlPull.getEventType();
					Shop shop = new Shop();
					while (pullType != XmlPullParser.END_DOCUMENT) {
						switch (pullType) {
						case XmlPullParser.START_TAG:
							String tag = xmlPull.getName();
							// setShopField has no Id case, so each caller decides what an Id
							// means. Here it is the new shop's id; the adapter variants use it as
							// a lookup key instead. Passing "Id" to setShopField afterwards
							// matches nothing, so nextText is not called twice.
							if ("Id".equals(tag)) {
								shop.setShopId(xmlPull.nextText());
							}
							setShopField(xmlPull, shop,tag);
							break;
						}
						pullType = xmlPull.next();// 获取下一个解析事件
					}
					shop.setFinish(true);
					ShopDataHelper.save(shop);
					// The adapter is optional: the shop is saved whether or not a list is waiting
					// to redraw.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
			
	}

	/**
	 * 请求商家的XML数据
	 * @param shop
	 * @param textView
	 */
	public static void requestShopXML(Shop shop, final TextView textView) {
		// Fills the caller's Shop in place, so the XML Id may replace the id the URL was built
		// from. The TextView then shows the parsed name.
		String url = RequestUrl.getShopXml(shop.getShopId());
		HttpUtil.getRequest(url, new XMLCallback() {
			@Override
			public void onRequestSuccess(XmlPullParser xmlPull) throws Exception {
				try {
					int pullType = xmlPull.getEventType();
					while (pullType != XmlPullParser.END_DOCUMENT) {
						switch (pullType) {
						case XmlPullParser.START_TAG:
							String tag = xmlPull.getName();
							if ("Id".equals(tag)) {
								shop.setShopId(xmlPull.nextText());
							}
							setShopField(xmlPull, shop,tag);
							break;
						}
						pullType = xmlPull.next();// 获取下一个解析事件
					}
					shop.setFinish(true);
					ShopDataHelper.save(shop);
					if (textView != null) {
						textView.setText(shop.getName());
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 请求产品的XML数据
	 * 
	 * @param id
	 * @param adapter
	 */
	public static void requestGoodsXML(String id, final QuickAdapter adapter) {
		// Goods counterpart of the shop request, using the same Goods/GoodsModel marker. It starts
		// from a new Goods rather than the cached one.
		String url = RequestUrl.getGoodsXml(id);
		HttpUtil.getRequest(url, new XMLCallback() {
			@Override
			public void onRequestSuccess(XmlPullParser xmlPull) throws Exception {
				try {
					int pullType = xmlPull.getEventType();
					String type = null;
					Goods goods = new Goods();
					while (pullType != XmlPullParser.END_DOCUMENT) {
						switch (pullType) {
						case XmlPullParser.START_TAG:
							String tag = xmlPull.getName();
							if ("Goods".equals(tag)){
								type = "goodsId";
							}
							if ("Id".equals(tag)) {
								if (type.equals("goodsId")){
									goods.setId(xmlPull.nextText());
								}else{
									goods.setModelId(xmlPull.nextText());
								}
							}
							if ("Name".equals(tag)) {
								goods.setName(xmlPull.nextText());
							}
							if ("Typeid".equals(tag)) {
								goods.setTypeid(xmlPull.nextText());
							}
							if ("Img".equals(tag)) {
								goods.setImage(xmlPull.nextText());
							}
							if ("Goodslogo".equals(tag)) {
								goods.setGoodsLogo(xmlPull.nextText());
							}
							if ("ShopId".equals(tag)) {
								goods.setShopid(xmlPull.nextText());
							}
							if ("ModelName".equals(tag)) {
								goods.setModelName(xmlPull.nextText());
							}
							if ("Oriprice".equals(tag)) {
								goods.setOriPrice(Float.parseFloat(xmlPull.nextText()));
							}
							if ("Disprice".equals(tag)) {
								goods.setPrice(Float.parseFloat(xmlPull.nextText()));
							}
							if ("GoodsModel".equals(tag)) {
								type = "goodsModelId";
							}
							break;
						}
						pullType = xmlPull.next();// 获取下一个解析事件
					}
					goods.setFinish(true);
					GoodsDataHelper.save(goods);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 请求商家的XML数据
	 * 
	 * @param id
	 * @param adapter
	 */
	public  static void requestShopXml(final String id,final QuickAdapter<Shop> adapter, final Map<String, Integer> sort) {
		// Instead of building a new object, fills a row the adapter already holds. The sort map
		// turns the shop id from the XML into that row's position.
		String url = RequestUrl.getShopXml(id);
		HttpUtil.getRequest(url, new XMLCallback() {
			@Override
			public void onRequestSuccess(XmlPullParser xmlPull) throws Exception {
				int pullType = xmlPull.getEventType();
				Shop shop = null;
				while (pullType != XmlPullParser.END_DOCUMENT) {
					switch (pullType) {
					case XmlPullParser.START_TAG:
						String tag = xmlPull.getName();
						if ("Id".equals(tag)) {
							String shopId = xmlPull.nextText();
							// sort.get returns an Integer that is unboxed to int here, so the Id
							// must be a key of sort. The Id must also be the first field tag,
							// because setShopField below writes to shop, which stays null until
							// this line runs.
							int position = sort.get(shopId);
							shop = adapter.getItem(position);
						}
						setShopField(xmlPull, shop,tag);
						break;
					}
					pullType = xmlPull.next();// 获取下一个解析事件
				}
				// Notifies the adapter before saving, so the list redraws from the item just
				// updated.
				shop.setFinish(true);
				adapter.notifyDataSetChanged();
				ShopDataHelper.save(shop);
			}
		});
	}

	/**
	 * Same in-place update as the requestShopXml variant that takes a sort map, but for a parser
	 * the caller already has, and with parser and IO errors caught here.
	 */
	public static void parseShopXml(XmlPullParser xmlPull,QuickAdapter<Shop> quickAdapter,Map<String,Integer> map){
		try {
			int pullType = xmlPull.getEventType();
			Shop shop = null;
			while (pullType != XmlPullParser.END_DOCUMENT) {
				switch (pullType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPull.getName();
					if ("Id".equals(tag)) {
						String shopId = xmlPull.nextText();
						// The same rule as the request variant applies: the Id must be in map and
						// must be the first field tag. An id dropped by a refresh since the request
						// has no row any more.
						Integer position = map.get(shopId);
						if (position == null) {
							// Leaving here skips the finish flag, the redraw and the save for an
							// id the map no longer holds.
							return;
						}
						shop = quickAdapter.getItem(position);
					}
					setShopField(xmlPull, shop,tag);
					break;
				}
				pullType = xmlPull.next();// 获取下一个解析事件
			}
			shop.setFinish(true);
			quickAdapter.notifyDataSetChanged();
			ShopDataHelper.save(shop);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析商家的XML数据
	 * 
	 * @param xmlPull
	 */
	public static Shop  parse2ShopXml(XmlPullParser xmlPull) {
		// Returns the parsed shop without setting the finish flag or saving it, and returns null
		// after a parser or IO error.
		try {
			int pullType = xmlPull.getEventType();
			Shop shop = new Shop();
			while (pullType != XmlPullParser.END_DOCUMENT) {
				switch (pullType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPull.getName();
					if ("Id".equals(tag)) {
						shop.setShopId(xmlPull.nextText());
					}
					setShopField(xmlPull, shop,tag);
					break;
				}
				pullType = xmlPull.next();// 获取下一个解析事件

			}
			return shop;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Maps every shop tag except Id onto the given shop. Tags not listed are ignored and their
	 * text is not consumed. Parse errors propagate to the caller's catch.
	 */
	private static void setShopField(XmlPullParser xmlPull,Shop shop,String tag)throws XmlPullParserException,IOException{
		if ("Name".equals(tag)) {
			shop.setName(xmlPull.nextText());
		}
		if ("Address".equals(tag)) {
			shop.setAddress(xmlPull.nextText());
		}
		if ("Phone".equals(tag)) {
			shop.setPhone(xmlPull.nextText());
		}
		if ("Img".equals(tag)) {
			shop.setImage(xmlPull.nextText());
		}
		if ("Shoplogo".equals(tag)) {
			shop.setShopLogo(xmlPull.nextText());
		}
		if ("ShopHours".equals(tag)) {
			shop.setWorkTime(xmlPull.nextText());
		}
		if ("Longitude".equals(tag)) {
			shop.setLongitude(Double.parseDouble(xmlPull.nextText()));
		}
		if ("Latitude".equals(tag)) {
			shop.setLatitude(Double.parseDouble(xmlPull.nextText()));
		}
		if ("Notice".equals(tag)) {
			shop.setNotice(xmlPull.nextText());
		}
		if ("IsAuthentic".equals(tag)) {
			// IsAuthentic and IsDefaultShoptime are parsed as ints, while IsDefaultSendConfig,
			// SendCharge and SendPrice are kept as raw text.
			shop.setIsAuthentic(Integer.parseInt(xmlPull.nextText()));
		}
		if ("IsDefaultShoptime".equals(tag)) {
			int isDefault = Integer.parseInt(xmlPull.nextText());
			shop.setIsDefaultShoptime(isDefault);
		}
		if ("IsDefaultSendConfig".equals(tag)) {
			shop.setIsDefaultSendConfig(xmlPull.nextText());
		}
		if ("SendCharge".equals(tag)) {
			shop.setSendCharge(xmlPull.nextText());
		}
		if ("SendPrice".equals(tag)) {
			shop.setSendPrice(xmlPull.nextText());
		}
	}

	/**
	 * Collects the shop into the caller's map, keyed by its parsed id, instead of the data helper.
	 * A second call with the same id replaces the earlier entry, as Map.put does.
	 */
	public static void parseSampleShopXml(XmlPullParser xmlPull,Map<String,Shop> shops){
		try {
			int pullType = xmlPull.getEventType();
			Shop shop = new Shop();
			while (pullType != XmlPullParser.END_DOCUMENT) {
				switch (pullType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPull.getName();
					if ("Id".equals(tag)) {
						shop.setShopId(xmlPull.nextText());
					}
					setShopField(xmlPull, shop,tag);
					break;
				}
				pullType = xmlPull.next();// 获取下一个解析事件
			}
			shop.setFinish(true);
			// Runs only after a full pass, so a shop whose XML fails to parse is not added to the
			// map.
			shops.put(shop.getShopId(), shop);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	
	/**
	 * 解析产品的XML数据
	 */
	public static Goods parseGoodsXml(XmlPullParser xmlPull) {
		// Created outside the try but never returned on failure: either error path returns null.
		// The result is neither marked finished nor saved.
		Goods goods = new Goods();
		try {
			int pullType = xmlPull.getEventType();
			String type = null;
			while (pullType != XmlPullParser.END_DOCUMENT) {
				switch (pullType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPull.getName();
					if ("Goods".equals(tag)){
						type = "goodsId";
					}
					if ("Id".equals(tag)) {
						if (type.equals("goodsId")){
							goods.setId(xmlPull.nextText());
						}else{
							goods.setModelId(xmlPull.nextText());
						}
					}
					if ("Name".equals(tag)) {
						goods.setName(xmlPull.nextText());
					}
					if ("Typeid".equals(tag)) {
						goods.setTypeid(xmlPull.nextText());
					}
					if ("Img".equals(tag)) {
						goods.setImage(xmlPull.nextText());
					}
					if ("Goodslogo".equals(tag)) {
						goods.setGoodsLogo(xmlPull.nextText());
					}
					if ("ShopId".equals(tag)) {
						goods.setShopid(xmlPull.nextText());
					}
					if ("ModelName".equals(tag)) {
						goods.setModelName(xmlPull.nextText());
					}
					if ("Oriprice".equals(tag)) {
						goods.setOriPrice(Float.parseFloat(xmlPull.nextText()));
					}
					if ("Disprice".equals(tag)) {
						goods.setPrice(Float.parseFloat(xmlPull.nextText()));
					}
					if ("GoodsModel".equals(tag)) {
						type = "goodsModelId";
					}
					break;
				}
				pullType = xmlPull.next();// 获取下一个解析事件
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return goods;
	}
	
	
	
	/**
	 * Updates goods already held by the adapter, found through the id-to-position map. It only
	 * redraws the list and does not set the finish flag or save to GoodsDataHelper.
	 */
	public static void parseGoodsXml(XmlPullParser xmlPull,QuickAdapter<Goods> quickAdapter,Map<String,Integer> map){
		try {
			int pullType = xmlPull.getEventType();
			String type = null;
			Goods goods = null;
			while (pullType != XmlPullParser.END_DOCUMENT) {
				switch (pullType) {
				case XmlPullParser.START_TAG:
					String tag = xmlPull.getName();
					if ("Goods".equals(tag)){
						type = "goodsId";
					}
					if ("Id".equals(tag)) {
						if (type.equals("goodsId")){
							String goodsId = xmlPull.nextText();
							// The map value is unboxed to int, so the goods id must be a key of
							// map. Tags after this line write to the item fetched here until the
							// next goods Id.
							int position = map.get(goodsId);
							goods = quickAdapter.getItem(position);
							goods.setId(goodsId);
						}else{
							// A model Id goes to the goods selected by the most recent goods Id,
							// so a GoodsModel section must follow its Goods section.
							goods.setModelId(xmlPull.nextText());
						}
					
					}
					if ("Name".equals(tag)) {
						goods.setName(xmlPull.nextText());
					}
					if ("Typeid".equals(tag)) {
						goods.setTypeid(xmlPull.nextText());
					}
					if ("Img".equals(tag)) {
						goods.setImage(xmlPull.nextText());
					}
					if ("Goodslogo".equals(tag)) {
						goods.setGoodsLogo(xmlPull.nextText());
					}
					if ("ShopId".equals(tag)) {
						goods.setShopid(xmlPull.nextText());
					}
					if ("ModelName".equals(tag)) {
						goods.setModelName(xmlPull.nextText());
					}
					if ("Oriprice".equals(tag)) {
						goods.setOriPrice(Float.parseFloat(xmlPull.nextText()));
					}
					if ("Disprice".equals(tag)) {
						goods.setPrice(Float.parseFloat(xmlPull.nextText()));
					}
					if ("GoodsModel".equals(tag)) {
						type = "goodsModelId";
					}
					break;
				}
				pullType = xmlPull.next();// 获取下一个解析事件
			}
			// Redraws once, after the whole document, rather than once per item.
			quickAdapter.notifyDataSetChanged();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求产品的XML数据
	 * 
	 * @param goods
	 * @param adapter
	 */
	public static void requestGoodsXml(final Goods goods,final QuickAdapter<Goods> adapter) {
		// Fills the caller's Goods in place and saves it. adapter is used without a null check, so
		// it is required here.
		String url = RequestUrl.getGoodsXml(goods.getId());
		HttpUtil.getRequest(url, new XMLCallback() {
			@Override
			public void onRequestSuccess(XmlPullParser xmlPull) throws Exception {
				int pullType = xmlPull.getEventType();
				String type = null;
				while (pullType != XmlPullParser.END_DOCUMENT) {
					switch (pullType) {
					case XmlPullParser.START_TAG:
						String tag = xmlPull.getName();
						if ("Goods".equals(tag)){
							type = "goodsId";
						}
						if ("Id".equals(tag)) {
							if (type.equals("goodsId")){
								goods.setId(xmlPull.nextText());
							}else{
								goods.setModelId(xmlPull.nextText());
							}
						}
						if ("Name".equals(tag)) {
							goods.setName(xmlPull.nextText());
						}
						if ("Typeid".equals(tag)) {
							goods.setTypeid(xmlPull.nextText());
						}
						if ("Img".equals(tag)) {
							goods.setImage(xmlPull.nextText());
						}
						if ("Goodslogo".equals(tag)) {
							goods.setGoodsLogo(xmlPull.nextText());
						}
						if ("ShopId".equals(tag)) {
							goods.setShopid(xmlPull.nextText());
						}
						if ("ModelName".equals(tag)) {
							goods.setModelName(xmlPull.nextText());
						}
						if ("Oriprice".equals(tag)) {
							goods.setOriPrice(Float.parseFloat(xmlPull.nextText()));
						}
						if ("Disprice".equals(tag)) {
							goods.setPrice(Float.parseFloat(xmlPull.nextText()));
						}
						if ("GoodsModel".equals(tag)) {
							type = "goodsModelId";
						}
						break;
					}
					pullType = xmlPull.next();// 获取下一个解析事件
				}
				goods.setFinish(true);
				GoodsDataHelper.save(goods);
				// Saving before redrawing means the helper holds the finished goods by the time
				// the list refreshes.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 请求产品的XML数据
	 *  
	 * @param id
	 * @param adapter
	 * @param sort
	 */
	public static void requestGoodsXml(final String id,final QuickAdapter<Goods> adapter,final Map<String, Integer> sort) {
		// Network form of the adapter-based goods parser above, with the same sort-map lookup.
		// Unlike that parser, it also marks the goods finished and saves it.
		String url = RequestUrl.getGoodsXml(id);
		HttpUtil.getRequest(url, new XMLCallback() {
			@Override
			public void onRequestSuccess(XmlPullParser xmlPull) throws Exception {
				int pullType = xmlPull.getEventType();
				String type = null;
				Goods goods = null;
				while (pullType != XmlPullParser.END_DOCUMENT) {
					switch (pullType) {
					case XmlPullParser.START_TAG:
						String tag = xmlPull.getName();
						if ("Goods".equals(tag)){
							type = "goodsId";
						}
						if ("Id".equals(tag)) {
							if (type.equals("goodsId")){
								String goodsId = xmlPull.nextText();
								// The parsed goods id, not the id argument, selects the row, so
								// the response's Id must be a key of sort.
								int position = sort.get(goodsId);
								goods = adapter.getItem(position);
								goods.setId(goodsId);
								
							}else{
								goods.setModelId(xmlPull.nextText());
							}
						}
						if ("Name".equals(tag)) {
							goods.setName(xmlPull.nextText());
						}
						if ("Typeid".equals(tag)) {
							goods.setTypeid(xmlPull.nextText());
						}
						if ("Img".equals(tag)) {
							goods.setImage(xmlPull.nextText());
						}
						if ("Goodslogo".equals(tag)) {
							goods.setGoodsLogo(xmlPull.nextText());
						}
						if ("ShopId".equals(tag)) {
							goods.setShopid(xmlPull.nextText());
						}
						if ("ModelName".equals(tag)) {
							goods.setModelName(xmlPull.nextText());
						}
						if ("Oriprice".equals(tag)) {
							goods.setOriPrice(Float.parseFloat(xmlPull.nextText()));
						}
						if ("Disprice".equals(tag)) {
							goods.setPrice(Float.parseFloat(xmlPull.nextText()));
						}
						if ("GoodsModel".equals(tag)) {
							type = "goodsModelId";
						}
						break;
					}
					pullType = xmlPull.next();// 获取下一个解析事件
				}
				// Marks the goods finished, saves it, then redraws. Only the goods picked by the
				// last goods Id in the document is marked and saved.
				goods.setFinish(true);
				GoodsDataHelper.save(goods);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
