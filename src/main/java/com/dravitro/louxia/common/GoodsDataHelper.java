/*
 * Process-wide in-memory cache of Goods keyed by getId(), not persisted; save replaces an earlier
 * entry with the same id, and get returns null for an unknown id.
 */
package com.dravitro.louxia.common;

import com.dravitro.louxia.bean.Goods;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存商品的数据
 */
public class GoodsDataHelper {

    //key:goodId
    private static Map<String,Goods> goodsData = new HashMap<>();

    /**
     * 保存信息
     */
    public static void save(Goods goods) {
        goodsData.put(goods.getId(),goods);
    }

    /**
     * 获取商品数据
     */
    public static Goods get(String id) {
        return goodsData.get(id);
    }
}
