/*
 * Stand-in for the Baidu Map SDK's PoiSearch (not served by any registry): a small working
 * replacement searching the place list places.txt, a class-path resource next to this class
 * (stubs/resources/com/baidu/mapapi/search/poi/places.txt), one place a line as
 * city|name|address|latitude|longitude. A place matches when its city contains the option's city
 * (so "深圳" finds "深圳市") and its name or address contains the keyword, ignoring case. The
 * result is told on the main looper: NO_ERROR with the places in file order, or RESULT_NOT_FOUND
 * with no list. After destroy() nothing more is told.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static List<PoiInfo> places;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper; always true (the search was sent). */
    public boolean searchInCity(PoiCitySearchOption option) {
        // Searches a local list instead of Baidu's online place service and answers on the main
        // looper.
        final String city = option.city;
        final String keyword = option.keyword.toLowerCase();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                List<PoiInfo> found = new ArrayList<>();
                for (PoiInfo p : places()) {
                    if (p.city.contains(city) && (p.name.toLowerCase().contains(keyword)
                            || p.address.toLowerCase().contains(keyword))) found.add(p);
                }
                listener.onGetPoiResult(new PoiResult(found.isEmpty() ? null : found));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Loads places.txt from the class path once and skips lines with fewer than five fields; the
     * Baidu SDK has no such file.
     */
    private static synchronized List<PoiInfo> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\\|");
                    if (f.length < 5) continue;
                    PoiInfo p = new PoiInfo();
                    p.city = f[0];
                    p.name = f[1];
                    p.address = f[2];
                    p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                    p.type = PoiInfo.POITYPE.POINT;
                    places.add(p);
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.txt unreadable", e);
            }
        }
        return places;
    }
}
