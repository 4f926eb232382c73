/*
 * Turns a successful string response into a fresh XmlPullParser for the subclass and only logs
 * failures, so neither a request error nor a parse error reaches the caller.
 */
package com.dravitro.louxia.http;

import android.util.Log;
import android.util.Xml;

import com.dravitro.louxia.volley.RequestManager;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Request listener for XML answers: hands a pull parser over the body to onRequestSuccess.
 */
public abstract class XMLCallback implements RequestManager.RequestListener {

	@Override
	public void onSuccess(String response, String url, int actionId) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(response));
			onRequestSuccess(parser);
		} catch (Exception e) {
			// A bad document must not crash the main thread.
			Log.e("louxia", "XML parse failed: " + url, e);
		}
	}

	@Override
	public void onError(String errorMsg, String url, int actionId) {
		Log.e("louxia", "XML request failed: " + url + " " + errorMsg);
	}

	/**
	 * Receives the parser at START_DOCUMENT; any exception thrown here is logged by onSuccess and
	 * otherwise dropped.
	 */
	public abstract void onRequestSuccess(XmlPullParser parser) throws Exception;

}
