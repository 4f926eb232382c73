/*
 * Adds no behaviour. Its two-argument constructor is the one layout inflation calls for a view
 * declared in XML.
 */
package com.dravitro.louxia.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A plain LinearLayout under the name the layouts and screens use; sizes are given in dp.
 */
public class PercentLinearLayout extends LinearLayout {
	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
