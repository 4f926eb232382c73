/*
 * Checks DBHelper's goods-type table stored through LitePal. Reading the asset file replaces the
 * stored types, and types can be found by one id or by a list of ids. Counting after a direct
 * delete shows the change.
 */
package com.dravitro.louxia.db;

import static org.junit.Assert.assertEquals;

import com.dravitro.louxia.ServerTestRunner;
import com.dravitro.louxia.Wait;
import com.dravitro.louxia.activity.LoginActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

@RunWith(ServerTestRunner.class)
public class DBHelperTest {

    @Test
    public void goodsTypesAreStoredFoundAndReplaced() throws Exception {
        // At start the app stores the server's goods-type file (AppConfig); let that finish first.
        Wait.until(() -> DBHelper.getCount() == 7);
        // The activity is built only to supply the context that readAssetFile takes.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The asset's types replace the stored ones instead of being added to them.
        DBHelper.readAssetFile(activity);
        assertEquals(7, DBHelper.getCount());
        assertEquals("饮料", DBHelper.findNameById("11").getTypeName());

        // Results come back in stored order, not in the order asked: ids 12 and 11 return with 11
        // first.
        List<GoodsType> both = DBHelper.findNameById(Arrays.asList("12", "11"));
        assertEquals(2, both.size());
        assertEquals("11", both.get(0).getTypeId());
        assertEquals("零食", both.get(1).getTypeName());
        assertEquals(0, DataSupport.where("typeId = ?", "99").find(GoodsType.class).size());

        // Deleting one type through LitePal drops the count from 7 to 6, showing that getCount
        // reads the table each time.
        DataSupport.deleteAll(GoodsType.class, "typeId = ?", "11");
        assertEquals(6, DBHelper.getCount());
    }
}
