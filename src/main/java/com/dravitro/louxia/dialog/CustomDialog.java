/*
 * A Dialog built from custom_dialog_layout with the dialog style, with a title, content, a confirm
 * button and a cancel button. The constructor inflates the layout and binds the views, so the
 * setters work only after it returns. Each button runs its callback's onSure when that callback is
 * not null, then dismisses the dialog. Touches outside the dialog do not close it.
 */
package com.dravitro.louxia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.louxia.R;

public class CustomDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private Button sureBt;
    private Button cancelBt;

    public CustomDialog(Context context, final DialogCallBack cancelCallBack, final DialogCallBack sureCallBack) {
        super(context, R.style.dialog);
        setContentView(R.layout.custom_dialog_layout);
        setCanceledOnTouchOutside(false);

        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.dialog_content);
        cancelBt = (Button) findViewById(R.id.dialog_cancel_btn);
        sureBt = (Button) findViewById(R.id.dialog_sure_btn);

        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel also calls onSure, because the callback interface has only that one
                // method.
                if (cancelCallBack != null) {
                    cancelCallBack.onSure();
                }
                dismiss();
            }
        });

        sureBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sureCallBack != null) {
                    sureCallBack.onSure();
                }
                dismiss();
            }
        });
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setDialogContent(String content) {
        contentView.setText(content);
    }

    public void setSureName(String name) {
        sureBt.setText(name);
    }

    public void setRadioButton() {
        // GONE rather than INVISIBLE, so the hidden cancel button takes no layout space.
        cancelBt.setVisibility(View.GONE);
    }
}
