/*
 * Opens the rules screen through Screens and checks the URL its WebView loads. It also drives the
 * WebView's progress callbacks by hand and checks that no loading fragment remains once progress
 * reaches 100.
 */
package com.dravitro.louxia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.webkit.*;
import com.dravitro.louxia.*;
import com.dravitro.louxia.http.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(ServerTestRunner.class)
public class UseRuleActivityTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void showsTheRulesPageItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseRuleActivity.class)
                .putExtra("H5Url", RequestUrl.SHARERULE);
        // The shadow records the URL last loaded, which must be exactly the H5Url extra.
        WebView web = Screens.open(UseRuleActivity.class, intent).findViewById(R.id.rule_webView);
        assertEquals(RequestUrl.SHARERULE, shadowOf(web).getLastLoadedUrl());
    }

    @Test // a cached page loads at once: the loading shown at its start goes at its end
    public void aPageLoadedAtOnceLeavesNoLoading() {
        UseRuleActivity rules = Screens.open(UseRuleActivity.class, null);
        WebView web = rules.findViewById(R.id.rule_webView);
        // Progress 10 and then 100 arrive back to back, as a page served from cache reports them.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Idles the main looper so fragment transactions posted by the callbacks run before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, rules.getSupportFragmentManager().findFragmentByTag("fragment_name"));
    }
}
