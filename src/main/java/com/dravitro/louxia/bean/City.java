/*
 * Holds a city's name and code and exposes both read-only.
 */
package com.dravitro.louxia.bean;

/**
 * A city name and code, for GlobalData.setCity.
 */
public class City {

    private String cityName;

    private String cityCode;

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

}
