/*
 * One-method callback that either dialog button runs before the dialog dismisses.
 */
package com.dravitro.louxia.dialog;

public interface DialogCallBack {

    void onSure();
}
