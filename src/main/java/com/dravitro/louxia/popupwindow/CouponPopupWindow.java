/*
 * Shows the given coupons as a list in a popup at the bottom, where at most one coupon is marked
 * selected, and reports the choice over the shared EventBus. Tapping a row selects it or, if it is
 * already selected, clears the selection; rows are redrawn from selectCoupon. Confirm fires
 * event_choice_coupon with the chosen Coupon or null, and cancel just closes. The constructor
 * reads the list field, so initViews must have set it first.
 */
package com.dravitro.louxia.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Coupon;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.ioc.IocContainer;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.DensityUtils;

import java.util.List;

// 选择优惠卷弹窗
public class CouponPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * Shared bus taken from the IoC container once for the class; confirm publishes through it.
     */
    private static EventBus bus = IocContainer.getShare().get(EventBus.class);
    private TextView mcancel;
    private TextView msure;
    private ListView mListView;
    /**
     * Index of the selected row, or -1 for none; it starts at 0 so the first coupon is
     * preselected.
     */
    private int selectCoupon = 0;//默认第一个
    private QuickAdapter<Coupon> adapter;

    public CouponPopupWindow(Context context) {
        super(context);
    }

    public CouponPopupWindow(Context context, View parent, final List<Coupon> couponList) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_coupon, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popwin_anim_style);
        setFocusable(true);
        setOutsideTouchable(true);
        adapter = new QuickAdapter<Coupon>(context, R.layout.popup_window_coupon_item) {

            @Override
            protected void convert(BaseAdapterHelper helper, Coupon item) {
                helper.setText(R.id.coupon_depiction, item.getCouponName());
                // Only the row at selectCoupon gets the checked icon and highlighted background.
                // Every other row is reset, which matters because row views are reused.
                if (helper.getPosition() == selectCoupon) {
                    helper.setImageResource(R.id.coupon_checked_icon, R.drawable.coupon_selected_2);
                    helper.setBackgroundRes(R.id.coupon_item_bg_layout, R.drawable.coupon_bg_1);
                } else {
                    helper.setImageResource(R.id.coupon_checked_icon, R.drawable.coupon_selected_1);
                    helper.setBackgroundRes(R.id.coupon_item_bg_layout, R.drawable.coupon_bg_2);
                }
                helper.setText(R.id.coupon_price, CommonUtil.subZeroAndDot(item.getPrice() + ""));
                helper.setText(R.id.coupon_expire_time, item.getExpiredTime() + "到期");
            }

        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the selected row clears the selection to -1, and any other row becomes
                // the single selection.
                if (position == selectCoupon) {
                    selectCoupon = -1;
                } else {
                    selectCoupon = position;
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.addAll(couponList);
        ViewGroup.LayoutParams para = mListView.getLayoutParams();
        // Height scales with screen width on a 360-unit basis: three or more coupons fix it at 249
        // units, fewer use 78 per coupon plus 15. On a 1080px-wide screen, two coupons give
        // 1080*171/360 = 513px, and three or more give 747px.
        if (adapter.getCount() >= 3) {
            // 三个及以上优惠卷时使用固定高度
            para.height = DensityUtils.getScreenWidth(App.getContext()) * 249 / 360;
        } else {
            // 少于3个优惠卷时按数量计算高度
            para.height = DensityUtils.getScreenWidth(App.getContext()) * (78 * adapter.getCount() + 15) / 360;
        }
        mListView.setLayoutParams(para);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_window_cancel_btn:
                dismiss();
                break;
            case R.id.popup_window_confirm_btn:
                // -1 means nothing was chosen, so the event carries null instead of a Coupon.
                if (selectCoupon == -1) {
                    bus.fireEvent("event_choice_coupon", "未选择优惠劵", null);
                } else {
                    bus.fireEvent("event_choice_coupon", "选择了一张优惠劵", adapter.getItem(selectCoupon));
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {

        mcancel = (TextView) findViewById(R.id.popup_window_cancel_btn);
        msure = (TextView) findViewById(R.id.popup_window_confirm_btn);
        mcancel.setOnClickListener(this);
        msure.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.coupon_popup_list);

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void init() {

    }


}
