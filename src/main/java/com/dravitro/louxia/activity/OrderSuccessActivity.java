/*
 * Confirms a placed order by showing the delivery time from the launching Intent and offering
 * three buttons, all handled by one onClick. initView stores the "orderId" extra in a field so the
 * order-info button can forward it to OrderDetailActivity. The return and continue buttons both go
 * to HomeActivity.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.louxia.R;

public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private TextView deliveryTime;
	
	private ImageView lookOrderInfo;
	private ImageView continueShopping;
	
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		initView();
		initEvent();
	}
	
	private void initView() {
		returnIcon = (LinearLayout) findViewById(R.id.common_return_icon);
		title = (TextView) findViewById(R.id.main_header_title);
		returnIcon.setVisibility(View.VISIBLE);
		deliveryTime = (TextView) findViewById(R.id.order_success_delivery_time);
		title.setText("下单成功");
		
		orderId = getIntent().getStringExtra("orderId");
		String deliTime = getIntent().getStringExtra("deliveryTime");
		deliveryTime.setText(deliTime);
		
		lookOrderInfo = (ImageView) findViewById(R.id.look_order_info);
		continueShopping = (ImageView) findViewById(R.id.continue_shopping);
		
		returnIcon.setOnClickListener(this);
		lookOrderInfo.setOnClickListener(this);
		continueShopping.setOnClickListener(this);
	}
	
	private void initEvent() {
		
	}

	@Override
	public void onClick(View v) {
		// Stays null for an id that is not listed below; only the three registered views reach
		// this method.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.common_return_icon:
			intent = new Intent(this, HomeActivity.class);
			break;
		case R.id.look_order_info:
			intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("orderId", orderId);
			break;
		case R.id.continue_shopping:
			intent = new Intent(this, HomeActivity.class);
			break;
		default:
			break;
		}
		// Every handled button starts its target and then finishes this screen, so backing out of
		// the next screen does not come back here.
		startActivity(intent);
		finish();
	}
	
	/**
     * 返回键监听事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Unlike the buttons, back opens HomeActivity but does not finish this activity. It
        // returns true to consume the event.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
        	flag = true;
        }
        return flag;
    }
	

}
