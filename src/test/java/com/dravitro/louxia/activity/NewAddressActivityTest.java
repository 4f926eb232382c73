/*
 * Tests the new-address form. open() makes a fresh user with no address, opens the address list
 * through OrderSteps, waits for its empty panel and taps add, leaving the form in the field.
 * save() taps the form's save, waits for it to finish and reads the user's first address back from
 * the server. The tests cover validation with a searched place, editing an address whose detail
 * holds spaces, and a place picked on the map. close() hands teardown to the same OrderSteps.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.dravitro.louxia.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

@RunWith(ServerTestRunner.class)
public class NewAddressActivityTest {
    /**
     * One OrderSteps per test opens every screen of that test, and close() passes their teardown
     * to it.
     */
    private final OrderSteps steps = new OrderSteps();
    private NewAddressActivity form;

    @After
    public void close() {
        steps.close();
    }

    /** A fresh user without addresses taps "add" in the address list. */
    @Before
    public void open() throws Exception {
        OrderFixture.freshUser();
        GoodsAddressActivity list = steps.open(GoodsAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsAddressActivity.class));
        // The empty panel shows only after the list's answer has come back, so add is tapped once
        // the list is settled.
        Wait.until(() -> list.findViewById(R.id.my_address_empty_layout).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.address_add_icon).performClick();
        form = steps.openNext(NewAddressActivity.class);
    }

    private TextView detail() {
        return form.findViewById(R.id.address_detail_address);
    }

    /** Saves and returns the address the server then keeps. */
    private JSONObject save() throws Exception {
        form.findViewById(R.id.address_add_icon).performClick();
        Wait.until(form::isFinishing);
        assertEquals("地址添加成功！", ShadowToast.getTextOfLatestToast());
        // The address is read back through queryaddress as the current user. Index 0 is the only
        // address a fresh user has.
        return OrderSteps.asUser("queryaddress", "").getJSONArray("addresslist").getJSONObject(0);
    }

    @Test
    public void placeFoundBySearchIsAddedAsTheDefaultButNotEmptyOrHandTyped() throws Exception {
        form.findViewById(R.id.address_add_icon).performClick();
        // An empty detail is refused first. A typed place that was not picked from the search
        // results is refused next.
        assertEquals("请输入所在地址", ShadowToast.getTextOfLatestToast());
        detail().setText("科技园");
        form.findViewById(R.id.address_add_icon).performClick();
        assertEquals("输入地址有误", ShadowToast.getTextOfLatestToast());
        ListView places = form.findViewById(R.id.baidu_address_list);
        // Typing starts a place search, so the test waits until results are shown before picking
        // the first one.
        Wait.until(() -> places.getVisibility() == View.VISIBLE && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        String picked = detail().getText().toString();
        ((TextView) form.findViewById(R.id.address_door_plate)).setText("8楼");
        JSONObject saved = save();
        // The server keeps the address URL-encoded. Decoded, it is the city, the picked place and
        // the door plate joined by spaces, and iscommonuse "2" marks this first address as the
        // default.
        assertEquals("深圳市 " + picked + " 8楼 2", URLDecoder.decode(saved.getString("address"), "UTF-8") + " "
                + saved.getString("iscommonuse"));
    }

    @Test
    public void anAddressWhoseDetailHasSpacesIsEditedAndSavedWhole() throws Exception {
        // The detail saved here itself contains a space, so editing must split off only its last
        // part as the door plate.
        OrderSteps.address("科技园 南区2栋 8楼", false);
        GoodsAddressActivity list = steps.open(GoodsAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsAddressActivity.class));
        ListView rows = list.findViewById(R.id.my_address_list);
        // The test waits until the list has loaded the saved address.
        Wait.until(() -> rows.getAdapter().getCount() == 2); // and the footer
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.my_address_operator_modify).performClick();
        form = steps.openNext(NewAddressActivity.class);
        // The form splits the saved text at its last space. "科技园 南区2栋 8楼" becomes the detail "科技园
        // 南区2栋" and the plate "8楼".
        assertEquals("科技园 南区2栋|8楼", detail().getText() + "|" + ((TextView) form.findViewById(R.id.address_door_plate)).getText());
        form.findViewById(R.id.address_add_icon).performClick();
        Wait.until(form::isFinishing);
        // Saving without changes joins the two parts back with the city, so the address comes back
        // exactly as saved.
        assertEquals("深圳市 科技园 南区2栋 8楼", URLDecoder.decode(OrderSteps.asUser("queryaddress", "")
                .getJSONArray("addresslist").getJSONObject(0).getString("address"), "UTF-8"));
    }

    @Test
    public void placePickedOnTheMapIsSavedWithItsCoordinates() throws Exception {
        form.findViewById(R.id.address_by_map_layout).performClick();
        // The map intent is kept so that the picker's result can be delivered back for that same
        // request.
        Intent map = OrderSteps.next();
        BaiduMapActivity picker = steps.open(BaiduMapActivity.class, map);
        picker.findViewById(R.id.baidu_map_sure).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        // receiveResult hands the picker's result code and intent to the form's onActivityResult,
        // just as a real return from the picker would.
        shadowOf(form).receiveResult(map, shadowOf(picker).getResultCode(), picked);
        assertEquals(picked.getStringExtra("address"), detail().getText().toString());
        JSONObject saved = save();
        // The coordinates from the map are saved as given, within 1e-9.
        assertEquals(picked.getDoubleExtra("latitude", 0), saved.getDouble("latitude"), 1e-9);
        assertEquals(picked.getDoubleExtra("longitude", 0), saved.getDouble("longitude"), 1e-9);
    }
}
