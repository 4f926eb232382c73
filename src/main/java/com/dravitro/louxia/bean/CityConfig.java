/*
 * Holds the settings of one city, such as its codes, default address and coordinates, delivery and
 * shop hours, and delivery charge and threshold. Every value except effictApp is a String, so
 * numeric and time values are parsed by their users. The object is plain Java serialization data;
 * all its fields are Strings or an int, so it serializes without custom code.
 */
package com.dravitro.louxia.bean;

import java.io.Serializable;

/**
 * One city of config.dat. Kept serialized in the preferences, so serialVersionUID stays fixed.
 */
public class CityConfig implements Serializable {

    /**
     * Changing this value makes stored instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String cityName;

    private String selfCode;

    private String baiduCode;

    private String allowSendHours;

    private String defaultAdress;

    /**
     * Coordinates are kept as strings here; a null or non-numeric value fails only when a user
     * parses it.
     */
    private String defaultLatitude;

    private String defaultLongitude;

    private String defaultShopHours;

    /**
     * This is the only int field; it has a setter but no getter.
     */
    private int effictApp;

    private String sendCharge;

    private String sendChargeThreShold;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSelfCode() {
        return selfCode;
    }

    public void setSelfCode(String selfCode) {
        this.selfCode = selfCode;
    }

    public String getBaiduCode() {
        return baiduCode;
    }

    public void setBaiduCode(String baiduCode) {
        this.baiduCode = baiduCode;
    }

    public String getAllowSendHours() {
        return allowSendHours;
    }

    public void setAllowSendHours(String allowSendHours) {
        this.allowSendHours = allowSendHours;
    }

    public String getDefaultAdress() {
        return defaultAdress;
    }

    public void setDefaultAdress(String defaultAdress) {
        this.defaultAdress = defaultAdress;
    }

    public String getDefaultLatitude() {
        return defaultLatitude;
    }

    public void setDefaultLatitude(String defaultLatitude) {
        this.defaultLatitude = defaultLatitude;
    }

    public String getDefaultLongitude() {
        return defaultLongitude;
    }

    public void setDefaultLongitude(String defaultLongitude) {
        this.defaultLongitude = defaultLongitude;
    }

    public String getDefaultShopHours() {
        return defaultShopHours;
    }

    public void setDefaultShopHours(String defaultShopHours) {
        this.defaultShopHours = defaultShopHours;
    }

    public void setEffictApp(int effictApp) {
        this.effictApp = effictApp;
    }

    public String getSendCharge() {
        return sendCharge;
    }

    public void setSendCharge(String sendCharge) {
        this.sendCharge = sendCharge;
    }

    public String getSendChargeThreShold() {
        return sendChargeThreShold;
    }

    public void setSendChargeThreShold(String sendChargeThreShold) {
        this.sendChargeThreShold = sendChargeThreShold;
    }

}
