/*
 * Drives the "mine" tab: it shows the signed-in account's masked phone number, avatar and
 * nickname, or a quick-login prompt when nobody is signed in, and routes each row tap to its
 * screen. refreshAccount is the single place that rebuilds this header from GlobalData and stored
 * preferences. It runs once the views are injected and again on login and avatar-upload events.
 * Event handlers are registered only between onResume and onPause. Most row taps first check the
 * login flag and show a login dialog instead of navigating.
 */
package com.dravitro.louxia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.AboutActivity;
import com.dravitro.louxia.activity.AccountManagerActivity;
import com.dravitro.louxia.activity.CouponActivity;
import com.dravitro.louxia.activity.GoodsAddressActivity;
import com.dravitro.louxia.activity.HomeActivity;
import com.dravitro.louxia.activity.LoginActivity;
import com.dravitro.louxia.activity.MessageManageActivity;
import com.dravitro.louxia.activity.OptionActivity;
import com.dravitro.louxia.activity.OrderManagerActivity;
import com.dravitro.louxia.activity.ShareActivity;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.http.UrlAssemble;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.PreferencesUtils;
import com.dravitro.louxia.view.CircleImageView;

/**
 * Views are bound from the fragment_mine layout by InjectUtil, so none of these fields can be used
 * before onActivityCreated has run the injection.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    @InjectView(id = R.id.main_header_title)
    private TextView title;
    // 头像
    @InjectView(id = R.id.mine_user_portrait_layout)
    private FrameLayout portraitLayout;
    @InjectView(id = R.id.mine_user_portrait)
    private CircleImageView portrait;
    // 账号
    @InjectView(id = R.id.mine_phone)
    private TextView account;
    // 账户管理
    @InjectView(id = R.id.mine_account_manage)
    private ImageView accountManager;
    // 订单管理
    @InjectView(id = R.id.mine_order_layout)
    private RelativeLayout orderManage;
    // 意见反馈
    @InjectView(id = R.id.mine_option_layout)
    private RelativeLayout optionFeedBack;
    // 关于娄霞
    @InjectView(id = R.id.mine_about_layout)
    private RelativeLayout about;
    // 优惠券管理
    @InjectView(click = "onClick", id = R.id.mine_coupon_layout)
    private RelativeLayout couponLayout;

    // 我的消息
    @InjectView(click = "onClick", id = R.id.mine_message_layout)
    private RelativeLayout mMessageLayout;
    // 收货地址
    @InjectView(id = R.id.mine_shopping_address_layout)
    private RelativeLayout goodsAddress;
    // 未设置昵称
    @InjectView(id = R.id.mine_is_set_nicename)
    private TextView notSetNickName;
    /**
     * The comment below the annotation labels this field; the annotation still applies to the
     * field as usual.
     */
    @InjectView(click = "onClick", id = R.id.mine_share_layout)
    // 分享给朋友
    private RelativeLayout shareLayout;

    /**
     * Lets a logged-out user be sent to the login screen automatically once; it is cleared only
     * after a refresh that finds a logged-in user.
     */
    private boolean firstCome = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection has to come first: every view field below is null until it fills them.
        InjectUtil.inject(this);

        Log.e("louxia", "进入我的fragment");

        // 设置title
        title.setText("我的");

        // Only these six views get the listener here; the coupon, message and share rows are
        // annotated with click = "onClick" and are not registered in this method.
        optionFeedBack.setOnClickListener(this);
        about.setOnClickListener(this);
        goodsAddress.setOnClickListener(this);
        orderManage.setOnClickListener(this);
        accountManager.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);

        refreshAccount();
    }

    /**
     * Rebuilds the header for the current login state, so it can be called any number of times.
     */
    public void refreshAccount() {
        if (GlobalData.isLoginFlag()) {
            // The masking below keeps the first three and everything from index 8 on, replacing
            // indices 3–7 with five stars. For example, "13812345678" becomes "138*****678". The
            // stored name must be at least 8 characters long for the second substring call.
            String loginName = PreferencesUtils.getString(getActivity(), "loginname");
            accountManager.setVisibility(View.VISIBLE);
            // 设置手机号
            account.setText(loginName.substring(0, 3) + "*****" + loginName.substring(8));
            // 加载头像
            String photoFile = PreferencesUtils.getString(App.getContext(), "photo_file _" + GlobalData.getLoginName());
            // Avatar sources are tried in order: a local file path saved for this user, then a
            // per-user remote picture name, then the generic "headpic" name, and finally the
            // bundled default image.
            if (!CommonUtil.isEmpty(photoFile)) {
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile);
                portrait.setImageBitmap(bitmap);
            } else {
                String headPic = PreferencesUtils.getString(
                        getActivity(), "user_photo_" + GlobalData.getLoginName());
                if (CommonUtil.isEmpty(headPic)) {
                    headPic = PreferencesUtils.getString(getActivity(), "headpic");
                }
                if (!CommonUtil.isEmpty(headPic)) {
                    // A remote picture name is only a file name; it is prefixed with the
                    // head-image base URL before loading.
                    ImageLoaderHelper.displayImage(getActivity(), UrlAssemble.HEADURL
                            + headPic, portrait);
                } else {
                    portrait.setImageResource(R.drawable.mine_default_portrait);
                }
            }
            // 设置昵称
            notSetNickName.setVisibility(View.VISIBLE);
            // An empty or null nickname falls back to the placeholder text, but the label is shown
            // either way while logged in.
            String nickName = GlobalData.getNickname();
            if (nickName != null && !nickName.equals("")) {
                notSetNickName.setText(nickName);
            } else {
                notSetNickName.setText("未设置昵称");
            }

            // A successful logged-in refresh stops later logged-out refreshes from opening the
            // login screen automatically.
            firstCome = false;
        } else {
            notSetNickName.setVisibility(View.GONE);
            accountManager.setVisibility(View.GONE);
            portrait.setImageResource(R.drawable.mine_default_portrait);
            account.setText("点击快速登录");
            // The auto-redirect fires only while firstCome is still true and the home screen's
            // current tab index is 2. Otherwise the header is just left in its logged-out state.
            if (firstCome && HomeActivity.currIndex == 2) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                notSetNickName.setVisibility(View.GONE);
                accountManager.setVisibility(View.GONE);
                account.setText("点击快速登录");
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every branch builds its own intent and starts it immediately, so this variable carries
        // nothing between cases.
        Intent intent = null;
        switch (v.getId()) {
            // The avatar and the account-manage icon share one branch. A logged-out tap opens the
            // login screen directly rather than the login dialog used by the other rows.
            case R.id.mine_user_portrait_layout:
            case R.id.mine_account_manage: {// 头像|账号管理
                if (!GlobalData.isLoginFlag()) {// 如果未登录,跳登录界面
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), AccountManagerActivity.class);
                    startActivity(intent);
                }

                break;
            }
            case R.id.mine_order_layout: {// 订单管理
                if (GlobalData.isLoginFlag()) {
                    intent = new Intent(getActivity(), OrderManagerActivity.class);
                    startActivity(intent);
                } else {
                    CommonDialog.showLoginDialog(getActivity(), null);
                }
                break;
            }
            case R.id.mine_shopping_address_layout: {// 收货地址
                if (GlobalData.isLoginFlag()) {
                    intent = new Intent(getActivity(), GoodsAddressActivity.class);
                    startActivity(intent);
                } else {
                    CommonDialog.showLoginDialog(getActivity(), null);
                }
                break;
            }
            case R.id.mine_message_layout: {// 消息管理
                if (GlobalData.isLoginFlag()) {
                    intent = new Intent(getActivity(), MessageManageActivity.class);
                    startActivity(intent);
                } else {
                    CommonDialog.showLoginDialog(getActivity(), null);
                }
                break;
            }
            case R.id.mine_coupon_layout: {// 优惠券管理
                if (GlobalData.isLoginFlag()) {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    startActivity(intent);
                } else {
                    CommonDialog.showLoginDialog(getActivity(), null);
                }
                break;
            }
            case R.id.mine_share_layout: {
                if (GlobalData.isLoginFlag()) {
                    intent = new Intent(getActivity(), ShareActivity.class);
                    startActivity(intent);
                } else {
                    CommonDialog.showLoginDialog(getActivity(), null);
                }
                break;
            }
            case R.id.mine_option_layout: {// 意见反馈
                if (GlobalData.isLoginFlag()) {
                    intent = new Intent(getActivity(), OptionActivity.class);
                    startActivity(intent);
                } else {
                    CommonDialog.showLoginDialog(getActivity(), null);
                }
                break;
            }
            // About is the one destination reachable without logging in.
            case R.id.mine_about_layout: {// 关于娄霞
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            }
            // Any other view id, including the title, is ignored.
            default:
                break;
        }
    }

    /**
     * 上传完头像成功后的回调
     */
    @OnEvent(name = "event_upload_finish", onBefore = true, ui = true)
    public void onUploadFinishEvent(String result) {
        // The result string is not used; the avatar is reloaded from preferences by a full
        // refresh.
        refreshAccount();
    }

    /**
     * 修改用户昵称
     */
    @OnEvent(name = "event_modify_nickname", onBefore = true, ui = true)
    public void onModifyNicknameSuccess(String result) {
        // Unlike refreshAccount, this writes the nickname as is, with no fallback to the
        // placeholder when it is empty.
        notSetNickName.setText(GlobalData.getNickname());
    }

    /**
     * Login is announced through the event bus, and a full refresh switches the header from its
     * logged-out to its logged-in state.
     */
    @OnEvent(name = "event_login", onBefore = true, ui = true)
    public void onLoginEvent(String eventName) {
        // The event name is logged only for tracing; the refresh does not depend on it.
        Log.e("louxia", "eventBus 接收到事件:" + eventName);
        refreshAccount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event handlers are registered between onResume and onPause. Login, upload and nickname
        // events posted while the fragment was paused are delivered here when it resumes.
        EventInjectUtil.inject(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here mirrors the registration in onResume, so handlers never touch views
        // while the fragment is paused.
        EventInjectUtil.unInject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
