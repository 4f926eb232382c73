/*
 * Mutable holder for one order's fields that Android can parcel into an Intent extra and rebuild
 * on the other side. writeToParcel and the Parcel constructor form a pair that must list the 32
 * fields in the same order with the same types: eight strings, the six amounts as doubles, then
 * eighteen strings. Any field that is added, removed or retyped has to change in both places at
 * the same position, or every later field is read from the wrong bytes. The other members are
 * unchecked accessors.
 */
package com.dravitro.louxia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order, filled by JSONParseHelper.parseOrderJson. Passed as the "order" extra.
 */
public class Order implements Parcelable {

    /**
     * Like every other field, this is null in a new Order until a setter fills it; nothing here
     * requires any field to be set before the object is parcelled.
     */
    private String orderId;

    private String shopId;

    private String address;

    private String changeShopFlag;

    /** Pay way; the parser sets it through setChargeType. */
    private String chargeType;

    private String deliveryManId;

    private String deliveryType;

    private String goodsDetail;

    /**
     * The amounts are doubles that start at 0.0, so an amount that was never set reads as zero
     * rather than as missing.
     */
    private double goodsPrice;

    private double sendCharge;

    private double oriTotalPrice;

    private double totalPrice;

    private double discount;

    private double couponDiscount;

    /**
     * Times, codes and status values are kept as the strings they were given; this class never
     * parses, compares or formats them.
     */
    private String orderTime;

    private String tradeNo;

    private String modify;

    private String status;

    private String statusDetail;

    private String planStartTime;

    private String planEndTime;

    private String remark;

    private String takeGoodsCode;

    private String chargeStatus;

    private String message;

    private String pickupGoodsCode;

    private String chargeTime;

    private String startsendtime;

    private String takegoodstime;

    private String receivetime;

    private String discusstime;

    private String cancelTime;

    /**
     * Leaves every field null or 0.0; the values arrive afterwards through the setters.
     */
    public Order() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, one call per field in the same sequence; a
     * Parcel holds no field names, so position alone decides which value lands in which field.
     */
    protected Order(Parcel in) {
        orderId = in.readString();
        shopId = in.readString();
        address = in.readString();
        changeShopFlag = in.readString();
        chargeType = in.readString();
        deliveryManId = in.readString();
        deliveryType = in.readString();
        goodsDetail = in.readString();
        // The six doubles start after the eighth string, matching the writes of goodsPrice through
        // couponDiscount.
        goodsPrice = in.readDouble();
        sendCharge = in.readDouble();
        oriTotalPrice = in.readDouble();
        totalPrice = in.readDouble();
        discount = in.readDouble();
        couponDiscount = in.readDouble();
        // The remaining eighteen strings follow the doubles, with cancelTime as the last value in
        // the parcel.
        orderTime = in.readString();
        tradeNo = in.readString();
        modify = in.readString();
        status = in.readString();
        statusDetail = in.readString();
        planStartTime = in.readString();
        planEndTime = in.readString();
        remark = in.readString();
        takeGoodsCode = in.readString();
        chargeStatus = in.readString();
        message = in.readString();
        pickupGoodsCode = in.readString();
        chargeTime = in.readString();
        startsendtime = in.readString();
        takegoodstime = in.readString();
        receivetime = in.readString();
        discusstime = in.readString();
        cancelTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString gives it back as null, so unset string
        // fields survive the round trip unchanged.
        dest.writeString(orderId);
        dest.writeString(shopId);
        dest.writeString(address);
        dest.writeString(changeShopFlag);
        dest.writeString(chargeType);
        dest.writeString(deliveryManId);
        dest.writeString(deliveryType);
        dest.writeString(goodsDetail);
        dest.writeDouble(goodsPrice);
        dest.writeDouble(sendCharge);
        dest.writeDouble(oriTotalPrice);
        dest.writeDouble(totalPrice);
        dest.writeDouble(discount);
        dest.writeDouble(couponDiscount);
        dest.writeString(orderTime);
        dest.writeString(tradeNo);
        dest.writeString(modify);
        dest.writeString(status);
        dest.writeString(statusDetail);
        dest.writeString(planStartTime);
        dest.writeString(planEndTime);
        dest.writeString(remark);
        dest.writeString(takeGoodsCode);
        dest.writeString(chargeStatus);
        dest.writeString(message);
        dest.writeString(pickupGoodsCode);
        dest.writeString(chargeTime);
        dest.writeString(startsendtime);
        dest.writeString(takegoodstime);
        dest.writeString(receivetime);
        dest.writeString(discusstime);
        dest.writeString(cancelTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up the creator by this exact public static field name when it unparcels an
     * Order, so the field must not be renamed or made non-static.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            // Returns an array of nulls, which the framework fills when it unparcels an array of
            // orders.
            return new Order[size];
        }
    };

    /**
     * Accessors store and return values as given, with no null or range checks. A setter may be
     * called at any time, even after the Order has been parcelled, and does not affect copies
     * already written.
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * changeShopFlag, oriTotalPrice, tradeNo, modify, remark and chargeStatus have a setter but no
     * getter here; their values are still carried through the parcel.
     */
    public void setChangeShopFlag(String changeShopFlag) {
        this.changeShopFlag = changeShopFlag;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getDeliveryManId() {
        return deliveryManId;
    }

    public void setDeliveryManId(String deliveryManId) {
        this.deliveryManId = deliveryManId;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getGoodsDetail() {
        return goodsDetail;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public double getSendCharge() {
        return sendCharge;
    }

    public void setSendCharge(double sendCharge) {
        this.sendCharge = sendCharge;
    }

    public void setOriTotalPrice(double oriTotalPrice) {
        this.oriTotalPrice = oriTotalPrice;
    }

    /**
     * totalPrice is stored on its own. Nothing here derives it from goodsPrice, sendCharge or the
     * discounts, so these fields can disagree if they are set inconsistently.
     */
    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(double couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setModify(String modify) {
        this.modify = modify;
    }

    /**
     * status and statusDetail are independent strings; setting one does not touch the other.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(String planEndTime) {
        this.planEndTime = planEndTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTakeGoodsCode() {
        return takeGoodsCode;
    }

    public void setTakeGoodsCode(String takeGoodsCode) {
        this.takeGoodsCode = takeGoodsCode;
    }

    public void setChargeStatus(String chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPickupGoodsCode() {
        return pickupGoodsCode;
    }

    public void setPickupGoodsCode(String pickupGoodsCode) {
        this.pickupGoodsCode = pickupGoodsCode;
    }

    public String getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(String chargeTime) {
        this.chargeTime = chargeTime;
    }

    public String getStartsendtime() {
        return startsendtime;
    }

    public void setStartsendtime(String startsendtime) {
        this.startsendtime = startsendtime;
    }

    public String getTakegoodstime() {
        return takegoodstime;
    }

    public void setTakegoodstime(String takegoodstime) {
        this.takegoodstime = takegoodstime;
    }

    public String getReceivetime() {
        return receivetime;
    }

    public void setReceivetime(String receivetime) {
        this.receivetime = receivetime;
    }

    public String getDiscusstime() {
        return discusstime;
    }

    public void setDiscusstime(String discusstime) {
        this.discusstime = discusstime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

}
