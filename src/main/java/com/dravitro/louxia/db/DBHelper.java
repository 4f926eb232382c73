/*
 * Loads goods types from the goodstype.dat asset into the LitePal GoodsType table and looks them
 * up by typeId through LitePal's static DataSupport API. readAssetFile empties and refills the
 * table that the finders and getCount read.
 */
package com.dravitro.louxia.db;

import android.app.Activity;

import com.dravitro.louxia.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 商品种类处理的帮助类
 */
public class DBHelper {

    /**
     * 查询商品类型
     */
    public static List<GoodsType> findNameById(List<String> goodsTypeIds) {
        // Builds one ? placeholder per id and passes the ids as bind arguments. For ids ["3","7"]
        // the clause is "typeId in ( ?,? )" and conditions holds that clause followed by "3" and
        // "7". The list must be non-empty, because deleteCharAt(-1) throws on an empty builder.
        StringBuilder sb = new StringBuilder();
        //第一个元素为查询语句，其余为参数
        String[] conditions = new String[goodsTypeIds.size() + 1];
        int index = 1;
        for(String str : goodsTypeIds) {
            sb.append("?").append(",");
            conditions[index++] = str;
        }
        sb.deleteCharAt(sb.length()-1);
        conditions[0] = "typeId in ( "+sb.toString()+" )";

        List<GoodsType> result = DataSupport.where(conditions).
                order("id asc").find(GoodsType.class);

        return result;
    }
    
    /**
     * 查询商品类型
     */
    public static GoodsType findNameById(String typeId) {

        // Expects at least one matching row: with none, get(0) on the empty result throws; with
        // several, the first one returned is used.
        GoodsType result = DataSupport.where("typeId = ?",typeId).find(GoodsType.class).get(0);

        return result;
    }


    /**
     * 查询数据库的个数
     */
    public static int getCount(){
        return DataSupport.count(GoodsType.class);
    }


    /**
     * 读取assets中的goodstype.dat数据
     *
     */
    public static void readAssetFile(Activity activity) {
        // The reader, and with it the asset stream, is closed when the try ends, read or not.
        try (InputStreamReader inputReader = new InputStreamReader( activity.getResources().getAssets().open("goodstype.dat") )) {
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line="";
            List<GoodsType> goodsTypeList = new ArrayList<>();

            //先清除数据
            DataSupport.deleteAll(GoodsType.class);

            while((line = bufReader.readLine()) != null){
                if(!CommonUtil.isEmpty(line)) {
                    // Each non-empty line is id|name|description|image, split on a literal pipe.
                    // Only the id is required, and the description is kept untrimmed. Example:
                    // "12|Fruit" gives typeId 12 and typeName Fruit, and the other fields stay
                    // null.
                    String[] strs = line.split("\\|");
                    GoodsType type = new GoodsType();
                    type.setTypeId(strs[0].trim());

                    if(strs.length > 1) {
                        type.setTypeName(strs[1].trim());
                    }

                    if(strs.length > 2) {
                        type.setTypeDes(strs[2]);
                    }

                    if(strs.length > 3) {
                        type.setTypeImg(strs[3].trim());
                    }

                    goodsTypeList.add(type);
                }
            }

            DataSupport.saveAll(goodsTypeList);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
