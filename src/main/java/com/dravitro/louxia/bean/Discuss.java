/*
 * Holds one shop comment: its text, the commenter's phone, its time, and two integer scores. The
 * scores have setters only.
 */
package com.dravitro.louxia.bean;

/**
 * A comment on a shop, read from the shop's comment list.
 */
public class Discuss {

    private String content;

    /** The commenting user's name (a phone number). */
    private String phone;

    /**
     * The time is kept as a string in whatever format the source provides; nothing here parses it.
     */
    private String time;

    private int deliveryScore;

    private int qualityScore;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDeliveryScore(int deliveryScore) {
        this.deliveryScore = deliveryScore;
    }

    public void setQualityScore(int qualityScore) {
        this.qualityScore = qualityScore;
    }

}
