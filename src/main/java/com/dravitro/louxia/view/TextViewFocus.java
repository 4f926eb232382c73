/*
 * Reports itself focused at all times, so TextView behaviour that depends on focus, such as a
 * marquee, keeps running.
 */
package com.dravitro.louxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 焦点一直保持在TextView上，文字因此滚动
 */
public class TextViewFocus extends TextView {
	public TextViewFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
