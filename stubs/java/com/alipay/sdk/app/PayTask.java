package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Plain stand-in for the Alipay payment SDK's PayTask (a billing service that cannot be had here).
 * It charges nothing and answers "not paid" (6001, user cancelled); only a test may make it answer
 * paid through answerPaidForTest. Result form: resultStatus={..};result={..};memo={..}.
 */
public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Gives a fixed string and charges nothing, unlike Alipay's PayTask, which runs a real
     * payment.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (answerPaid) {
            return "resultStatus={9000};result={};memo={paid (test)}";
        }
        return "resultStatus={6001};result={};memo={not paid: payment stand-in, user cancelled}";
    }

    /** For tests only: make later pay() calls answer paid (9000) or not paid. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }
}
