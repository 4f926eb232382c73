/*
 * Shows the given text as a Toast of short duration, built and shown in one call.
 */
package com.dravitro.louxia.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * @param context 上下文
     * @param text    toast文案
     */
    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
