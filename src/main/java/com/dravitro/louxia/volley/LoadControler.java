/*
 * Wraps a queued Volley request so a caller can cancel it later; only classes in this package can
 * create one.
 */
package com.dravitro.louxia.volley;

import com.android.volley.Request;

/**
 * Handle on a request sent by RequestManager.
 */
public class LoadControler {

    private final Request<?> request;

    LoadControler(Request<?> request) {
        this.request = request;
    }

    public void cancel() {
        request.cancel();
    }
}
