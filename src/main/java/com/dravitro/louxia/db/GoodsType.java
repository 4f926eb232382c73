/*
 * LitePal model for one goods type. Extending DataSupport lets DBHelper save, count and query
 * instances, and its four string fields are stored as table columns.
 */
package com.dravitro.louxia.db;

import org.litepal.crud.DataSupport;

public class GoodsType extends DataSupport{

    /**
     * DBHelper's queries match on this field; readAssetFile stores it trimmed, taken from the
     * first field of each asset line.
     */
    private String typeId;

    private String typeName;

    private String typeDes;

    private String typeImg;

    /**
     * Used by readAssetFile, which fills the fields through setters.
     */
    public GoodsType() {
    }

    public GoodsType(String typeId, String typeName, String typeDes, String typeImg) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.typeDes = typeDes;
        this.typeImg = typeImg;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public String getTypeImg() {
        return typeImg;
    }

    public void setTypeImg(String typeImg) {
        this.typeImg = typeImg;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
