/*
 * Follows one order from its detail screen through rating. OrderFixture makes a fresh user and an
 * order in the "received" state. The home screen is built on index 1, and OrderDetailActivity
 * opens for that order. Every later screen is built from next(), the intent the previous screen
 * started, so the chain of detail, CommentActivity, CommentFinishActivity and home follows the
 * app's own navigation. After submitting, the order's status and the shop's newest review are read
 * back through field and call. All four controllers are torn down at the end.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.OrderFixture.*;
import static com.dravitro.louxia.R.id.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.dravitro.louxia.*;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class CommentActivityTest {

    @Test
    public void aReceivedOrderIsRatedAndCommentedFromItsDetailThenTheThanksScreenLeadsHome() throws Exception {
        freshUser();
        String id = orderIn("received");
        // currIndex is static and set before the build, so the home screen opens on index 1; the
        // end of the test checks it moved back to 0.
        HomeActivity.currIndex = 1;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(home.get(), OrderDetailActivity.class).putExtra("orderId", id)).setup();
        // The wait-for-comment button shows only once the order detail has loaded.
        Wait.until(() -> detail.get().findViewById(order_wait_comment).isShown());
        detail.get().findViewById(order_wait_comment).performClick();
        ActivityController<CommentActivity> comment = Robolectric.buildActivity(CommentActivity.class, next()).setup();
        CommentActivity a = comment.get();
        View v = a.getWindow().getDecorView();
        // The shop's comment line fills in asynchronously; once it starts with its prefix, the
        // title and shop name are in place too.
        Wait.until(() -> text(v, list_store_comments).startsWith("评论："));
        assertEquals("订单评价 华润万家(深大店)", text(v, main_header_title) + " " + text(v, list_store_name));

        ((RatingBar) a.findViewById(store_score_ratingbar)).setRating(3);
        ((EditText) a.findViewById(order_comment)).setText("送得很快");
        a.findViewById(submit_comment_icon).performClick();
        Wait.until(a::isFinishing);
        // The toast and the order's status are read together; after commenting, the status is "C".
        assertEquals("添加评论成功 C", ShadowToast.getTextOfLatestToast() + " " + field(id, "status"));
        JSONObject last = call("querydiscuss", "shopid=S1003").getJSONArray("discusslist").getJSONObject(0);
        // The single rating bar gives both scores 3. The content comes back URL-encoded and is
        // decoded as UTF-8.
        assertEquals("3 3 送得很快", last.getInt("qualityscore") + " " + last.getInt("deliveryscore") + " " + URLDecoder.decode(last.getString("content"), "UTF-8"));

        ActivityController<CommentFinishActivity> thanks = Robolectric.buildActivity(CommentFinishActivity.class, next()).setup();
        thanks.get().findViewById(tip_to_home).performClick();
        // The thanks screen's tip starts HomeActivity, and the home pager is back on page 0.
        assertEquals("HomeActivity 0", screen(next()) + " " + ((ViewPager) home.get().findViewById(main_content_viewpager)).getCurrentItem());
        assertEquals(true, thanks.get().isFinishing());
        comment.pause().stop().destroy();
        thanks.pause().stop().destroy();
        detail.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
