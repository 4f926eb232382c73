/*
 * Splits a payment result string by searching for each key on its own, so the order of the keys
 * and any text between pairs do not matter.
 */
package com.dravitro.louxia.bean;

/**
 * The result string of a payment, of the form resultStatus={9000};result={...};memo={...}
 * (any order). resultStatus "9000" means paid, "8000" still being confirmed. A missing key gives null.
 */
public class PayResult {

    private String resultStatus;

    private String result;

    private String memo;

    /**
     * raw must not be null, because indexOf is called on it directly.
     */
    public PayResult(String raw) {
        resultStatus = valueOf(raw, "resultStatus");
        result = valueOf(raw, "result");
        memo = valueOf(raw, "memo");
    }

    /** The text between "key={" and the next "};" (or the last "}"). */
    private static String valueOf(String raw, String key) {
        // Example: for "resultStatus={9000};result={ok}" and key resultStatus, the value starts at
        // index 14 and "};" is found at 18, giving "9000". For result no "};" follows, so the last
        // "}" ends the value, giving "ok".
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

}
