/*
 * Stand-in for the Baidu Location SDK's BDLocationListener (not served by any registry): told
 * each report of the LocationClient stand-in, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
