/*
 * Covers the address list through OrderSteps. @Before makes a fresh user with default address A
 * and address B, opens GoodsAddressActivity and waits for three adapter rows: the two addresses
 * plus a footer. row builds a fresh view from the adapter on each call and item reads the Address
 * bean behind a position. Changes are checked both on the list and through the queryaddress call
 * made as the user. @After hands cleanup to steps.close.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.*;

import com.dravitro.louxia.*;
import com.dravitro.louxia.bean.Address;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class GoodsAddressActivityTest {
    /**
     * Opens the screens for each test and closes them in close().
     */
    private final OrderSteps steps = new OrderSteps();
    private GoodsAddressActivity page;
    private ListView rows;

    @After
    public void close() {
        steps.close();
    }

    /** A fresh user with the default address A and the address B opens the list as the mine tab does. */
    @Before
    public void open() throws Exception {
        OrderFixture.freshUser();
        OrderSteps.address("A栋 1", true);
        OrderSteps.address("B栋 2", false);
        page = steps.open(GoodsAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodsAddressActivity.class));
        rows = page.findViewById(R.id.my_address_list);
        Wait.until(() -> rows.getAdapter().getCount() == 3); // and the footer
    }

    private View row(int position, int id) {
        // A null convertView makes getView inflate a new row every time, so a view read after the
        // data changes shows the new state, not a stale child.
        return rows.getAdapter().getView(position, null, rows).findViewById(id);
    }

    private Address item(int position) {
        return (Address) rows.getItemAtPosition(position);
    }

    @Test
    public void listsTheAddressesAndATapMakesOneTheDefault() throws Exception {
        TextView first = (TextView) row(0, R.id.my_address_item_detail);
        // Text and colour are joined into one string; the default row is drawn in #Ff6600.
        assertEquals("深圳市 A栋 1 " + Color.parseColor("#Ff6600"), first.getText() + " " + first.getCurrentTextColor());
        assertEquals(View.VISIBLE, row(0, R.id.my_address_default_icon).getVisibility());
        assertEquals(View.GONE, row(1, R.id.my_address_default_icon).getVisibility());
        rows.performItemClick(null, 1, 1);
        // "1" marks the default. After the tap, row 0 holds "1" and row 1 holds "2", and the
        // server's first address agrees.
        Wait.until(() -> item(1).getIsCommonUse().equals("2") && item(0).getIsCommonUse().equals("1"));
        assertEquals("1", OrderSteps.asUser("queryaddress", "").getJSONArray("addresslist").getJSONObject(0)
                .getString("iscommonuse"));
    }

    @Test
    public void pickingForAnOrderAfterDeletingEveryAddressReturnsNone() throws Exception {
        // Reopened with choiceAddress set, replacing page and rows from @Before.
        page = steps.open(GoodsAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GoodsAddressActivity.class).putExtra("choiceAddress", true));
        rows = page.findViewById(R.id.my_address_list);
        Wait.until(() -> rows.getAdapter().getCount() == 3);
        row(1, R.id.my_address_operator_delete).performClick();
        Wait.until(() -> rows.getAdapter().getCount() == 2);
        row(0, R.id.my_address_operator_delete).performClick();
        // With both addresses deleted, the empty layout replaces the list.
        Wait.until(() -> page.findViewById(R.id.my_address_empty_layout).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.common_return_icon).performClick();
        // Leaving without any address to pick returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void longPressThenDeleteTheDefaultAndEditTheOther() throws Exception {
        // The long-press listener is called directly and opens the operator layout on row 0.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        assertEquals(View.VISIBLE, row(0, R.id.my_address_operator_layout).getVisibility());
        row(0, R.id.my_address_operator_delete).performClick();
        Wait.until(() -> rows.getAdapter().getCount() == 2);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        // Deleting default A leaves B with "2" on the server; no other address becomes the
        // default.
        assertEquals("深圳市 B栋 2 2", item(0).getAddress() + " " + OrderSteps.asUser("queryaddress", "")
                .getJSONArray("addresslist").getJSONObject(0).getString("iscommonuse"));

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        row(0, R.id.my_address_operator_modify).performClick();
        // The modify button starts NewAddressActivity; the intent is kept so the result can be
        // delivered against it.
        Intent edit = OrderSteps.next();
        NewAddressActivity form = steps.open(NewAddressActivity.class, edit);
        ((TextView) form.findViewById(R.id.address_door_plate)).setText("3");
        form.findViewById(R.id.address_add_icon).performClick();
        Wait.until(form::isFinishing);
        assertEquals("地址修改成功！", ShadowToast.getTextOfLatestToast());
        // Feeding the form's RESULT_OK back makes the list reload with the edited door plate.
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, null);
        Wait.until(() -> rows.getAdapter().getCount() == 2 && item(0).getAddress().equals("深圳市 B栋 3"));
        assertEquals("22.5475 113.9475", item(0).getLatitude() + " " + item(0).getLongitude());
    }
}
