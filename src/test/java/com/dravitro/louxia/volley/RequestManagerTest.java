/*
 * Runs a local HttpServer and sends GET requests through RequestManager.getInstance(). It checks
 * that a success body arrives decoded as UTF-8 on the main looper, and that a path with no
 * handler, which the server answers with 404, reaches onError. Answers come back asynchronously,
 * so await idles the main looper until the listener has recorded a url or ten seconds have passed.
 */
package com.dravitro.louxia.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dravitro.louxia.ServerTestRunner;

@RunWith(ServerTestRunner.class)
public class RequestManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config.dat", exchange -> {
            // No charset in the Content-Type: the body must still be read as UTF-8.
            byte[] body = "cityname=深圳市".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Records whichever callback fires; both callbacks set url, so await stops on success or on
     * error.
     */
    static class Answer implements RequestManager.RequestListener {
        String body, error, url;
        Looper looper;

        @Override
        public void onSuccess(String response, String url, int actionId) {
            body = response;
            this.url = url;
            // The looper current during the callback, compared later with the main looper to show
            // which thread delivered it.
            looper = Looper.myLooper();
        }

        @Override
        public void onError(String errorMsg, String url, int actionId) {
            error = errorMsg;
            this.url = url;
        }
    }

    private static void await(Answer a) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (a.url == null && System.currentTimeMillis() < deadline) {
            // Runs tasks posted to the main looper, so a callback posted there is delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void deliversUtf8BodyOnMainThread() throws Exception {
        Answer a = new Answer();
        RequestManager.getInstance().get(base + "config.dat?t=1", a, 1);
        await(a);
        assertEquals("cityname=深圳市", a.body);
        assertSame(Looper.getMainLooper(), a.looper);
    }

    @Test
    public void deliversErrors() throws Exception {
        Answer a = new Answer();
        RequestManager.getInstance().get(base + "missing", a, 1);
        await(a);
        assertNull(a.body);
        assertNotNull(a.error);
    }
}
