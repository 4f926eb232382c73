/*
 * Process-wide in-memory cache of Shop keyed by getShopId(), not persisted; save replaces an
 * earlier entry with the same id, and get returns null for an unknown id.
 */
package com.dravitro.louxia.common;

import com.dravitro.louxia.bean.Shop;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存店铺的数据
 */
public class ShopDataHelper {

    //key:shop id
    private static Map<String,Shop> shopData = new HashMap<>();


    /**
     * 保存信息
     */
    public static void save(Shop shop) {
        shopData.put(shop.getShopId(),shop);
    }


    /**
     * 获取信息
     */
    public static Shop get(String id) {
        return shopData.get(id);
    }
}
