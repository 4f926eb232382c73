/*
 * Lists the user's coupons and redeems exchange codes for new ones. executeView builds an adapter
 * that labels each coupon as usable, expired or used, then loads the usable list with request 1.
 * Requests 1 and 2 query coupons with the action id as the status. Each also sets isUseStatus,
 * which decides the toggle link's text and the empty-list message, so the link switches between
 * the two lists. Request 3 sends the typed code, shows the result in a dialog, and on success
 * reloads the usable list.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.BaseActivity;
import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Coupon;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.dialog.CommonDialog;
import com.dravitro.louxia.http.HttpUtil;
import com.dravitro.louxia.http.JSONCallback;
import com.dravitro.louxia.http.JSONParseHelper;
import com.dravitro.louxia.http.RequestUrl;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.LoadingUtil;
import com.dravitro.louxia.util.ToastUtil;
import com.dravitro.louxia.view.NoScrollListView;
import com.dravitro.louxia.volley.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity {
    @InjectView(id = R.id.common_return_icon, click = "executeClickListener")
    private LinearLayout headLeftView;
    @InjectView(id = R.id.common_header_right_icon, click = "executeClickListener")
    private FrameLayout headRightView;
    @InjectView(id = R.id.main_header_title)
    private TextView headTitleView;
    @InjectView(id = R.id.coupon_code_input)
    private EditText couponCodeText;
    @InjectView(id = R.id.coupon_code_exchange, click = "executeClickListener")
    private ImageView exchangeCodeView;
    @InjectView(id = R.id.coupon_popup_list)
    private NoScrollListView mListView;
    @InjectView(id = R.id.look_expire_coupon,click="executeClickListener")
    private TextView expireCoupon;
    @InjectView(id = R.id.no_coupon_tip)
    private ImageView noCouponTip;
    @InjectView(id=R.id.coupon_tip_text)
    private TextView couponTip;
    //优惠劵列表适配器
    private QuickAdapter<Coupon> adapter;
    /**
     * True while the shown list was requested with status 1, false for status 2. It is set when a
     * query is sent and read by the callback and switchCouponStatus.
     */
    private boolean isUseStatus=true;

    @Override
    public void executeView() {
        setContentView(R.layout.activity_coupon);
        InjectUtil.inject(this);
        headTitleView.setText("优惠劵/兑换");
        adapter = new QuickAdapter<Coupon>(this,R.layout.include_coupon_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Coupon item) {
            	// A flag of "1" means unused. Such a coupon is shown as expired when the current
            	// time string sorts after its expiry string under String.compareTo, and as usable
            	// otherwise; any other flag means used.
            	if(item.getIsUseFlag().equals("1")){//未使用
            		if(CommonUtil.getCurrentTime().compareTo(item.getExpiredTime())> 0){
            			helper.setText(R.id.coupon_isuse_flag, "已过期");
            			 helper.setBackgroundRes(R.id.coupon_item_bg, R.drawable.coupon_no_use_icon);
            		}
            		else{
            			helper.setText(R.id.coupon_isuse_flag, "可使用");
            			helper.setBackgroundRes(R.id.coupon_item_bg, R.drawable.coupon_use_icon);
            		}
            	}
            	else{
            		helper.setBackgroundRes(R.id.coupon_item_bg, R.drawable.coupon_no_use_icon);
            		helper.setText(R.id.coupon_isuse_flag, "已使用");
            	}

                helper.setText(R.id.coupon_depiction, item.getCouponName());
                helper.setText(R.id.coupon_price, CommonUtil.subZeroAndDot(item.getPrice() + ""));
                helper.setText(R.id.coupon_expire_time,item.getExpiredTime() + "到期");
                // The coupon's city code is mapped to a city name through AppConfig.
                helper.setText(R.id.coupon_use_city,"使用城市："+ AppConfig.getCityBySelfCode(item.getEffictiveCity()));
            }
        };
        mListView.setAdapter(adapter);
        // The first load always shows the usable coupons.
        executeHttpRequest(1);
    }

    @Override
    public void executeClickListener(View v) {
    	Intent intent;
        switch (v.getId()) {
            case R.id.common_return_icon:
                finish();
                break;
            case R.id.common_header_right_icon:
            	intent=new Intent(this,UseRuleActivity.class);
				intent.putExtra("H5Url", RequestUrl.COUPONRULE);
				startActivity(intent);
                break;
            case R.id.coupon_code_exchange:
                if (CommonUtil.isEmpty(couponCodeText.getText().toString())) {
                    ToastUtil.showToast(App.getContext(), "请输入兑换码");
                } else {
                    executeHttpRequest(3);
                }
                break;
            case R.id.look_expire_coupon:
                // The link opens the other list: while usable coupons are shown it loads status 2,
                // otherwise status 1.
                if(isUseStatus){
                    executeHttpRequest(2);
                }else{
                    executeHttpRequest(1);
                }
                break;
        }
    }

    @Override
    public void executeOtherListener() {

    }

    @Override
    public void executeHttpRequest(int actionId) {
        switch (actionId){
            case 1:
            case 2:
                // Cases 1 and 2 share this request. The action id is sent as the status, so
                // request 1 sends "1" and request 2 sends "2".
                RequestUrl requestUrl = new RequestUrl()
                        .url(RequestUrl.SERVERURL, "querycoupon")
                        .add("sessionid", GlobalData.getSessionId())
                        .add("loginname", GlobalData.getLoginName())
                        .add("status", actionId + "");
                // The flag changes when the request is sent, before any response. The success
                // callback then relies on it for the link text and the empty message.
                isUseStatus=actionId==2?false:true;
                HttpUtil.getRequest(this, requestUrl,
                new JSONCallback(this) {
                    @Override
                    public void onRequestSuccess(JSONObject jsonObj)
                            throws JSONException {
                        //切换查看优惠劵的文字
                        switchCouponStatus();
                        // The old items are cleared first so coupons from the previous status do
                        // not mix with the new ones.
                        adapter.clearAll();
                        JSONArray couponArray = jsonObj.getJSONArray("couponlist");
                        // With no coupons, the tip image is shown and the message names the
                        // current list: usable for status 1, expired for status 2.
                        if(couponArray==null||couponArray.length()==0){
                            noCouponTip.setVisibility(View.VISIBLE);
                            if(isUseStatus){
                                couponTip.setText("没有可用的优惠劵");
                            }else{
                                couponTip.setText("没有过期的优惠劵");
                            }
                        }else{
                            // With coupons, the tip image is hidden and the text says there are no
                            // more coupons below the list. Each JSON entry is parsed and appended
                            // in server order.
                            couponTip.setText("没有更多的优惠劵");
                            noCouponTip.setVisibility(View.GONE);
                            for (int i = 0; i < couponArray.length(); i++) {
                                JSONObject couponObj = couponArray.getJSONObject(i);
                                adapter.add(JSONParseHelper.parseCouponJson(couponObj));
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(String errorMsg, String url) {

                    }
                }
                );
                break;
            case 3:
                //兑换码兑换优惠券
                RequestUrl exchangeRequestUrl = new RequestUrl()
                        .url(RequestUrl.SERVERURL, "exchangecoupon")
                        .add("sessionid", GlobalData.getSessionId())
                        .add("loginname", GlobalData.getLoginName())
                        .add("exchangekey", couponCodeText.getText().toString().trim());
                // This request uses a plain listener and parses the response itself. The loading
                // indicator is dismissed on both success and error.
                HttpUtil.getRequest(this, exchangeRequestUrl,
                        new RequestManager.RequestListener() {
                            @Override
                            public void onSuccess(String response, String url,
                                                  int actionId) {
                                LoadingUtil.dismiss();
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // A "code" of "1" means the exchange worked; any other value
                                    // shows the server's error message in a failure dialog.
                                    String result = jsonObj.getString("code");
                                    // optString returns an empty string when "errormsg" is
                                    // missing, so the failure dialog still gets a non-null
                                    // message.
                                    String errorMsg = CommonUtil.utfDecode(jsonObj.optString("errormsg"));
                                    if (result.equals("1")) {
                                        String couponName=CommonUtil.utfDecode(jsonObj.getString("couponname"));
                                        CommonDialog.showRadioCommonDialog(CouponActivity.this, "兑换成功","获得" + couponName);
                                        // Reloading with request 1 shows the newly gained coupon
                                        // and switches the view back to usable coupons, even if
                                        // expired ones were shown.
                                        executeHttpRequest(1);
                                    } else {
                                        CommonDialog.showRadioCommonDialog(CouponActivity.this, "兑换失败", errorMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String errorMsg, String url,
                                                int actionId) {
                                LoadingUtil.dismiss();
                            }

                        });
                break;
        }

    }
    /**
     * The link always names the list that is not shown: the expired list while usable coupons are
     * displayed, and the reverse.
     */
    public void switchCouponStatus(){
        if(isUseStatus){
            expireCoupon.setText("查看过期卷 >>");
        }else{
            expireCoupon.setText("查看可使用卷 >>");
        }
    }

}
