/*
 * Builds the notice address from a base URL and JSON parameters and loads it in an embedded
 * WebView while the dialog is still hidden. When loading finishes, the WebViewClient decides
 * whether the dialog appears or goes away, so a load error never reaches the screen.
 */
package com.dravitro.louxia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitro.louxia.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notice page in a dialog. The caller shows and hides it at once; the dialog shows itself when
 * its WebView has loaded the page without error, and dismisses itself when the page fails. Each
 * object of noticeList gives query parameters (name: value) added to noticeUrl. The close button
 * dismisses.
 */
public class NoticeDialog extends Dialog {

    /**
     * Set by onReceivedError and read by onPageFinished. It is never reset, so after one error
     * every later finish dismisses the dialog instead of showing it.
     */
    private boolean loadFailed;

    public NoticeDialog(Context context, String noticeUrl, JSONArray noticeList) {
        super(context, R.style.dialog);
        setContentView(R.layout.notice_dialog_layout);
        // Touches outside do not close the dialog, so the close button is the on-screen way out.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.close_notice_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WebView webView = (WebView) findViewById(R.id.notice_webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadFailed) {
                    show();
                } else {
                    dismiss();
                }
            }
        });
        webView.loadUrl(buildUrl(noticeUrl, noticeList));
    }

    /**
     * Example: noticeUrl "notice" with noticeList [{"id":"7"},{"t":"x"}] gives "notice?id=7&t=x".
     * Entries that are not objects are skipped, and a key repeated in two objects is appended
     * twice.
     */
    private static String buildUrl(String noticeUrl, JSONArray noticeList) {
        Uri.Builder builder = Uri.parse(noticeUrl).buildUpon();
        for (int i = 0; i < noticeList.length(); i++) {
            JSONObject param = noticeList.optJSONObject(i);
            if (param == null) {
                continue;
            }
            for (Iterator<String> keys = param.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, param.optString(key));
            }
        }
        return builder.build().toString();
    }
}
