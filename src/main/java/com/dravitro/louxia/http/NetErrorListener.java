/*
 * Supplies a fallback Volley error listener that dismisses the loading indicator and toasts a
 * generic network-error message. Each call builds a new listener and overwrites the static field
 * with it.
 */
package com.dravitro.louxia.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravitro.louxia.App;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;

public class NetErrorListener {
    private static Response.ErrorListener errorListener = null;

    public static Response.ErrorListener getErrorListener(){
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingUtil.dismiss();
                // The VolleyError details are neither shown nor logged.
                ToastUtil.showToast(App.getContext(),"网络请求错误");
            }
        };
        return errorListener;
    }
}
