/*
 * Clears a field's hint when it gains focus and restores it when focus leaves. The saved hint is
 * kept in the anonymous listener, one per field.
 */
package com.dravitro.louxia.listener;

import android.view.View;
import android.widget.EditText;

/**
 * Hides an input field's hint while the field has focus and puts it back when focus leaves.
 */
public class TextFocusListener {

	public static void setOnFocusChangeListener(final EditText editText) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			private CharSequence hint;

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hint = editText.getHint();
					editText.setHint(null);
				} else if (hint != null) {
					editText.setHint(hint);
				}
			}
		});
	}
}
