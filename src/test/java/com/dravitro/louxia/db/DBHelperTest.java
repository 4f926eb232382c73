package com.dravitro.louxia.db;

import static org.junit.Assert.assertEquals;

import com.dravitro.louxia.activity.LoginActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void goodsTypesFromAssetAreStoredFoundAndReplaced() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DBHelper.readAssertFile(activity);
        int count = DBHelper.getCount();
        assertEquals(true, count > 2);

        GoodsType first = DataSupport.where("id = ?", "1").find(GoodsType.class).get(0);
        assertEquals(first.getTypeName(), DBHelper.findNameById(first.getTypeId()).getTypeName());

        GoodsType second = DataSupport.where("id = ?", "2").find(GoodsType.class).get(0);
        List<GoodsType> both = DBHelper.findNameById(Arrays.asList(second.getTypeId(), first.getTypeId()));
        assertEquals(2, both.size());
        assertEquals(first.getTypeId(), both.get(0).getTypeId());
        assertEquals(0, DataSupport.where("typeId = ?", "no such type").find(GoodsType.class).size());

        // Reading again replaces the rows instead of adding to them (AppConfig does the same on a new type file).
        DBHelper.readAssertFile(activity);
        assertEquals(count, DBHelper.getCount());
        DataSupport.deleteAll(GoodsType.class, "typeId = ?", first.getTypeId());
        assertEquals(count - 1, DBHelper.getCount());
    }
}
