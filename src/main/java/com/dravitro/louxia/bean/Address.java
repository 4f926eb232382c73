/*
 * A delivery address record that can be passed between screens inside an Intent. Its fields are
 * all strings, including the coordinates and flags, so readers parse them where they need numbers.
 * writeToParcel and the Parcel constructor must handle the ten fields in the same order; CREATOR
 * is how Android rebuilds an Address on the receiving side.
 */
package com.dravitro.louxia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address of the user, filled from queryaddress. Passed as the "address" extra.
 */
public class Address implements Parcelable {

    private String addressId;

    private String address;

    private String addressee;

    private String editTime;

    private String firstPhone;

    /** "1" for the default address. */
    private String isCommonUse;

    private String latitude;

    private String longitude;

    private String status;

    private String userName;

    public Address() {
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them. A field added to one
     * method must be added at the same place in the other, or every later field is read shifted.
     */
    protected Address(Parcel in) {
        addressId = in.readString();
        address = in.readString();
        addressee = in.readString();
        editTime = in.readString();
        firstPhone = in.readString();
        isCommonUse = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        status = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressId);
        dest.writeString(address);
        dest.writeString(addressee);
        dest.writeString(editTime);
        dest.writeString(firstPhone);
        dest.writeString(isCommonUse);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(status);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by name when it unparcels an Address, so it must keep
     * this name and stay static final.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public String getFirstPhone() {
        return firstPhone;
    }

    public void setFirstPhone(String firstPhone) {
        this.firstPhone = firstPhone;
    }

    public String getIsCommonUse() {
        return isCommonUse;
    }

    public void setIsCommonUse(String isCommonUse) {
        this.isCommonUse = isCommonUse;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
