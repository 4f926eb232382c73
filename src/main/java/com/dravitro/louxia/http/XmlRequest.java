/*
 * Volley GET request that decodes the response body as UTF-8 and hands back an XmlPullParser that
 * has read no event yet. Volley calls parseNetworkResponse off the main thread, then
 * deliverResponse passes the parser to the listener. A decoding or parser set-up failure becomes a
 * ParseError for the error listener. The caller walks the tags itself.
 */
package com.dravitro.louxia.http;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 返回XmlPullParser结果的volley请求 (GET, body read as UTF-8)
 */
public class XmlRequest extends Request<XmlPullParser> {

    private final Response.Listener<XmlPullParser> mListener;

    public XmlRequest(String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The charset in the Content-Type header is ignored, so the body is always read as
            // UTF-8.
            parser.setInput(new StringReader(new String(response.data, "UTF-8")));
            // Cache headers are parsed so Volley can cache the answer by the server's rules.
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | XmlPullParserException e) {
            return Response.error(new ParseError(e));
        }
    }
}
