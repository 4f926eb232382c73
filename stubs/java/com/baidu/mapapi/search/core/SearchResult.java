/*
 * Stand-in for the Baidu Map SDK's search.core.SearchResult (not served by any registry): the
 * outcome shared by the search results.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error;
}
