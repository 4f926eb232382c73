/*
 * Lets tests step the app's main looper in small slices of fake and real time until a condition
 * holds, and stops the app's Volley queues between tests.
 */
package com.dravitro.louxia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.volley.RequestManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper (and its clock) until the app's network answers have arrived. */
public final class Wait {

    private Wait() {
    }

    public static void until(Callable<Boolean> done) throws Exception {
        // Ten seconds of real time; after that the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Fake time moves 20 ms per pass while real time moves at least 10 ms, so delayed
            // posts fall due and network threads can deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for ms milliseconds of real time, so that answers on their way arrive. */
    public static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Uses the same loop as until, so an ms above ten seconds fails with the timeout.
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Ends the app's request queues when a test ends (ServerTestRunner), as the end of its process
     * would: requests still on their way are cancelled, so no late answer reaches the next test's
     * Application, and the next test starts with new queues.
     */
    public static void cancelRequests() throws Exception {
        // Both queues are private fields; VolleyHelper's is static, so its owner is null.
        stop(RequestManager.getInstance(), RequestManager.class.getDeclaredField("queue"));
        stop(null, VolleyHelper.class.getDeclaredField("requestQueue"));
    }

    private static void stop(Object owner, Field field) throws Exception {
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(owner);
        if (queue != null) {
            // The filter accepts every request.
            queue.cancelAll(request -> true);
            queue.stop();
            // Leaves no stopped queue in the field for later code to find.
            field.set(owner, null);
        }
    }
}
