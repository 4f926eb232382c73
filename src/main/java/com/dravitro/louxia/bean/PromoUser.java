/*
 * Plain holder for one invited user's three string fields, filled through setters; nothing is
 * parsed or checked, and advid can be set but is not read by this class.
 */
package com.dravitro.louxia.bean;

/**
 * A user who registered through the current user's invitation.
 */
public class PromoUser {

    private String advid;

    private String username;

    private String registertime;

    public void setAdvid(String advid) {
        this.advid = advid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRegistertime() {
        return registertime;
    }

    public void setRegistertime(String registertime) {
        this.registertime = registertime;
    }

}
