/*
 * Owns the app-wide Volley RequestQueue and wraps request creation: each method builds a
 * JsonObjectRequest or XmlRequest, tags it, and adds it to the lazily created queue. The GET
 * helpers pass a null body, while postJsonRequest sends the parameters as a JSON body and also
 * returns them from getParams. Tags are either the Context or a given string, so pending requests
 * can be cancelled per screen or per group with the queue's cancelAll.
 */
package com.dravitro.louxia.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class VolleyHelper {

  /**
   * volatile makes the double-checked locking below publish a fully created queue to other
   * threads.
   */
  private volatile static RequestQueue requestQueue;

  /**
   * 获取RequestQueue，单列模式
   */
  public static RequestQueue getQueue(Context context) {
    if (requestQueue == null) {
      synchronized (VolleyHelper.class) {
        if (requestQueue == null) {
          // The application context is used so the queue does not hold on to the first caller's
          // Activity.
          requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
      }
    }
    return requestQueue;
  }

  public static void postJsonRequest(final Context context, final Map<String, String> params, String url,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    // new JSONObject(params) turns the map into the request body, and getParams returns the same
    // map.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), listener, errorListener) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        return params;
      }
    };
    // Tagging with the Context lets cancelAll(context) drop this screen's pending requests.
    jsonObjectRequest.setTag(context);
    getQueue(context).add(jsonObjectRequest);
  }

  public static void jsonRequest(Context context, String url, Response.Listener<JSONObject> listener,
      Response.ErrorListener errorListener) {
    // With a null body, this constructor makes Volley issue a GET.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, listener, errorListener);
    jsonObjectRequest.setTag(context);
    getQueue(context).add(jsonObjectRequest);
  }


  public static void httpJsonRequest(Context context, String url, Response.Listener<JSONObject> listener){

    // NetErrorListener supplies failure handling that dismisses the loading indicator and shows a
    // toast.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null,listener,NetErrorListener.getErrorListener());
    jsonObjectRequest.setTag(context);
    getQueue(context).add(jsonObjectRequest);
  }

  public static void httpJsonRequest(Context context, String url, Response.Listener<JSONObject> listener,String tag){
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null,listener,NetErrorListener.getErrorListener());
    // A string tag lets callers cancel a group of requests independently of any screen.
    jsonObjectRequest.setTag(tag);
    getQueue(context).add(jsonObjectRequest);
  }

  public static void httpJsonRequest(Context context,String url,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null,listener,errorListener);
    jsonObjectRequest.setTag(context);
    getQueue(context).add(jsonObjectRequest);
  }

  public static void httpXmlRequest(Context context,String url,Response.Listener<XmlPullParser> listener){
    // The empty error listener swallows failures, so the caller's listener only ever hears about
    // success.
    XmlRequest xmlRequest  = new XmlRequest(url,listener,new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {

      }
    });
    xmlRequest.setTag(context);
    getQueue(context).add(xmlRequest);
  }
}
