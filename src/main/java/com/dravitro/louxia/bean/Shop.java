/*
 * Mutable holder for a shop's fields that Android can parcel into an Intent extra. The Parcel
 * constructor and writeToParcel must list the 22 fields in the same order and with the same types:
 * twelve strings, longitude and latitude as doubles, seven ints, then finish as a single byte.
 * Adding or moving a field means changing both places at the same position, or later fields are
 * read from the wrong bytes. Fields not yet filled hold null, 0 or 0.0 when the shop is passed on,
 * and the receiver gets those defaults unchanged.
 */
package com.dravitro.louxia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop, filled from the shop XML, the shop lists and queryshopinfo. Passed between screens as
 * the "shop"/"shopInfo" extra. finish is true once the shop XML has been read.
 */
public class Shop implements Parcelable {

    private String shopId;

    private String name;

    private String address;

    private String phone;

    private String image;

    private String shopLogo;

    private String workTime;

    private String notice;

    private String isDefaultSendConfig;

    /**
     * sendCharge, sendPrice and distance are kept as the strings they were given, unlike Order's
     * numeric amounts; nothing here converts them.
     */
    private String sendCharge;

    private String sendPrice;

    private String distance;

    /**
     * Coordinates start at 0.0, so a shop that was never given a position reads as 0.0, 0.0 rather
     * than as missing.
     */
    private double longitude;

    private double latitude;

    /** 2 means certified. */
    private int isAuthentic;

    /**
     * The int flags and counts start at 0 and are stored as given, with no range checks.
     */
    private int isDefaultShoptime;

    private int totalScore;

    private int goodsCount;

    private int transActionNum;

    private int discussNum;

    private int isbuy;

    /**
     * Starts false in a new Shop and is carried through the parcel, so the receiver of a parcelled
     * shop sees the same value.
     */
    private boolean finish;

    public Shop() {
    }

    /**
     * Reads the fields in writeToParcel's exact sequence; the parcel holds no names, so position
     * alone matches values to fields.
     */
    protected Shop(Parcel in) {
        shopId = in.readString();
        name = in.readString();
        address = in.readString();
        phone = in.readString();
        image = in.readString();
        shopLogo = in.readString();
        workTime = in.readString();
        notice = in.readString();
        isDefaultSendConfig = in.readString();
        sendCharge = in.readString();
        sendPrice = in.readString();
        distance = in.readString();
        // The two doubles follow the twelfth string, and the seven ints follow them in declaration
        // order.
        longitude = in.readDouble();
        latitude = in.readDouble();
        isAuthentic = in.readInt();
        isDefaultShoptime = in.readInt();
        totalScore = in.readInt();
        goodsCount = in.readInt();
        transActionNum = in.readInt();
        discussNum = in.readInt();
        isbuy = in.readInt();
        // finish travels as one byte. Any nonzero byte reads as true, and writeToParcel only ever
        // writes 1 or 0.
        finish = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(image);
        dest.writeString(shopLogo);
        dest.writeString(workTime);
        dest.writeString(notice);
        dest.writeString(isDefaultSendConfig);
        dest.writeString(sendCharge);
        dest.writeString(sendPrice);
        dest.writeString(distance);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeInt(isAuthentic);
        dest.writeInt(isDefaultShoptime);
        dest.writeInt(totalScore);
        dest.writeInt(goodsCount);
        dest.writeInt(transActionNum);
        dest.writeInt(discussNum);
        dest.writeInt(isbuy);
        dest.writeByte((byte) (finish ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds the creator by this public static field name when it unparcels a Shop, so the
     * name must stay.
     */
    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getIsDefaultSendConfig() {
        return isDefaultSendConfig;
    }

    public void setIsDefaultSendConfig(String isDefaultSendConfig) {
        this.isDefaultSendConfig = isDefaultSendConfig;
    }

    public String getSendCharge() {
        return sendCharge;
    }

    public void setSendCharge(String sendCharge) {
        this.sendCharge = sendCharge;
    }

    public String getSendPrice() {
        return sendPrice;
    }

    public void setSendPrice(String sendPrice) {
        this.sendPrice = sendPrice;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the stored int rather than a boolean, so callers must test its value themselves.
     */
    public int isAuthentic() {
        return isAuthentic;
    }

    public void setIsAuthentic(int isAuthentic) {
        this.isAuthentic = isAuthentic;
    }

    public int getIsDefaultShoptime() {
        return isDefaultShoptime;
    }

    public void setIsDefaultShoptime(int isDefaultShoptime) {
        this.isDefaultShoptime = isDefaultShoptime;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getTransActionNum() {
        return transActionNum;
    }

    public void setTransActionNum(int transActionNum) {
        this.transActionNum = transActionNum;
    }

    public int getDiscussNum() {
        return discussNum;
    }

    public void setDiscussNum(int discussNum) {
        this.discussNum = discussNum;
    }

    /**
     * isbuy can be set here but has no getter in this class; it still goes through the parcel.
     */
    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

}
