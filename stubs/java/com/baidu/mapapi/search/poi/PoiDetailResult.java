/*
 * Stand-in for the Baidu Map SDK's PoiDetailResult (not served by any registry): a parameter type
 * of OnGetPoiSearchResultListener only; the PoiSearch stand-in makes no detail searches.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
