/*
 * Tests the annotation event bus. EventInjectUtil.inject registers a receiver's @OnEvent methods,
 * App.getBus().fireEvent delivers to them and unInject removes them. The first test fires from
 * worker threads and checks that delivery runs on the main looper, with arguments spread over
 * parameters, and that a method with the wrong signature is skipped. The second shows that an
 * event fired while the receiver is not injected is delivered once when it is injected again, and
 * never again after that.
 */
package com.dravitro.louxia.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravitro.louxia.App;
import com.dravitro.louxia.eventbus.ann.OnEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dravitro.louxia.ServerTestRunner;

@RunWith(ServerTestRunner.class)
public class EventBusTest {

    static class Receiver {
        /**
         * Records deliveries in order so tests can compare whole sequences.
         */
        final List<String> got = new ArrayList<>();
        Looper looper;

        @OnEvent(name = "event_test_login", onBefore = true, ui = true)
        public void onLogin(String msg) {
            got.add(msg);
            // Keeps the looper the handler ran on, so the test can compare it with the main
            // looper.
            looper = Looper.myLooper();
        }

        @OnEvent(name = "event_test_location", onBefore = true, ui = true)
        private void onLocation(double lat, double lng, String city) {
            got.add(lat + "," + lng + "," + city);
        }

        /** Does not fit what is fired: must be skipped. */
        @OnEvent(name = "event_test_location", onBefore = true, ui = true)
        public void onLocationWrong(String city) {
            got.add("wrong");
        }
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliversOnMainThreadWithSpreadArgsAndSkipsMisfits() throws Exception {
        Receiver r = new Receiver();
        EventInjectUtil.inject(r);
        // join() before the next fire makes the two deliveries reach the main queue in a fixed
        // order, matching the expected list.
        Thread worker = new Thread(() -> App.getBus().fireEvent("event_test_location", 22.5, 113.9, "city"));
        worker.start();
        worker.join();
        Thread worker2 = new Thread(() -> App.getBus().fireEvent("event_test_login", "hello"));
        worker2.start();
        worker2.join();
        // Deliveries are posted to the main looper, so nothing is recorded until it is idled.
        idleMain();

        List<String> expected = new ArrayList<>();
        expected.add("22.5,113.9,city");
        expected.add("hello");
        assertEquals(expected, r.got);
        assertSame(Looper.getMainLooper(), r.looper);
        EventInjectUtil.unInject(r);
    }

    @Test
    public void eventFiredWhilePausedArrivesOnceOnResume() {
        Receiver r = new Receiver();
        EventInjectUtil.inject(r);
        EventInjectUtil.unInject(r);
        // Fired after unInject, so no receiver is registered when the event is fired.
        App.getBus().fireEvent("event_test_login", "while paused");
        idleMain();
        assertEquals(0, r.got.size());

        // Injecting again delivers the held event exactly once.
        EventInjectUtil.inject(r);
        idleMain();
        assertEquals(1, r.got.size());
        assertEquals("while paused", r.got.get(0));

        EventInjectUtil.unInject(r);
        // A second unInject and inject cycle brings nothing more, so the event is not replayed.
        EventInjectUtil.inject(r);
        idleMain();
        assertEquals(1, r.got.size());

        Receiver later = new Receiver();
        // A new receiver injected afterwards does not get the event either.
        EventInjectUtil.inject(later);
        idleMain();
        assertEquals(0, later.got.size());
    }
}
