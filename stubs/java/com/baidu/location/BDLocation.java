/*
 * Stand-in for the Baidu Location SDK's BDLocation (not served by any registry): one report of
 * the LocationClient stand-in. locType 161 means a fix, 62 no fix; street and street number are
 * not known (null).
 */
package com.baidu.location;

public class BDLocation {

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String addrStr;
    private final String city;
    private final String cityCode;

    BDLocation(int locType, double latitude, double longitude, float radius, String addrStr, String city, String cityCode) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    /**
     * Always null in this stub, unlike the Baidu SDK, which gives the street when address results
     * were requested.
     */
    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }
}
