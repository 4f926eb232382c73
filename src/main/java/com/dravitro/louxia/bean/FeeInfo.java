/*
 * Holds the price breakdown of an order as it is confirmed, and can be passed between screens.
 * Goods price, delivery charge and total are strings, while coupon amount and discount are doubles
 * and the item count is an int. The Parcel constructor must read these fields in the order
 * writeToParcel writes them.
 */
package com.dravitro.louxia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fees of an order being confirmed, filled by JSONParseHelper.parseFeeJson. Passed as the
 * "feeInfo" extra.
 */
public class FeeInfo implements Parcelable {

    private String goodsPrice;

    private String sendCharge;

    private String totalPrice;

    private double couponPrice;

    private double discount;

    private int num;

    public FeeInfo() {
    }

    /**
     * The order is three strings, two doubles, then an int. Reading in any other order or type
     * misreads every later field.
     */
    protected FeeInfo(Parcel in) {
        goodsPrice = in.readString();
        sendCharge = in.readString();
        totalPrice = in.readString();
        couponPrice = in.readDouble();
        discount = in.readDouble();
        num = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsPrice);
        dest.writeString(sendCharge);
        dest.writeString(totalPrice);
        dest.writeDouble(couponPrice);
        dest.writeDouble(discount);
        dest.writeInt(num);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this public static field by name when it unparcels a FeeInfo.
     */
    public static final Creator<FeeInfo> CREATOR = new Creator<FeeInfo>() {
        @Override
        public FeeInfo createFromParcel(Parcel in) {
            return new FeeInfo(in);
        }

        @Override
        public FeeInfo[] newArray(int size) {
            return new FeeInfo[size];
        }
    };

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getSendCharge() {
        return sendCharge;
    }

    public void setSendCharge(String sendCharge) {
        this.sendCharge = sendCharge;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
