/*
 * Thin static entry points onto the RequestManager singleton. Each overload passes a URL, either a
 * raw string or a RequestUrl resolved with build(), plus a listener, always with the same trailing
 * argument 1. It then returns the LoadControler that RequestManager gives back. Overloads that
 * take a Context first show the LoadingUtil indicator, so their listener has to dismiss it, as
 * JSONCallback does when it is constructed with a Context.
 */
package com.dravitro.louxia.http;

import android.content.Context;

import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.volley.LoadControler;
import com.dravitro.louxia.volley.RequestManager;

public class HttpUtil {
    public static LoadControler getRequest(Context context, String url,
                                           RequestManager.RequestListener requestListener) {
        LoadingUtil.show(context);
        return RequestManager.getInstance().get(url, requestListener, 1);
    }


    public static LoadControler getRequest(Context context, RequestUrl url, RequestManager.RequestListener requestListener) {
        LoadingUtil.show(context);
        // build() appends the common parameters to the RequestUrl's text, so each RequestUrl
        // should be built only once.
        return RequestManager.getInstance().get(url.build(), requestListener, 1);
    }

    public static LoadControler getRequest(RequestUrl url, RequestManager.RequestListener requestListener) {
        return RequestManager.getInstance().get(url.build(), requestListener, 1);
    }

    public static LoadControler getRequest(String url, RequestManager.RequestListener requestListener) {
        return RequestManager.getInstance().get(url, requestListener, 1);
    }


    public static LoadControler postRequest(String url, Object data,
                                            RequestManager.RequestListener requestListener) {
        return RequestManager.getInstance().post(url, data, requestListener, 1);
    }

    /**
     * Both callbacks are empty, so the caller never learns the outcome, and no loading indicator
     * is shown or dismissed.
     */
    public static void onlyRequest(String url){
        RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
            @Override
            public void onSuccess(String jsonStr, String appTag, int actionId) {

            }

            @Override
            public void onError(String errorMsg, String appTag, int actionId) {

            }
        }, 1);
    }

}
