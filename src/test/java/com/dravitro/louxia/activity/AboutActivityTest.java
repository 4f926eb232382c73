/*
 * Checks the about screen against the stub server's published config. It covers the version label,
 * the update dialog and its download link when the server has a newer version, the up-to-date
 * toast when it does not, and dialling customer service. The server's version is set before the
 * class runs and cleared afterwards, and the second test changes the app's own version to check
 * numeric comparison.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.Screens.*;
import static org.junit.Assert.*;

import android.app.*;
import android.widget.*;
import com.dravitro.louxia.*;
import com.dravitro.louxia.common.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.*;

@RunWith(ServerTestRunner.class)
public class AboutActivityTest {
    @Rule
    public final Screens screens = new Screens();

    /** A newer version is announced before the app starts and reads config.dat. */
    @BeforeClass
    public static void newerVersionOnTheServer() {
        StubServer.publishConfig("nowVersion_android", "9.9.9");
    }

    @AfterClass
    public static void withdraw() {
        StubServer.publishConfig("nowVersion_android", null);
    }

    @Test
    public void showTheVersionCheckForAnUpdateDialCustomerService() throws Exception {
        // The config is read in the background at start-up, so the test waits for the newer
        // version before opening the screen.
        Wait.until(() -> "9.9.9".equals(AppConfig.getNewVersion()));
        AboutActivity about = open(AboutActivity.class, null);
        assertEquals("版本信息(V1.0.0)", text(about, R.id.app_version_info));
        click(about, R.id.app_version_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_sure_btn).performClick();
        // Confirming the dialog starts an activity for the download address.
        assertEquals("http://static.market.example/app/louxia.apk", next(about).getDataString());

        withdraw(); // the server's version is the app's again (1.0.0)
        AppConfig.readAppConfig();
        // readAppConfig reads again in the background; this waits for its answer.
        Wait.until(() -> "1.0.0".equals(AppConfig.getNewVersion()));
        click(about, R.id.app_version_layout);
        assertEquals("当前版本已为最新版本", toast());
        // No new dialog was shown, only the toast.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        click(about, R.id.customer_service_phone_layout);
        assertEquals("tel:400-000-0000", next(about).getDataString());
    }

    /** Version parts count as numbers: 1.10 is after 1.9, though it sorts before it as text. */
    @Test
    public void aTwoDigitVersionPartIsNewer() throws Exception {
        Wait.until(() -> "9.9.9".equals(AppConfig.getNewVersion())); // the start's read is done
        App app = (App) RuntimeEnvironment.getApplication();
        // Sets the app's VER meta-data to 1.9 for this test.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("VER", "1.9");
        StubServer.publishConfig("nowVersion_android", "1.10");
        try {
            AppConfig.readAppConfig();
            Wait.until(() -> "1.10".equals(AppConfig.getNewVersion()));
            click(open(AboutActivity.class, null), R.id.app_version_layout);
            assertEquals("版本更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        } finally {
            // Restores the server's 9.9.9 even when an assertion fails, so the other test still
            // finds it.
            newerVersionOnTheServer();
        }
    }
}
