/*
 * Gives every screen a fixed start-up order and shared header helpers. onCreate calls executeView
 * and then executeOtherListener, so a subclass sets its layout in the first and wires its views in
 * the second. onClickReturn and setTabTitle look up header views, so they work only after the
 * content view has been set.
 */
package com.dravitro.louxia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of every screen. onCreate runs executeView() (which sets the content view) and then
 * executeOtherListener(); the execute* methods do nothing unless a screen overrides them.
 */
public class BaseActivity extends FragmentActivity {
	/** The header's back button, set by onClickReturn(). */
	protected LinearLayout returnIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run first, because it sets the content view that executeOtherListener and the
		// header helpers search with findViewById.
		executeView();
		executeOtherListener();
	}

	public void executeView() {
	}

	public void executeOtherListener() {
	}

	/**
	 * onCreate never calls this method or executeClickListener; a subclass calls them itself when
	 * it needs them.
	 */
	public void executeHttpRequest(int actionId) {
	}

	public void executeClickListener(View v) {
	}

	/** Shows the header's back button; a click on it finishes the screen. */
	public void onClickReturn() {
		returnIcon = (LinearLayout) findViewById(R.id.common_return_icon);
		returnIcon.setVisibility(View.VISIBLE);
		returnIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTabTitle(String title) {
		((TextView) findViewById(R.id.main_header_title)).setText(title);
	}
}
