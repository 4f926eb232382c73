/*
 * Stand-in for the Baidu Map SDK's BaiduMap (not served by any registry): keeps the map status
 * (first centred on Beijing at zoom 12) and the markers of its MapView, which it redraws on every
 * change. Status changes take effect at once (no animation).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView view;
    final List<MarkerOptions> markers = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(MarkerOptions marker) {
        markers.add(marker);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /**
     * Takes effect at once, unlike the Baidu SDK, which animates the change.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.invalidate();
    }
}
