/*
 * Shows the pickup code passed in the launching Intent under "takeGoodsCode", and on a worker
 * thread writes a 150x150 QR code image for it to a file, then loads that file into mQrcode on the
 * UI thread. executeView builds the whole screen; the other two overrides are empty. The return
 * icon and the back key both start HomeActivity.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFinishActivity extends com.dravitro.louxia.BaseActivity {

	@InjectView(id = R.id.order_take_goods_code)
	private TextView mTakeGoodsCode;
	
	@InjectView(id = R.id.order_qrcode)
	private ImageView mQrcode;
	
	@InjectView(click = "executeClickListener", id = R.id.common_return_icon)
	private LinearLayout returnIcon;
	
	@Override
	public void executeView() {
		setContentView(R.layout.activity_order_result);
		// Runs after setContentView so the ids in the @InjectView fields can be found in the
		// inflated layout before any of those fields are used below.
		InjectUtil.inject(this);
		
		setTabTitle("下单完成");
		
		returnIcon.setVisibility(View.VISIBLE);
		
		mTakeGoodsCode.setText(getIntent().getStringExtra("takeGoodsCode"));
		
		// The image goes to the app cache directory unless external storage is mounted, in which
		// case it goes to louxia/photos there. The file name is fixed in both cases, so each run
		// overwrites the previous image.
		String state = Environment.getExternalStorageState();
		File file = new File(getCacheDir(), "test.jpg");
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File photoDir = new File(Environment.getExternalStorageDirectory() + "/louxia/photos");
			if (!photoDir.exists()) {
				photoDir.mkdirs();
			}
			file = new File(photoDir, "test.jpg");
		} 
		// Final so that the worker thread and the UI-thread runnable read the same path.
		final String filePath = file.getAbsolutePath();
		Thread thread = new Thread (new Runnable() {
			
			@Override
			public void run() {
				
				// If put throws, the exception is only logged and the QR code is still generated
				// from whatever the object holds.
				JSONObject object = new JSONObject();
				try {
					object.put("takegoodscode", getIntent().getStringExtra("takeGoodsCode"));
					object.put("url", "http://www.baidu.com");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				boolean success = CommonUtil.generateQrCode(object, 150, 150,
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), filePath);
				// The file is decoded only when generation succeeded. The bitmap is set through
				// runOnUiThread because views may only be changed on the main thread.
				if (success) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mQrcode.setImageBitmap(BitmapFactory.decodeFile(filePath));
						}
					});
				}
			}
		});
		
		thread.start();
		
	}

	@Override
	public void executeOtherListener() {
		
	}

	@Override
	public void executeHttpRequest(int flag) {
		
	}

	@Override
	public void executeClickListener(View v) {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}
	
	/**
     * 返回键监听事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed and opens HomeActivity without finishing this screen. Every other key
        // returns false, and super.onKeyDown is never called.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
        	flag = true;
        }
        return flag;
    }

}
