/*
 * Stand-in for the Baidu Location SDK's LocationClient (not served by any registry). The device's
 * position is given by JVM system properties, read at each report:
 *   louxia.location.latitude   e.g. 22.546078
 *   louxia.location.longitude  e.g. 113.946583
 *   louxia.location.address    full address with province, e.g. 广东省深圳市南山区科技园
 *   louxia.location.city       e.g. 深圳市
 *   louxia.location.citycode   Baidu city code, e.g. 340
 * start() reports once to every registered listener, posted on the main looper; requestLocation()
 * while started reports once more unless a report is already waiting. A report arriving after
 * stop() is dropped. Without latitude and longitude the report has no fix: latitude and longitude
 * Double.MIN_VALUE, locType 62. The options are accepted and ignored (no periodic scan).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;
    private boolean pending;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the option, unlike the Baidu SDK, where it sets coordinate type, scan span and
     * address lookup; no periodic reports follow here.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    /** @return 0 when a report is on its way, 1 when the client is not started */
    public int requestLocation() {
        if (!started) return 1;
        if (!pending) {
            pending = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    pending = false;
                    if (!started) return;
                    BDLocation location = current();
                    for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
                }
            });
        }
        return 0;
    }

    /**
     * Reads the position from system properties rather than from the device, unlike the Baidu SDK.
     */
    private static BDLocation current() {
        String lat = System.getProperty("louxia.location.latitude");
        String lng = System.getProperty("louxia.location.longitude");
        boolean fix = lat != null && lng != null;
        return new BDLocation(fix ? 161 : 62, fix ? Double.parseDouble(lat) : Double.MIN_VALUE,
                fix ? Double.parseDouble(lng) : Double.MIN_VALUE, fix ? 30f : 0f,
                System.getProperty("louxia.location.address"), System.getProperty("louxia.location.city"),
                System.getProperty("louxia.location.citycode"));
    }
}
