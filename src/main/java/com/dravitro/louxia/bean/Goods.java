/*
 * Describes one goods model, with its ids, names, images, shop, prices and cart and sales counts,
 * and can be passed between screens. Prices are floats, counts are ints, and the finish flag
 * travels through the parcel as a byte. writeToParcel and the Parcel constructor must list the
 * thirteen fields in the same order. toString returns the name, so list widgets built on Goods
 * objects display it directly.
 */
package com.dravitro.louxia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goods item (one model of it), filled from the goods XML. Passed as the "goodsInfo" extra;
 * the cart keys it by getId(). finish is true once the goods XML has been read.
 */
public class Goods implements Parcelable {

    /**
     * Callers compare goods by this id, so two models sharing an id are treated as one entry.
     */
    private String id;

    private String modelId;

    private String name;

    private String typeid;

    private String image;

    private String goodsLogo;

    private String shopid;

    private String modelName;

    /**
     * Prices are floats, so sums of many prices can carry float rounding; display code formats
     * them.
     */
    private float oriPrice;

    private float price;

    /** Count in the cart. */
    private int num;

    private int saleNum;

    private boolean finish;

    public Goods() {
    }

    /**
     * The read order must mirror writeToParcel: eight strings, two floats, two ints, then one
     * byte. Any change has to be made in both methods at the same place.
     */
    protected Goods(Parcel in) {
        id = in.readString();
        modelId = in.readString();
        name = in.readString();
        typeid = in.readString();
        image = in.readString();
        goodsLogo = in.readString();
        shopid = in.readString();
        modelName = in.readString();
        oriPrice = in.readFloat();
        price = in.readFloat();
        num = in.readInt();
        saleNum = in.readInt();
        // The boolean is stored as one byte, 1 or 0, and any nonzero byte reads back as true.
        finish = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(modelId);
        dest.writeString(name);
        dest.writeString(typeid);
        dest.writeString(image);
        dest.writeString(goodsLogo);
        dest.writeString(shopid);
        dest.writeString(modelName);
        dest.writeFloat(oriPrice);
        dest.writeFloat(price);
        dest.writeInt(num);
        dest.writeInt(saleNum);
        // Written as a byte so the Parcel constructor can read it back with readByte.
        dest.writeByte((byte) (finish ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this public static field by name when it unparcels a Goods.
     */
    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGoodsLogo() {
        return goodsLogo;
    }

    public void setGoodsLogo(String goodsLogo) {
        this.goodsLogo = goodsLogo;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public float getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(float oriPrice) {
        this.oriPrice = oriPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * The name, used where sold-out goods are listed in a dialog.
     */
    @Override
    public String toString() {
        // Returns null when the name was never set; an ArrayAdapter would then show the text
        // "null".
        return name;
    }

}
