/*
 * Static helpers that build a CustomDialog, set its title, content and confirm label, and show it
 * at once. The login variant's confirm callback starts LoginActivity from the given context, and
 * the caller's callback handles cancel. The other variants pass the caller's callbacks through,
 * and a null callback means that button only dismisses.
 */
package com.dravitro.louxia.dialog;

import android.content.Context;
import android.content.Intent;

import com.dravitro.louxia.activity.LoginActivity;

public class CommonDialog {

    public static void showLoginDialog(final Context context,DialogCallBack cancelBtn) {
        CustomDialog dialog = new CustomDialog(context, cancelBtn, new DialogCallBack() {

            @Override
            public void onSure() {
                Intent intent = new Intent( context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.setDialogTitle("登录");
        dialog.setDialogContent("请先登录");
        dialog.setSureName("登录");
        dialog.show();
    }

    public static void showCommonDialog(Context context,DialogCallBack sureBtn, String title, String content, String sureName) {
        CustomDialog dialog = new CustomDialog(context, null, sureBtn);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(content);
        dialog.setSureName(sureName);
        dialog.show();
    }

    public static void showCommonDialog(Context context,DialogCallBack cancelBtn, DialogCallBack sureBtn, String title, String content, String sureName) {
        CustomDialog dialog = new CustomDialog(context, cancelBtn, sureBtn);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(content);
        dialog.setSureName(sureName);
        dialog.show();
    }
    public static void showRadioCommonDialog(Context context, String title, String content) {
        // With both callbacks null, each button only dismisses. setSureName is not called, so the
        // confirm button keeps the layout's own label, and setRadioButton leaves it as the only
        // button.
        CustomDialog dialog = new CustomDialog(context, null, null);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(content);
        dialog.setRadioButton();
        dialog.show();
    }
}
