/*
 * Volley request that decodes the response body as UTF-8 JSON and delivers the resulting object to
 * a JsonListener, together with a target object given at construction. parseNetworkResponse runs
 * on Volley's network thread and turns the bytes into either a JSONObject or a ParseError. On
 * success Volley then calls deliverResponse, which hands both the response and the target to
 * onDataResponse; on failure it calls the error listener.
 */
package com.dravitro.louxia.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回json结果的volley请求
 */
public class JsonRequest extends Request<JSONObject> {

    private final JsonListener mListener;

    /**
     * Opaque value returned untouched to the listener, which lets one listener tell requests
     * apart.
     */
    private Object target;

    /**
     * @param method
     *            代表post或get
     * @param url
     *            请求的URL
     * @param listener
     *            成功获取接口的回调
     * @param errorListener
     *            获取数据失败的回调
     */
    public JsonRequest(int method, String url, JsonListener listener, Response.ErrorListener errorListener, Object otherData) {
        super(method, url, errorListener);
        mListener = listener;
        this.target = otherData;
    }

    // 使用Get方式
    public JsonRequest(String url, JsonListener listener, Response.ErrorListener errorListener, Object otherData) {
        this(Method.GET, url, listener, errorListener, otherData);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The target is written into the listener's field just before its onResponse runs.
        mListener.onDataResponse(response,target);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // Any charset named in the response headers is ignored; the body is always read as
            // UTF-8.
            String jsonString = new String(response.data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonString);
            // parseCacheHeaders derives the cache entry from the response headers, so the server's
            // caching headers decide how Volley caches this result.
            result = Response
                    .success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            // A non-JSON body, including an empty one, becomes a ParseError and reaches the error
            // listener instead of the JsonListener.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
