/*
 * Static helpers for the back key, the soft keyboard and the IME search action. They share an
 * EventBus from the IoC container and an InputMethodManager taken from the application context.
 * Both are set once when the class loads. Several helpers cast the given Context to Activity, so
 * they need an Activity, not a plain Context.
 */
package com.dravitro.louxia.listener;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.http.VolleyHelper;
import com.dravitro.louxia.ioc.IocContainer;

/**
 * <p ClassName="KeyEventListener">
 * <b>Description</b>
 * 键盘监听类<br>
 * <p>
 */
public class KeyEventListener {

	/**
	 * Both fields are resolved once at class load, so App.getContext() must already be available
	 * the first time this class is used.
	 */
	private static  EventBus bus = IocContainer.getShare().get(EventBus.class);
	private static InputMethodManager inputMethodManager = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	/**
	 * 返回键监听
	 * @param context
	 * @param tag  放弃标记flag
	 */
	public static void onKeyDownListener(Context context, String tag){
		// Sends a synthetic back-key press straight to the Activity's onKeyDown. Only when the
		// Activity reports the key as handled are all Volley requests tagged with this context
		// cancelled.
		if(((Activity)context).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))){
			VolleyHelper.getQueue(context).cancelAll(context);
		}
	}
	
	/**
	 * 打开软键盘，edit必须是focused状态
	 * @param context
	 * @param v
	 */
	public static void openInputMethod(Context context, View v){
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED); 
	}
	
	/**
	 * 弹出软键盘并获取焦点，但是focusable和requestFocus两个属性不能少
	 * @param context
	 * @param v
	 */
	public static void ShowKeyboard(Context context, View v){
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED); 
		// Focus is set after the show request, and the view must be focusable for requestFocus to
		// take it.
		v.setFocusable(true);    
		v.requestFocus(); 
	}
	
	/**
	 * 关闭软键盘
	 * @param v
	 */
	public static void closeInputMethod(View v){
		// Uses the shared manager built from the application context instead of the passed view's
		// context.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 关闭软键盘
	 * @param context
	 */
	public static void closeInputMethod(Context context){
		// Needs a view in the Activity to hold focus; with none, getCurrentFocus returns null and
		// the call throws.
		inputMethodManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),
								 InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 取消焦点
	 * @param context
	 */
	public static void clearEditFocus(Context context){
		((Activity)context).getCurrentFocus().clearFocus();  
	}
	
	/**
	 * 绑定软键盘搜索键
	 * @param view
	 * @param events
	 */
	public static void setActionSearchEvent(EditText view, final String events){
		// Replaces any earlier editor-action listener on this EditText.
		view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Handles the IME search action and the unspecified action. Some keyboards report
				 // the latter for the Enter key.
				 if(actionId == EditorInfo.IME_ACTION_SEARCH||actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
				 {
					// The event is fired only when a KeyEvent is present. For the same action ids,
					// a callback with a null event is ignored.
					if (event != null)
					{
						bus.fireEvent(events, "用户点击了搜索键");
					}
				 }
				 // Returning false leaves the action to the default editor handling as well.
				 return false;
			}
		});
		
	}
}
