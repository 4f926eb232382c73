/*
 * Runs the blocking Alipay payment call on a new thread and reports its result by event name on
 * the app's bus.
 */
package com.dravitro.louxia.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dravitro.louxia.App;

public class BusinessHelper {

    /**
     * Pays chargeInfo (the server's "recharge" answer) through Alipay on a worker thread, then fires
     * eventName with the raw result string (parsed by bean.PayResult).
     */
    public static void pay_zhifubao(final Activity act, final String chargeInfo, final String eventName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocks until the payment flow finishes, which is why it runs off the calling
                // thread.
                String result = new PayTask(act).pay(chargeInfo, true);
                // The event is fired from this worker thread, not the main thread.
                App.getBus().fireEvent(eventName, result);
            }
        }).start();
    }
}
