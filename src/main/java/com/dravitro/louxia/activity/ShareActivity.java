/*
 * Invite-sharing screen: it registers a WeChat API handle, asks the server for the user's invite
 * code, shows it, and lets a long press copy the code to the clipboard. Tapping the share icon
 * dims the window and opens a SharePopupWindow. Sending is triggered by the bus events
 * event_share_friends_circle and event_share_weixin_friends, which build a webpage message and
 * send it through wxApi. The message reads the invite code from advidView at send time, so it
 * carries whatever text the view holds at that moment. The @OnEvent handlers are bound only
 * between onResume and onPause.
 */
package com.dravitro.louxia.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.popupwindow.SharePopupWindow;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements IWXAPIEventHandler{
	
	@InjectView(id = R.id.main_header_title)  
    private TextView headTitleView;
	
	@InjectView(id = R.id.share_advid_text)  
    private TextView advidView;
	
	@InjectView(click = "executeClickListener", id = R.id.common_return_icon)
	private LinearLayout headLeftView;

	@InjectView(click = "executeClickListener", id = R.id.common_header_right_icon)
	private FrameLayout headRightView;
	
	@InjectView(click = "executeClickListener", id = R.id.share_button_icon)
	private ImageView shareButton;
	
	@InjectView(click = "executeClickListener", id = R.id.look_my_invite_record)
	private TextView myInviteRecord;
	
	/**
	 * Created on the first tap of the share icon and reused afterwards, so its dismiss listener is
	 * attached only once.
	 */
	private SharePopupWindow sharePopupWindow;
	
	/**
	 * Created and registered with GlobalData.WX_APP_ID in executeView; isInstallWX and wechatShare
	 * both call through it.
	 */
	private IWXAPI wxApi;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_share);
		// Runs after setContentView so the @InjectView fields can be bound to views from
		// activity_share; headTitleView is used on the next line.
		InjectUtil.inject(this);
		headTitleView.setText("分享好友");
		
		wxApi = WXAPIFactory.createWXAPI(this, GlobalData.WX_APP_ID);
		wxApi.registerApp(GlobalData.WX_APP_ID);
		// Action 1 is the only case executeHttpRequest handles here; it fills advidView
		// asynchronously.
		executeHttpRequest(1);
		
		advidView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@SuppressLint("NewApi") 
			@Override
			public boolean onLongClick(View v) {
				// Copies only when the shown text has no asterisk, so a value containing '*' is
				// never put on the clipboard.
				if (!advidView.getText().toString().contains("*")) {
					//获取剪贴板管理服务
					ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					//用ClipData.newPlainText() 方法把指定文本保存起来
					c.setPrimaryClip(ClipData.newPlainText("sinaweibo",advidView.getText().toString().trim()));
					ToastUtil.showToast(App.getContext(), "激活码已复制到您的剪贴板");
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}

	@Override
	public void executeClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_return_icon:
			finish();
			break;
			
		case R.id.common_header_right_icon:
			// 规则
			Intent intent = new Intent(this, UseRuleActivity.class);
			intent.putExtra("H5Url", RequestUrl.SHARERULE);
			startActivity(intent);
			break;
			
		case R.id.look_my_invite_record:
			// 我的记录
			Intent recordIntent = new Intent(this, ShareRecordActivity.class);
			startActivity(recordIntent);
			break;

		case R.id.share_button_icon:
			// The window is dimmed on every tap; the popup's dismiss listener puts the alpha back
			// to 1.
			CommonUtil.backgroundAlpha(this, 0.5f);
			
			// The first tap only creates the popup and attaches the listener; showAtLocation at
			// the bottom is called on later taps.
			if (null == sharePopupWindow) {
				sharePopupWindow = new SharePopupWindow(this, shareButton);
				sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						CommonUtil.backgroundAlpha(ShareActivity.this, 1f);
					}
				});
			} else {
				sharePopupWindow.showAtLocation(shareButton, Gravity.BOTTOM, 0, 0);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void executeOtherListener() {

	}

	@Override
	public void executeHttpRequest(int actionId) {
		switch (actionId) {
		case 1:
			// 获取邀请码
			RequestUrl request = new RequestUrl().url(RequestUrl.SERVERURL, "querypromoid")
					.add("sessionid", GlobalData.getSessionId())
					.add("loginname", GlobalData.getLoginName());

			HttpUtil.getRequest(this, request, new JSONCallback(this) {
				@Override
				public void onRequestSuccess(JSONObject jsonObj) throws JSONException {
					Log.e("louxia", jsonObj.toString());
					
					// getString throws JSONException when "advid" is missing; an empty code leaves
					// the view's current text in place.
					String advid = jsonObj.getString("advid");
					if (!CommonUtil.isEmpty(advid)) {
						advidView.setText(advid);
					}
				}

				@Override
				public void onRequestFail(String errorMsg, String url) {
					
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
	}
	
	/**
	 * 朋友圈
	 */
	@OnEvent(name="event_share_friends_circle", onBefore = true, ui = true)
	public void onShareFriendsCircleEvent(String params) {
		Log.e("louxia", "eventBus 接收到事件:" + params);
		
		isInstallWX();
		// Flag 1 makes wechatShare pick WXSceneTimeline.
		wechatShare(1);
	}
	
	/**
	 * 微信好友
	 */
	@OnEvent(name="event_share_weixin_friends", onBefore = true, ui = true)
	public void onShareWeiXinFriendsEvent(String params) {
		Log.e("louxia", "eventBus 接收到事件:" + params);
		
		isInstallWX();
		// Flag 0 makes wechatShare pick WXSceneSession.
		wechatShare(0);
	}
	
	/**
     * 判断是否安装微信
     */
    private void isInstallWX() {
		// Both checks must pass; otherwise this method only shows a toast and returns.
		if (!(wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI())) {
			ToastUtil.showToast(App.getContext(), "检测到您尚未安装微信，无法分享！");
		}
	}
	
	/**
	 * @param flag(0:分享到微信好友，1：分享到微信朋友圈)
	 */
	private void wechatShare(int flag)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dravitro.louxia";
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "与你分享我的楼下生活";
		// The trimmed invite code is spliced between the two fixed phrases.
		msg.description = "使用邀请码" + advidView.getText().toString().trim() + "。加入楼下生活，在家逛便利店，有券送。";
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The launcher icon is scaled to 100 by 100 with filtering; the full-size source is
		// recycled at once because only the scaled copy is used.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		bmp.recycle();
		// bmpToByteArray recycles thumbBmp after encoding it, so the bitmap must not be used after
		// this call.
		msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
	
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds, as a string, serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only 0 selects a chat session; any other value, not just 1, selects the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	
	/**
	 * Event handlers are registered while the activity is resumed; events fired while it was
	 * paused are delivered when it resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 注册EventBus注册事件绑定。
		EventInjectUtil.inject(this);
	}

	@Override
	protected void onPause() {
		// Unbinding here stops the @OnEvent methods from running while another screen is in front.
		super.onPause();
		// 取消EventBus注册事件绑定。
		EventInjectUtil.unInject(this);
	}

	/**
	 * Encodes the bitmap as PNG, which is lossless, so the quality value 100 has no effect. When
	 * needRecycle is true the bitmap is recycled after compress has already copied its pixels into
	 * the stream. The byte array is taken before close, and closing a ByteArrayOutputStream has no
	 * effect, so the catch branch only logs.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) 
    {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	    if ( needRecycle ) 
	    {
	        bmp.recycle();
	    }
	    
	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    return result;
	}
}
