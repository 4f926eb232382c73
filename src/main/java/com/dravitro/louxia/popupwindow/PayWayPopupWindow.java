/*
 * Shows a bottom popup with three payment rows and a confirm button, and reports the chosen
 * payment code over the shared EventBus. Each row tap goes through choicePayWay, which stores the
 * code in selectPayWay and restyles the rows so only the chosen one shows the selected icon and
 * orange text. The constructor preselects code 1 before showing, so confirming without a tap sends
 * 1. Confirm fires "event_payway_choice" with the current code and then dismisses.
 */
package com.dravitro.louxia.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.ioc.IocContainer;
import com.dravitro.louxia.percent.PercentRelativeLayout;

/**
 * 选择支付方式窗口
 * 支付方式：1 货到付款，2 微信，3 支付宝
 */
public class PayWayPopupWindow extends BasePopupWindow implements
        View.OnClickListener {
    private TextView mcancel;
    private TextView msure;
    private PercentRelativeLayout mWeixinLayout;
    private ImageView mWeixinSelected;
    private TextView mWeiXinText;
    private PercentRelativeLayout mZhiFuBaoLayout;
    private ImageView mZhiFuBaoSelected;
    private TextView mZhiFuBaoText;
    private PercentRelativeLayout mCashLayout;
    private ImageView mCashSelected;
    private TextView mCashText;
    /**
     * Code last passed to choicePayWay; it starts at 0, but the constructor sets it to 1 before
     * the popup is shown.
     */
    private int selectPayWay = 0;

    /**
     * Shared bus taken from IocContainer when the class is first loaded, and used by every
     * instance.
     */
    private static EventBus bus = IocContainer.getShare().get(EventBus.class);

    public PayWayPopupWindow(Context context) {
        super(context);
    }

    /**
     * choicePayWay styles views that only initViews assigns, so those must already be bound when
     * it runs here.
     */
    public PayWayPopupWindow(Context context, View parent) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_pay,
                null), WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popwin_anim_style);
        setFocusable(true);
        setOutsideTouchable(true);
        choicePayWay(1);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void initViews() {
        mcancel = (TextView) findViewById(R.id.popup_window_cancel_btn);
        msure = (TextView) findViewById(R.id.popup_window_confirm_btn);
        mcancel.setOnClickListener(this);
        msure.setOnClickListener(this);

        mWeixinLayout = (PercentRelativeLayout) findViewById(R.id.weixin_pay_layout);
        mZhiFuBaoLayout = (PercentRelativeLayout) findViewById(R.id.zhifubao_pay_layout);
        mCashLayout = (PercentRelativeLayout) findViewById(R.id.cash_on_delivery_pay_layout);

        mWeixinLayout.setOnClickListener(this);
        mZhiFuBaoLayout.setOnClickListener(this);
        mCashLayout.setOnClickListener(this);

        mWeixinSelected = (ImageView) findViewById(R.id.weixin_pay_choice_icon);
        mZhiFuBaoSelected = (ImageView) findViewById(R.id.zhifubao_pay_choice_icon);
        mCashSelected = (ImageView) findViewById(R.id.cash_on_delivery_pay_choice_icon);

        mWeiXinText = (TextView) findViewById(R.id.weixin_pay_text);
        mZhiFuBaoText = (TextView) findViewById(R.id.zhifubao_pay_text);
        mCashText = (TextView) findViewById(R.id.cash_pay_text);

    }

    @Override
    public void initEvents() {
    }

    @Override
    public void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_window_cancel_btn:
                dismiss();
                break;
            case R.id.popup_window_confirm_btn:
                // Listeners receive the code as it stands: 1, 2 or 3 from the rows handled here.
                bus.fireEvent("event_payway_choice", selectPayWay);
                dismiss();
                break;
            case R.id.weixin_pay_layout:
                choicePayWay(2);
                break;
            case R.id.zhifubao_pay_layout:
                choicePayWay(3);
                break;
            case R.id.cash_on_delivery_pay_layout:
                choicePayWay(1);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 2 and 3 select the weixin and zhifubao rows. Any other value, 1 included, highlights
     * the cash row but still stores the given value. coupon_selected_2 marks the chosen icon and
     * coupon_selected_1 marks the others.
     */
    private void choicePayWay(int position) {
        selectPayWay = position;
        if (position == 2) {
            mWeixinSelected.setImageResource(R.drawable.coupon_selected_2);
            mZhiFuBaoSelected.setImageResource(R.drawable.coupon_selected_1);
            mCashSelected.setImageResource(R.drawable.coupon_selected_1);

            mWeiXinText.setTextColor(Color.parseColor("#FFA136"));
            mZhiFuBaoText.setTextColor(Color.parseColor("#2D2D2D"));
            mCashText.setTextColor(Color.parseColor("#2D2D2D"));

        } else if (position == 3) {
            mWeixinSelected.setImageResource(R.drawable.coupon_selected_1);
            mZhiFuBaoSelected.setImageResource(R.drawable.coupon_selected_2);
            mCashSelected.setImageResource(R.drawable.coupon_selected_1);

            mWeiXinText.setTextColor(Color.parseColor("#2D2D2D"));
            mZhiFuBaoText.setTextColor(Color.parseColor("#FFA136"));
            mCashText.setTextColor(Color.parseColor("#2D2D2D"));
        } else {
            mWeixinSelected.setImageResource(R.drawable.coupon_selected_1);
            mZhiFuBaoSelected.setImageResource(R.drawable.coupon_selected_1);
            mCashSelected.setImageResource(R.drawable.coupon_selected_2);

            mWeiXinText.setTextColor(Color.parseColor("#2D2D2D"));
            mZhiFuBaoText.setTextColor(Color.parseColor("#2D2D2D"));
            mCashText.setTextColor(Color.parseColor("#FFA136"));
        }
    }

}
