/*
 * Fragment wrapper whose dialog shows nothing but an indeterminate ProgressBar in the app's dialog
 * style.
 */
package com.dravitro.louxia.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

import com.dravitro.louxia.R;

/**
 * 加载中：模态的进度圈，由LoadingUtil显示和关闭。返回键可以关闭它。
 */
public class LoadingFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(new ProgressBar(getActivity()));
		// Outside touches do not close it; cancelable is left at its default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
