/*
 * A user coupon that can be passed between screens inside an Intent. Identifiers, texts, city,
 * expiry and use flag are strings, while the threshold and face value are doubles. writeToParcel
 * and the Parcel constructor move the nine fields in one fixed order, and CREATOR lets Android
 * rebuild a Coupon from a parcel.
 */
package com.dravitro.louxia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon of the user, filled by JSONParseHelper.parseCouponJson.
 */
public class Coupon implements Parcelable {

    private String userCouponId;

    private String couponName;

    private String depiction;

    private String effictiveCity;

    private String expiredTime;

    private String isUseFlag;

    private double neededPrice;

    private double price;

    private String userName;

    public Coupon() {
    }

    /**
     * The read order and types must match writeToParcel exactly: six strings, then two doubles,
     * then a string. A reordered or retyped field shifts everything after it.
     */
    protected Coupon(Parcel in) {
        userCouponId = in.readString();
        couponName = in.readString();
        depiction = in.readString();
        effictiveCity = in.readString();
        expiredTime = in.readString();
        isUseFlag = in.readString();
        // neededPrice and price are read with readDouble because they were written with
        // writeDouble; mixing in readFloat would misread the following bytes.
        neededPrice = in.readDouble();
        price = in.readDouble();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userCouponId);
        dest.writeString(couponName);
        dest.writeString(depiction);
        dest.writeString(effictiveCity);
        dest.writeString(expiredTime);
        dest.writeString(isUseFlag);
        dest.writeDouble(neededPrice);
        dest.writeDouble(price);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this public static field by name when it unparcels a Coupon.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public String getUserCouponId() {
        return userCouponId;
    }

    public void setUserCouponId(String userCouponId) {
        this.userCouponId = userCouponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setDepiction(String depiction) {
        this.depiction = depiction;
    }

    public String getEffictiveCity() {
        return effictiveCity;
    }

    public void setEffictiveCity(String effictiveCity) {
        this.effictiveCity = effictiveCity;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getIsUseFlag() {
        return isUseFlag;
    }

    public void setIsUseFlag(String isUseFlag) {
        this.isUseFlag = isUseFlag;
    }

    public void setNeededPrice(double neededPrice) {
        this.neededPrice = neededPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
