/*
 * Keeps one shared shopping cart as a static map from shop id to that shop's goods, keyed by goods
 * id. Every method reaches the map through getCart, which creates it on first use. Goods objects
 * are stored and changed in place: the quantity methods write counts from a goods-id-to-count map
 * into each Goods and sum them, and the price method multiplies each unit price by its count.
 */
package com.dravitro.louxia.common;

import com.dravitro.louxia.bean.CityConfig;
import com.dravitro.louxia.bean.FeeInfo;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据商家存储商品列表，存入数据结构为Map<String,Map<String,Goods>>
 * 第一个String代表商家id列表，第二个Map为每个商家对应的商品
 * */
public class GlobalCart {
	/**
	 * Created lazily by getCart; read it only through getCart so it is never null.
	 */
	private static volatile Map<String, Map<String,Goods>> cartList;//<shopId,<goodsId,Goods>>
	
	public static Map<String, Map<String,Goods>> getCart(){
		if(cartList==null)
			cartList=new HashMap<String,Map<String,Goods>>();
		return cartList;
	}
	
	/**
	 * 根据货物与对应的商店ID修改购物车,若商家id存在，则往商家的商品列表put商品，若不存在shopId则新建Map对象
	 * @params shopId 货物所对应的商铺Id
	 * @params goods 货物
	 * */
	public static void modifyShopCart(String shopId,Goods goods){
		// A shop entry is created only when there is a goods object to put in it, so a null goods
		// never leaves an empty shop behind. LinkedHashMap keeps goods in the order they were
		// first added, which getGoodsList returns; adding the same goods id again replaces the
		// stored object without changing its position.
		if(getCart().get(shopId)==null){
			if(goods!=null){
				Map<String, Goods> goodsList=new LinkedHashMap<String,Goods>();
				goodsList.put(goods.getId(), goods);
				getCart().put(shopId, goodsList);
			}
		}else if(goods!=null){
			getCart().get(shopId).put(goods.getId(), goods);
		}
	}
	
	/**
	 * 根据商店Id来将此商店的所有商品移除
	 * */
	public static void removeShopCartAll(String shopId){
		if(getCart().get(shopId)!=null){
			getCart().remove(shopId);
		}
	}
	
	/**
	 * 根据商店ID和商品id来移除购物车中购物
	 * */
	public static void removeShopCart(String shopId,String goodsId){
		if(getCart().get(shopId)!=null){
			if(getCart().get(shopId).get(goodsId)!=null){
				getCart().get(shopId).remove(goodsId);
			}
		}
	}
	
	/**
	 * Returns the live map, so changes to it change the cart; null when the shop has no entry.
	 */
	public static Map<String, Goods> getShopCart(String shopId){
		if(getCart().get(shopId)!=null){
			return getCart().get(shopId);
		}else{
			return null;
		}
	}
	
	/**
	 * 判断商品是否在购物车中
	 * */
	public static boolean isGoodsInCart(String shopId,String goodsId){
		if(getCart().get(shopId)!=null&&getShopCart(shopId).get(goodsId)!=null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 取得商品id在商店中的数量
	 * */
	public static int getGoodsNum(String shopId,String goodsId){
		// Callers must check isGoodsInCart first, because a missing shop or goods makes this throw
		// NullPointerException.
		return getShopCart(shopId).get(goodsId).getNum();
	}
	
	/**
	 * 取得购物车价格
	 * */
	public static String getCartPrice(String shopId){
		
		// For example, goods at 2.5 with num 3 and goods at 1.0 with num 2 give 9.5 before
		// formatting. An unknown shop formats 0.0.
		Map<String, Goods> goodsData=getShopCart(shopId);//获取商铺的商品
		double totalPrice=0.0;
		if(goodsData!=null){
			Set<String> goodsIds = goodsData.keySet();
			Iterator<String> iterator = goodsIds.iterator();  
			while (iterator.hasNext()) {
				Goods goods = goodsData.get(iterator.next());
				// Each item's unit price counts num times.
				totalPrice +=goods.getPrice()*goods.getNum();
			}
		}
		return CommonUtil.formatPrice(totalPrice);
	}
	
	/**
	 * 取得商店ID对应的商品列表
	 * */
	public static List<Goods> getGoodsList(String shopId){
		// Returns null for an unknown shop but an empty list for a shop whose goods were all
		// removed.
		List<Goods> lists=new ArrayList<Goods>();
		Map<String, Goods> goodsData=getShopCart(shopId);
		if(goodsData!=null){
			Set<String> goodsIds = goodsData.keySet();
			Iterator<String> iterator = goodsIds.iterator();  
			while (iterator.hasNext()) {
				Goods goods = goodsData.get(iterator.next());
				lists.add(goods);
			}
			return lists;
		}
		return null;
	}
	
	/**
	 * 设置商品数量
	 * */
	public static int setGoodsNum(String shopId,Map<String,Integer> numMap,CityConfig citylistConfig){
		// Returns the sum of the new counts, for example 4 for {1=3, 2=1}, and 0 for an unknown
		// shop.
		Map<String, Goods> goodsData=getShopCart(shopId);//根据商家ID获取商家所有商品
		int goodsNum=0;
		if(goodsData!=null){
			Set<String> goodsIds = goodsData.keySet();
			Iterator<String> iterator = goodsIds.iterator();  
			while (iterator.hasNext()) {
				Goods goods = goodsData.get(iterator.next());
				goods.setNum(numMap.get(goods.getId()));
				goodsNum+=goods.getNum();
			}
			return goodsNum;
		}
		return 0;
	}
	
	/**
	 * 用来修改Goods对象中的num数量
	 * @params numMap <1,3>,<2,1>key为GoodsId，value为数量
	 * @params FeeInfo 用来记录商品总数量
	 * */
	public static List<Goods> modifyGoodsNum(String shopId,Map<String,Integer> numMap,FeeInfo feeInfo){
		// Writes the summed count into feeInfo only when the shop exists; otherwise feeInfo is
		// untouched and the list is empty.
		Map<String, Goods> goodsData=getShopCart(shopId);
		List<Goods> lists=new ArrayList<Goods>();
		if(goodsData!=null){
			int goodsNum=0;
			Set<String> goodsIds = goodsData.keySet();
			Iterator<String> iterator = goodsIds.iterator();  
			while (iterator.hasNext()) {
				Goods goods = goodsData.get(iterator.next());
				goods.setNum(numMap.get(goods.getId()));
				lists.add(goods);
				goodsNum+=goods.getNum();
			}
			feeInfo.setNum(goodsNum);
			return lists;
		}
		return lists;
	}
}
