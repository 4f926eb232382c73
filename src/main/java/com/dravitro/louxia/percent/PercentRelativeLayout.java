/*
 * Adds no behaviour. Its two-argument constructor is the one layout inflation calls for a view
 * declared in XML.
 */
package com.dravitro.louxia.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A plain RelativeLayout under the name the layouts and screens use; sizes are given in dp.
 */
public class PercentRelativeLayout extends RelativeLayout {
	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
