/*
 * Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener (not served by any registry):
 * told the outcome of a PoiSearch stand-in search, on the main thread.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
