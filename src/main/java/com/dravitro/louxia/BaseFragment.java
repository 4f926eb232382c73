/*
 * Gives tab fragments the same start-up order as the activities. Each fragment names its layout
 * through getFragmentId and sets up views in executeView and executeOtherListener, once both its
 * view and its activity are available.
 */
package com.dravitro.louxia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments: inflates getFragmentId(), then, once the view exists and the
 * fragment is attached (so getView() and getActivity() are set), runs executeView() and
 * executeOtherListener().
 */
public abstract class BaseFragment extends Fragment {

	protected abstract int getFragmentId();

	protected abstract void executeView();

	protected abstract void executeOtherListener();

	protected abstract void executeHttpRequest(int actionId);

	protected abstract void executeClickListener(View v);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(getFragmentId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		executeView();
		executeOtherListener();
	}
}
