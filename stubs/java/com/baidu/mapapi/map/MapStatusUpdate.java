/*
 * Stand-in for the Baidu Map SDK's MapStatusUpdate (not served by any registry): the status that
 * BaiduMap.animateMapStatus moves to.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
