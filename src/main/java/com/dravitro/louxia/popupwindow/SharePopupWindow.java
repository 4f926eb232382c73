/*
 * Shows a full-width sheet with two share choices and a cancel button, and opens itself from its
 * constructor. The constructor inflates the layout, binds the three views to this listener, then
 * calls showAtLocation, so the views are wired before the window appears. A share choice fires its
 * event name and label on the shared EventBus and then dismisses; cancel only dismisses.
 */
package com.dravitro.louxia.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravitro.louxia.R;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.ioc.IocContainer;

@SuppressLint("ViewConstructor")
public class SharePopupWindow extends BasePopupWindow implements
        View.OnClickListener {
    private LinearLayout shareWeixinFriends;
    private LinearLayout shareFriendsCircle;
    private ImageView cancelView;

    /**
     * Resolved once from the IoC container when the class loads, and shared by every popup
     * instance.
     */
    private static EventBus bus = IocContainer.getShare().get(EventBus.class);

    public SharePopupWindow(Context context, View view) {
        super(
                LayoutInflater.from(context).inflate(
                        R.layout.popup_window_share_friends, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        initEvents();
        // The passed view serves only as the anchor for the window; Gravity.BOTTOM with offsets
        // 0,0 pins the popup to the bottom edge.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void initViews() {
        cancelView = (ImageView) findViewById(R.id.share_cancel);
        cancelView.setOnClickListener(this);
        shareWeixinFriends = (LinearLayout) findViewById(R.id.share_weixin_friends_layout);
        shareWeixinFriends.setOnClickListener(this);
        shareFriendsCircle = (LinearLayout) findViewById(R.id.share_friends_circle_layout);
        shareFriendsCircle.setOnClickListener(this);
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void init() {
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three bound in initViews fall to default and do nothing.
        switch (v.getId()) {
            case R.id.share_friends_circle_layout:
                bus.fireEvent("event_share_friends_circle","分享朋友圈");
                this.dismiss();
                break;
            case R.id.share_weixin_friends_layout:
                bus.fireEvent("event_share_weixin_friends","分享微信好友");
                this.dismiss();
                break;
            case R.id.share_cancel:
                this.dismiss();
                break;
            default:
                break;
        }

    }



}
