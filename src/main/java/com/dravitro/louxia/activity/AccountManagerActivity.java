/*
 * Runs the account screen: it shows the nickname or a placeholder, shows the avatar, and routes
 * clicks to avatar change, nickname edit, password change, logout and back. An avatar change goes
 * from the photo popup to the camera or gallery, then through onActivityResult to a 1:1 crop. The
 * crop result is fired on the bus as event_crop_photo and handled by handlePhotoAlbum. That method
 * writes the bitmap to external storage, uploads it, then saves the returned image name as the
 * user's headpic and stores the name and the local path in preferences for the next initView. Bus
 * handlers are registered in onResume and removed in onPause, and onDestroy cancels queued
 * requests tagged with this activity.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.popupwindow.PhotoPopupWindow;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.PhotoUtil;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.CircleImageView;
import com.dravitro.louxia.volley.RequestManager;
import com.dravitro.louxia.volley.RequestMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 */
public class AccountManagerActivity extends BaseActivity {

	@InjectView(id = R.id.main_header_title)
	private TextView title;
	/**
	 * The click attribute routes taps on this view to onClick(View) below, as it does for the
	 * other views that name it.
	 */
	@InjectView(id = R.id.mine_nickname_layout, click = "onClick")
	private RelativeLayout nicknameLayout;
	@InjectView(id = R.id.mine_modify_password_layout, click = "onClick")
	private RelativeLayout modifyPwd;

	@InjectView(id = R.id.mine_exit_layout, click = "onClick")
	private TextView exitAccount;
	/**
	 * Declared here as well, so this class reads its own injected view rather than the base class
	 * field of the same name.
	 */
	@InjectView(id = R.id.common_return_icon, click = "onClick")
	private LinearLayout returnIcon;

	@InjectView(id = R.id.accout_nickname_display)
	private TextView nickNameDisplay;

	@InjectView(id = R.id.mine_user_photo)
	private CircleImageView portrait;

	@InjectView(id = R.id.mine_user_portrait_layout, click = "onClick")
	private FrameLayout userPhoto;

	/**
	 * Built on the first avatar tap and reused afterwards.
	 */
	private PhotoPopupWindow photoWindow;
	/**
	 * Set by handlePhotoAlbum and read again inside its upload callbacks.
	 */
	private File file = null;
	private Bitmap photo;
	public static Uri imageUri;
	private String imageName;
	/**
	 * Only a gallery pick replaces this, so a camera photo keeps "jpg".
	 */
	private String imageSuffix = "jpg";// 图片后缀名

	@Inject
	EventBus bus;

	/**
	 * Restores full window opacity after the popup that was shown with the screen dimmed closes.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
		InjectUtil.inject(this);
		initView();
	}

	private void initView() {
		title.setText("账号管理");
		returnIcon.setVisibility(View.VISIBLE);
		if (CommonUtil.isEmpty(GlobalData.getNickname())) {
			nickNameDisplay.setText("取个个性昵称，只有好处");
			nickNameDisplay.setTextColor(Color.parseColor("#7B7B7B"));
		} else {
			nickNameDisplay.setText(GlobalData.getNickname());
			nickNameDisplay.setTextColor(Color.parseColor("#2D2D2D"));
		}
		// This key, including the space before the underscore, must match the one written after a
		// successful upload.
		String photoFile = PreferencesUtils.getString(App.getContext(),
				"photo_file" +" _"+ GlobalData.getLoginName());
		// A saved local file wins; otherwise the server image is loaded from HEADURL plus the
		// stored name; with neither, the layout's default image stays.
		if (!CommonUtil.isEmpty(photoFile)) {
			Bitmap bitmap = BitmapFactory.decodeFile(photoFile);
			portrait.setImageBitmap(bitmap);
		} else {
			String headPic = PreferencesUtils.getString(AccountManagerActivity.this,
					"user_photo_"+GlobalData.getLoginName());
			if (!CommonUtil.isEmpty(headPic)) {
				ImageLoaderHelper.displayImage(AccountManagerActivity.this,
						UrlAssemble.HEADURL + headPic, portrait);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 头像设置
		case R.id.mine_user_portrait_layout:
			backgroundAlpha(0.5f);
			// On the first tap the window is only built and given the dismiss listener here; later
			// taps show the same instance at the bottom.
			if (photoWindow == null) {
				photoWindow = new PhotoPopupWindow(AccountManagerActivity.this,
						userPhoto);
				photoWindow.setOnDismissListener(dismissListener);
			} else {
				photoWindow.showAtLocation(userPhoto, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.mine_nickname_layout:
			Intent intent = new Intent(this, NickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_modify_password_layout:
			Intent modifyIntent = new Intent(this, ModifyPwdActivity.class);
			startActivity(modifyIntent);
			break;
		// 退出账号
		case R.id.mine_exit_layout:
			// On success the stored session id is cleared and the login flag is set to false. The
			// exit event is fired, the login screen is opened and this screen finishes; a failure
			// leaves everything unchanged.
			RequestUrl url = new RequestUrl()
					.url(RequestUrl.SERVERURL, "logout")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", CommonUtil.utfEncode(GlobalData.getLoginName()));
			HttpUtil.getRequest(AccountManagerActivity.this, url,
					new JSONCallback(AccountManagerActivity.this) {

						@Override
						public void onRequestSuccess(JSONObject jsonObj)
								throws JSONException {
							PreferencesUtils.putString(
									getApplicationContext(),
									"sessionid", "");
							GlobalData.saveLoginFlag(false);
							bus.fireEvent("event_exit_login", "退出登录");
							Intent intent = new Intent(
									AccountManagerActivity.this,
									LoginActivity.class);
							startActivity(intent);
							AccountManagerActivity.this.finish();
						}

						@Override
						public void onRequestFail(String errorMsg, String url) {

						}
					});
			break;
		// 返回图标
		case R.id.common_return_icon:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Called with 0.5 while the photo popup is up and with 1 when it is dismissed.
	 */
	public void backgroundAlpha(float bgAlpha) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// 如果是调用相机拍照时
		case PhotoPopupWindow.TAKE_PICTURE:
			// The crop starts from the Uri the popup stored for the camera output.
			photoCrop(PhotoPopupWindow.imageUri);
			break;
		// 如果是直接从相册获取
		case PhotoPopupWindow.SELECT_PIC_KITKAT:
		case PhotoPopupWindow.SELECT_PIC:
			if (data != null) {
				photoCrop(data.getData());
				String path = PhotoUtil.getPath(this, data.getData());
				// The suffix is the text after the last dot, e.g. ".../b.png" gives "png". A path
				// with no dot gives lastIndexOf -1, so the whole path is kept, and
				// handlePhotoAlbum then falls back to jpg.
				imageSuffix = path.substring(path.lastIndexOf(".") + 1);
			}
			break;
		// 裁剪完成
		case PhotoPopupWindow.CROP_PIC:
			if (data != null) {
				// Because photoCrop sets return-data, the cropped bitmap arrives in the "data"
				// extra and is fired with the suffix in the order handlePhotoAlbum takes them.
				bus.fireEvent("event_crop_photo", data.getExtras().get("data"),
						imageSuffix);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void photoCrop(Uri uri) {
		// Asks for a square crop scaled to 100 by 100 pixels, returned as a bitmap in the result
		// extras rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PhotoPopupWindow.CROP_PIC);
	}

	/**
	 * Receives the bitmap and suffix fired as event_crop_photo from onActivityResult.
	 */
	@OnEvent(name = "event_crop_photo", onBefore = true, ui = true)
	public void handlePhotoAlbum(Object obj, String imageSuffix) {
		// Only jpg, jpeg and png (any case) map to a format. Any other suffix is saved and sent as
		// jpg.
		Bitmap.CompressFormat imageFormat = null;
		if (imageSuffix.equalsIgnoreCase("jpg")
				|| imageSuffix.equalsIgnoreCase("jpeg")) {
			imageFormat = Bitmap.CompressFormat.JPEG;
		} else if (imageSuffix.equalsIgnoreCase("png")) {
			imageFormat = Bitmap.CompressFormat.PNG;
		} else {
			imageFormat = Bitmap.CompressFormat.JPEG;
			imageSuffix = "jpg";
		}
		photo = (Bitmap) obj;
		// Without mounted external storage a toast is shown and nothing is saved or uploaded.
		// Otherwise each change overwrites louxia/photos/user_photo.<suffix> under the storage
		// root.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/louxia/photos");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir, "user_photo" + "." + imageSuffix);
		} else {
			ToastUtil.showToast(this, "没有储存卡");
			return;
		}
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			photo.compress(imageFormat, 100, fOut);
			portrait.setImageBitmap(photo);
			// The upload sends the image type "H", the login name, the file and the suffix with a
			// leading dot, e.g. ".png".
			RequestMap params = new RequestMap();
			params.put("imgtype", "H");
			params.put("username", GlobalData.getLoginName());
			params.put("getform", "POST");
			params.put("myfile", file);
			params.put("suffix", "." + imageSuffix);
			// onError below dismisses this loading indicator.
			LoadingUtil.show(this);
			HttpUtil.postRequest(UrlAssemble.UPLOADURL, params,
					new RequestManager.RequestListener() {

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							Log.e("louxia", response);

							// The second "|"-separated field of the reply is taken as the stored
							// image name, e.g. "a|b" gives "b".
							imageName = response.split("\\|")[1];
							// This second request saves the uploaded name as the user's headpic on
							// the server.
							RequestUrl saveUrl = new RequestUrl()
									.url(UrlAssemble.SERVERURL, "modifyuserinfo")
									.add("sessionid", GlobalData.getSessionId())
									.add("loginname", CommonUtil.utfEncode(GlobalData.getLoginName()))
									.add("headpic", imageName);
							Log.e("louxia", saveUrl.build());
							HttpUtil.getRequest(saveUrl, new JSONCallback(
									AccountManagerActivity.this) {

								@Override
								public void onRequestSuccess(JSONObject jsonObj)
										throws JSONException {
									ToastUtil
											.showToast(
													AccountManagerActivity.this,
													"上传图片成功");
									// Both the server name and the local path are stored so that
									// initView can show the avatar on a later visit, trying the
									// local file first.
									PreferencesUtils
											.putString(
													getApplicationContext(),
													"user_photo_"+ GlobalData.getLoginName(),
													imageName);
									PreferencesUtils.putString(
											getApplicationContext(),
											"photo_file" +" _"+ GlobalData.getLoginName(),
											file.getPath());
									try {
										// The same file is written again, this time with PNG data
										// of the same bitmap.
										FileOutputStream out = new FileOutputStream(
												file);
										if (photo.compress(Bitmap.CompressFormat.PNG, 100,
												out)) {
											out.flush();
											out.close();
										}
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// 使用上传的图片
									portrait.setImageBitmap(photo);
									// 通知用户修改头像成功
									bus.fireEvent("event_upload_finish", "上传成功");
								}

								@Override
								public void onRequestFail(String errorMsg,
										String url) {

								}
							});
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							LoadingUtil.dismiss();
							ToastUtil.showToast(AccountManagerActivity.this,
									"上传失败，请检查网络");
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@OnEvent(name = "event_modify_nickname", onBefore = true, ui = true)
	public void onModifyNicknameSuccess(String result) {
		// The label is refreshed from GlobalData, not from the event's string argument.
		nickNameDisplay.setText(GlobalData.getNickname());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bus handlers such as handlePhotoAlbum are active only between onResume and onPause.
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancels the requests queued with this activity as their tag.
		VolleyHelper.getQueue(getApplicationContext()).cancelAll(this);
		super.onDestroy();
	}

}
