/*
 * Main screen with three ViewPager pages (home, orders, mine) and footer tab icons that are
 * injected and bound to executeClickListener. The static currIndex records the selected page, and
 * footTabSwitch sets each icon's selected or normal image from it. When the user is logged in,
 * creation queries "querynoticeurl" and builds a NoticeDialog from the reply. Login and logout
 * event handlers refresh the fragments, and they are registered only while the activity is
 * resumed. The back key exits only on a second press within two seconds.
 */
package com.dravitro.louxia.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.TabPagerAdapter;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.dialog.DialogCallBack;
import com.dravitro.louxia.dialog.NoticeDialog;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.fragment.HomeFragment;
import com.dravitro.louxia.fragment.MineFragment;
import com.dravitro.louxia.fragment.OrderNewFragment;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends com.dravitro.louxia.BaseActivity implements ViewPager.OnPageChangeListener {
    @InjectView(id = R.id.main_hostpage_button, click = "executeClickListener")
    // 首页
    private ImageView tab1;

    @InjectView(id = R.id.main_cart_button, click = "executeClickListener")
    // 订单
    private ImageView tab2;

    @InjectView(id = R.id.main_mine_button, click = "executeClickListener")
    // 我的
    private ImageView tab3;

    public Fragment homeFragment;    // 首页
    public Fragment orderFragment;    // 订单
    public Fragment mineFragment;    // 我的
    private List<Fragment> fragments;
    /**
     * The pager is static so setCurrentIndex can be called from other screens; it is null until
     * executeView runs.
     */
    private static ViewPager mPager;

    /**
     * This is static, so a newly created instance opens on the last selected page.
     */
    public static int currIndex = 0;// 记录当前所在tab

    private long exitTime = 0;// 退出的时间

    @Inject
    private EventBus bus;

    @Override
    public void executeView() {
        setContentView(R.layout.activity_main);
        InjectUtil.inject(this);
        // 创建fragment,将Fragment添加到ViewPager
        fragments = new ArrayList<>();
        if (homeFragment == null)
            homeFragment = new HomeFragment();
        if (orderFragment == null)
            orderFragment = new OrderNewFragment();
        if (mineFragment == null)
            mineFragment = new MineFragment();
        // The add order fixes page indices 0, 1 and 2, which the click handler, footTabSwitch and
        // the fragment casts in the event handlers rely on.
        fragments.add(homeFragment);
        fragments.add(orderFragment);
        fragments.add(mineFragment);
        // 配置ViewPager
        mPager = (ViewPager) findViewById(R.id.main_content_viewpager);
        TabPagerAdapter mAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(currIndex);
        mPager.setOnPageChangeListener(this);
        // A limit of 2 keeps both other pages alive, so all three fragments stay created while
        // switching.
        mPager.setOffscreenPageLimit(2);
        // 切换tab图标
        footTabSwitch();
        if (GlobalData.isLoginFlag()) {
            RequestUrl url = new RequestUrl().url(RequestUrl.SERVERURL, "querynoticeurl")
                    .add("sessionid", GlobalData.getSessionId())
                    .add("loginname", GlobalData.getLoginName());
            HttpUtil.getRequest(url, new JSONCallback() {
                @Override
                public void onRequestSuccess(JSONObject jsonObj) throws JSONException {
                    // The notice URL is decoded first, and the dialog is built only when it is
                    // non-empty; it is shown and then hidden right away.
                    String noticeUrl = CommonUtil.utfDecode(jsonObj.getString("noticeurl"));
                    JSONArray params = jsonObj.getJSONArray("noticelist");
                    if (!CommonUtil.isEmpty(noticeUrl)) {
                        NoticeDialog notice = new NoticeDialog(HomeActivity.this, noticeUrl, params);
                        notice.show();
                        notice.hide();
                    }
                }

                @Override
                public void onRequestFail(String errorMsg, String url) {
                }
            });
        }

    }

    @Override
    public void executeClickListener(View v) {
        switch (v.getId()) {
            case R.id.main_hostpage_button:// 切换首页
                currIndex = 0;
                mPager.setCurrentItem(0);
                break;
            case R.id.main_cart_button:// 切换订单
                currIndex = 1;
                mPager.setCurrentItem(1);
                break;
            case R.id.main_mine_button:// 切换我的
                currIndex = 2;
                mPager.setCurrentItem(2);
                break;
            default:
                break;
        }
        // The icons are refreshed here as well as in onPageSelected, because onPageSelected is
        // only called when the page actually changes.
        footTabSwitch();
    }

    @Override
    public void executeOtherListener() {
        mPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the gesture so the pager receives swipes;
                // returning false leaves the pager's own handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void executeHttpRequest(int actionId) {

    }

    @OnEvent(name = "event_login", onBefore = true, ui = true)
    public void onLoginEvent(String eventName) {
        // The cast assumes mineFragment is the MineFragment created in executeView.
        Log.e("louxia", "eventBus 接收到事件:" + eventName);
        ((MineFragment) mineFragment).refreshAccount();
    }

    @OnEvent(name = "event_exit_login", onBefore = true, ui = true)
    public void exitLogin(String params) {
        Log.e("louxia", params);
        ((OrderNewFragment) orderFragment).refreshData();
        ((MineFragment) mineFragment).refreshAccount();

    }

    public static void setCurrentIndex(int index) {
        // setCurrentItem calls onPageSelected when the page changes, which updates currIndex and
        // the icons.
        mPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        currIndex = index;
        footTabSwitch();
        switch (index) {
            // Opening the orders page while logged out shows the login dialog, and its onSure
            // callback switches back to the home page.
            case 1: // 切换到订单  判断是否处于登录状态
                if (!GlobalData.isLoginFlag()) {
                    CommonDialog.showLoginDialog(this, new DialogCallBack() {

                        @Override
                        public void onSure() {
                            setCurrentIndex(0);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 底部tab切换
     */
    private void footTabSwitch() {

        if (currIndex == 0) {
            tab1.setImageResource(R.drawable.hp_hostpage_2);
        } else {
            tab1.setImageResource(R.drawable.hp_hostpage_1);
        }
        if (currIndex == 1) {
            tab2.setImageResource(R.drawable.hp_order_2);
        } else {
            tab2.setImageResource(R.drawable.hp_order_1);
        }
        if (currIndex == 2) {
            tab3.setImageResource(R.drawable.hp_mine_2);
        } else {
            tab3.setImageResource(R.drawable.hp_mine_1);
        }
    }

    /**
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to exit instead of being passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 双击退出程序
     */
    public void exit() {
        // Example: the first press happens at time t, and because exitTime starts at 0 it always
        // shows the toast and sets exitTime to t. A press at t + 1500 then finishes and exits the
        // process, while a press at t + 2500 shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showToast(getApplicationContext(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event handlers are registered while resumed; login and logout events sent while paused
        // are delivered here when it resumes.
        EventInjectUtil.inject(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so handlers are not
        // registered twice across pause and resume.
        EventInjectUtil.unInject(this);
    }
}
