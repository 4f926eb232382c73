/*
 * Stand-in for the Baidu Map SDK's BitmapDescriptor (not served by any registry): names the
 * drawable resource of a marker icon, which the MapView stand-in decodes when it draws.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
