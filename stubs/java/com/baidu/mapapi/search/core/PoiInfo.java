/*
 * Stand-in for the Baidu Map SDK's search.core.PoiInfo (not served by any registry): one place
 * found by the PoiSearch stand-in (every place is a POINT).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public enum POITYPE { POINT }

    public String name;
    public String address;
    public String city;
    public LatLng location;
    public POITYPE type;
}
