/*
 * Hosts an OrderNewFragment in R.id.order_manager_layout and passes it isHasReturn=true. The
 * loading indicator is shown here before the fragment is added, and this class never dismisses it.
 */
package com.dravitro.louxia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dravitro.louxia.R;
import com.dravitro.louxia.fragment.OrderNewFragment;
import com.dravitro.louxia.util.LoadingUtil;

public class OrderManagerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);

		LoadingUtil.show(this);
		OrderNewFragment orderMan = new OrderNewFragment();
		Bundle mBundle = new Bundle();
		// Set before the fragment is attached, because setArguments is read by the fragment once
		// it is created.
		mBundle.putBoolean("isHasReturn",true);
		orderMan.setArguments(mBundle);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.order_manager_layout, orderMan);
		fragmentTransaction.commit();
	}

}
