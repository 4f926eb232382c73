package com.dravitro.louxia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.volley.RequestManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Runs the main looper (and its clock) until the app's network answers have arrived. */
public final class Wait {

    private Wait() {
    }

    public static void until(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Cancels the app's requests still on their way when a test ends (ServerTestRunner), so that no
     * late answer reaches the next test's Application; the next App makes its own queue.
     */
    public static void cancelRequests() throws Exception {
        Field field = RequestManager.class.getDeclaredField("queue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(RequestManager.getInstance());
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        VolleyHelper.getQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
    }
}
