/*
 * Shows a bottom popup offering the camera, an image picker or cancel, and starts the chosen
 * request on the host Activity with startActivityForResult. Results come back in that Activity's
 * onActivityResult under the public request codes. For the camera, the target file is left in the
 * static imageUri and imagePath so the result handler can find it. Any tap dismisses the popup
 * after the action is started.
 */
package com.dravitro.louxia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravitro.louxia.R;

import java.io.File;

@SuppressLint("ViewConstructor")
public class PhotoPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private ImageView camera;
    private ImageView photoAlbum;
    private ImageView cancel;
    /**
     * Cast from the constructor's Context, so the popup must be created with an Activity or the
     * cast throws.
     */
    private Activity context;

    /**
     * Static, so they outlive this popup; each camera launch overwrites them with the newest
     * target file.
     */
    public static Uri imageUri;
    public static String imagePath;
    /**
     * Request codes for startActivityForResult. The picker uses SELECT_PIC_KITKAT on API 19 and
     * above and SELECT_PIC below, so the handler can tell the two apart.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int SELECT_PIC_KITKAT = 2;
    public static final int SELECT_PIC = 3;
    public static final int CROP_PIC = 4;

    public PhotoPopupWindow(Context context, View parent) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_photo_view, null),
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.context = (Activity) context;
        // Views and click listeners are bound here, before the popup is shown.
        initViews();
        initEvents();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void init() {
    }

    @Override
    public void initViews() {
        camera = (ImageView) findViewById(R.id.photo_camera);
        photoAlbum = (ImageView) findViewById(R.id.photo_album);
        cancel = (ImageView) findViewById(R.id.photo_cancel);
    }

    @Override
    public void initEvents() {
        camera.setOnClickListener(this);
        photoAlbum.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_camera:
                takePhoto();
                break;
            case R.id.photo_album:
                selectFromAlbum();
                break;
            case R.id.photo_cancel:
                break;
            default:
                break;
        }
        // Runs for every button, so the popup closes once the camera or picker has been started.
        dismiss();
    }

    /**
     * Without mounted external storage no target file can be prepared, so only a toast appears and
     * no activity starts.
     */
    private void takePhoto() {
        // 判断sd卡是否存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 创建存储的文件地址
            File tempDir = new File(
                    Environment.getExternalStorageDirectory() + "/louxia/photos");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            Intent openCameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // 创建临时文件来存储图片，命名为系统当前时间
            File file = new File(tempDir, String.valueOf(System
                    .currentTimeMillis()) + ".jpg");
            // Recorded before launch so the result handler knows where the full image was written.
            imagePath = file.getPath();
            imageUri = Uri.fromFile(file);
            // 指定存储路径,如果没有指定，data中只传回缩略图
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // 设置照片质量
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            context.startActivityForResult(openCameraIntent, TAKE_PICTURE);

            // 拍照完成后过程见activity的回调方法
        } else {
            Toast.makeText(context, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

    private void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only JPEG files are requested from the picker.
        intent.setType("image/jpeg");
        if (Build.VERSION.SDK_INT >= 19) {
            // android 4.4以上
            context.startActivityForResult(intent, SELECT_PIC_KITKAT);
        } else {
            // android 4.4以下
            context.startActivityForResult(intent, SELECT_PIC);
        }
    }

}
