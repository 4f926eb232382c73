/*
 * Shows a centred popup with a caption and a QR image built from a JSON object. The constructor
 * sets the caption and picks a fixed file, test.jpg, in a photos folder on external storage. A
 * background thread passes the JSON, a 150 by 150 size, the launcher icon and that path to
 * CommonUtil.generateQrCode. On success, the file is decoded and set on the image view through the
 * view's post, which runs on the UI thread.
 */
package com.dravitro.louxia.popupwindow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.util.CommonUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 二维码弹窗
 */
public class QrCodePopupWindow extends BasePopupWindow {

    private ImageView qrcodeView;
    private TextView mText;
    /**
     * Read by the background thread, so it is assigned before the thread starts.
     */
    private JSONObject jsonContent;

    public QrCodePopupWindow(Context context) {
        super(context);
    }

    public QrCodePopupWindow(final Context context, JSONObject jsonObj, View parent, String text) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_qrcode, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.jsonContent = jsonObj;

        // mText and qrcodeView are only assigned in initViews, so they must already be bound here.
        mText.setText(text);
        String filePath = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File tempDir = new File(Environment.getExternalStorageDirectory() + "/louxia/photos");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // The file name is the same on every call, so each popup overwrites the previous
            // image.
            File file = new File(tempDir, "test.jpg");
            filePath = file.getAbsolutePath();
        }
        final String finalPath = filePath;
        // 没有储存卡时无法生成二维码图片
        if (finalPath != null) {
            new Thread(new Runnable() {   //开启线程

                @Override
                public void run() {
                    // Runs off the UI thread, so generating the file and decoding the icon do not
                    // delay showing the popup.
                    boolean success = CommonUtil.generateQrCode(jsonContent, 150, 150, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), finalPath);

                    if (success) {
                        qrcodeView.post(new Runnable() {  //用于更新主线程UI

                            @Override
                            public void run() {
                                qrcodeView.setImageBitmap(BitmapFactory.decodeFile(finalPath));
                            }
                        });

                    }
                }
            }).start();
        }
        // The popup is shown even when storage is missing or generation fails; then only the
        // caption appears.
        setFocusable(false);
        setOutsideTouchable(true);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void init() {
    }

    @Override
    public void initViews() {
        qrcodeView = (ImageView) findViewById(R.id.popup_window_qrcode_image);
        mText = (TextView) findViewById(R.id.popup_window_qrcode_text);
    }

    @Override
    public void initEvents() {
    }


}
