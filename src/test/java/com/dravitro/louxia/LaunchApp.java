/*
 * Walks the app forward one screen at a time. Each activity goes through its full start-up, then
 * the main looper runs for a while so network answers and posted work can land. After that, the
 * visible view tree is written out along with a rendered image. The next screen is whichever
 * activity the previous one started, and the walk stops when none was started.
 */
package com.dravitro.louxia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher would, with its server stand-in: the manifest's Application,
 * then the LAUNCHER activity, under Robolectric. Prints the visible view tree and saves
 * target/launch/screen-N.png. Its name matches no surefire default include, so `mvn test` skips it;
 * run it with `mvn -q test -Dtest=LaunchApp` (optional: -Dlaunch.seconds=3).
 */
@RunWith(ServerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The intent a launcher would send; it is null when the package has no launcher activity,
        // which ends the loop at once.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File out = new File("target/launch");
        out.mkdirs();
        // Follow activities the app starts itself.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create and resume and makes the window visible, so
            // the views are laid out before they are dumped.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Let the main looper run (network answers, delayed posts) for a few seconds of real and fake time.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 3);
            while (System.currentTimeMillis() < end) {
                // idleFor moves the looper's clock 50 ms and runs what falls due; the real sleep
                // gives background threads time to post their answers.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder tree = new StringBuilder("=== screen " + screen + ": " + type.getName() + "\n");
            dump(root, "", tree);
            System.out.print(tree);
            File png = new File(out, "screen-" + screen + ".png");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode makes this draw real pixels into the bitmap.
            root.draw(new Canvas(bitmap));
            try (OutputStream o = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            try (PrintStream p = new PrintStream(new File(out, "screen-" + screen + ".txt"), "UTF-8")) {
                p.print(tree);
            }
            System.out.println("screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            // Takes the next activity start recorded since the last call; null ends the walk.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        // Anything not VISIBLE (invisible or gone) is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        // A positive id may still be unknown to the resources; getResourceEntryName then throws,
        // and the view is printed without a name.
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) { }
        }
        // Empty text is left out so blank fields don't print empty quotes.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            sb.append(" [image]");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
