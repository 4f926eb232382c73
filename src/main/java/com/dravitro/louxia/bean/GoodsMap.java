/*
 * Groups goods ids under their type id. Each type keeps its list in insertion order and allows
 * duplicates, but the map itself is a HashMap, so the order of types is not kept.
 */
package com.dravitro.louxia.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Goods ids per goods type id, in the order they were added.
 */
public class GoodsMap {

    private Map<String, ArrayList<String>> goodsIds = new HashMap<String, ArrayList<String>>();

    public void add(String typeId, String goodsId) {
        ArrayList<String> ids = goodsIds.get(typeId);
        if (ids == null) {
            ids = new ArrayList<String>();
            goodsIds.put(typeId, ids);
        }
        ids.add(goodsId);
    }

    /**
     * The ids of the type, or null when none were added.
     */
    public ArrayList<String> getGoodsId(String typeId) {
        // The returned list is the map's own, so changing it changes what later calls return.
        return goodsIds.get(typeId);
    }

    public void clear() {
        goodsIds.clear();
    }

}
