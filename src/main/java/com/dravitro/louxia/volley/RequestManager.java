/*
 * Keeps one Volley queue for the app and turns each call into a request that reports back through
 * a RequestListener, together with the caller's url and actionId. GETs and multipart uploads share
 * TextRequest, which decodes every body as text and turns failures into a short message. init must
 * run before get or post, because both add to the queue that init creates. Each call returns a
 * LoadControler that can cancel it.
 */
package com.dravitro.louxia.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * The app's Volley queue: text GET requests and multipart POST uploads. Answers are delivered on the
 * main thread (Volley's delivery), bodies decoded as UTF-8.
 */
public class RequestManager {

    public interface RequestListener {
        void onSuccess(String response, String url, int actionId);

        void onError(String errorMsg, String url, int actionId);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Created eagerly; the queue itself waits for init.
     */
    private static final RequestManager INSTANCE = new RequestManager();

    private RequestQueue queue;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public LoadControler get(String url, RequestListener l, int actionId) {
        return send(new TextRequest(Request.Method.GET, url, l, actionId));
    }

    /** data is a RequestMap, sent as multipart/form-data. */
    public LoadControler post(String url, Object data, RequestListener l, int actionId) {
        // Anything other than a RequestMap makes this cast throw ClassCastException.
        TextRequest request = new MultipartRequest(url, (RequestMap) data, l, actionId);
        // Zero retries, so a slow upload is never sent a second time; the backoff multiplier only
        // matters when retries happen.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));
        return send(request);
    }

    private LoadControler send(TextRequest request) {
        // Answers are never stored in or served from Volley's cache, so every call reaches the
        // server.
        request.setShouldCache(false);
        queue.add(request);
        return new LoadControler(request);
    }

    /** A request whose answer is the body as UTF-8 text, whatever the Content-Type says. */
    private static class TextRequest extends Request<String> {
        private final RequestListener listener;
        private final String url;
        private final int actionId;

        /**
         * The error listener captures l, url and actionId directly, because it has to be handed to
         * super before the fields are set.
         */
        TextRequest(int method, final String url, final RequestListener l, final int actionId) {
            super(method, url, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    l.onError(message(error), url, actionId);
                }
            });
            this.listener = l;
            this.url = url;
            this.actionId = actionId;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The response's charset is ignored: the bytes are always decoded as UTF-8.
            return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onSuccess(response, url, actionId);
        }

        /**
         * A server answer gives a message such as "HTTP 500". Without one, for example on a
         * timeout, the error's message is used, or its toString when the message is null.
         */
        private static String message(VolleyError error) {
            if (error.networkResponse != null) {
                return "HTTP " + error.networkResponse.statusCode;
            }
            return error.getMessage() != null ? error.getMessage() : error.toString();
        }
    }

    /** POST of a RequestMap's text and file fields as multipart/form-data. */
    private static class MultipartRequest extends TextRequest {
        /**
         * One boundary per request, used in the Content-Type header and around every part.
         */
        private final String boundary = "----louxia" + System.currentTimeMillis();
        private final RequestMap data;

        MultipartRequest(String url, RequestMap data, RequestListener l, int actionId) {
            super(Method.POST, url, l, actionId);
            this.data = data;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // All text fields come first, then all files, each group in the order its fields
                // were put.
                for (Map.Entry<String, String> e : data.strings.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n");
                }
                for (Map.Entry<String, File> e : data.files.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The whole file is copied into memory before sending.
                    try (InputStream in = new FileInputStream(e.getValue())) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    write(out, "\r\n");
                }
                // The closing boundary with trailing dashes ends the body.
                write(out, "--" + boundary + "--\r\n");
            } catch (IOException e) {
                // getBody may only throw AuthFailureError, so an unreadable file is wrapped in
                // one, and the request then fails through Volley's error path.
                throw new AuthFailureError("cannot read upload file", e);
            }
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String s) {
            // Part headers and text values are also encoded as UTF-8.
            byte[] b = s.getBytes(UTF8);
            out.write(b, 0, b.length);
        }
    }
}
