/*
 * Shows a tip screen with an image and up to two text lines, or a no-network panel instead. The
 * show methods store the drawable, the texts and the mode in fields, then swap a given fragment
 * into tip_fragment_layout. onCreateView applies those fields when the view is built; if the
 * fragment is already added, the show methods update its views directly. hideTip removes the
 * fragment again.
 */
package com.dravitro.louxia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.louxia.R;

/**
 * 当网络无数据等显示提示,分有网络显示提示Fragment和无网络显示提示两种
 */
public class TipsFragment extends Fragment {
	
	public TextView tips1;
	public TextView tips2;
	public ImageView tipImage;
	private LinearLayout networkBad;
	/** 文字提示和图片 */
	private int tip1, tip2, drawable;
	/** 是否是网络异常 */
	private boolean IsNetBad=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tip, container, false);
		tips1=(TextView) v.findViewById(R.id.tip_1);
		tips2=(TextView) v.findViewById(R.id.tip_2);
		tipImage=(ImageView) v.findViewById(R.id.tip_image);
		networkBad=(LinearLayout) v.findViewById(R.id.tip_no_network);
		// A resource id of 0 means "not set", so that text or image is skipped.
		if(IsNetBad){
			networkBad.setVisibility(View.VISIBLE);
		}else{
			networkBad.setVisibility(View.GONE);
			if(tip1!=0){
				tips1.setText(tip1);
			}
			if(tip2!=0){
				tips2.setText(tip2);
			}
		}
		if(drawable!=0){
			tipImage.setImageResource(drawable);
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setTips1(int tip){
		tips1.setText(tip);
	}
	
	public void setTips2(int tip){
		tips2.setText(tip);
	}
	
	public static TipsFragment getInstance(){
		return new TipsFragment();
	}
	
	/**
	 * 当无网络时显示提示
	 * @param context
	 * @param drawableTip
	 * @param networkFragment
	 */
	public void  showNoNetTip(Context context, int drawableTip, Fragment networkFragment) {
		// The commit runs asynchronously, so isAdded below reflects the state before this
		// transaction. The first time the tip is shown, the display depends on onCreateView
		// reading these fields. The direct updates use this instance's views.
		this.drawable=drawableTip;
		this.IsNetBad=true;
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.tip_fragment_layout, networkFragment).commitAllowingStateLoss();
		if(networkFragment.isAdded()){
			if(drawable!=0){
				tipImage.setImageResource(drawable);
				networkBad.setVisibility(View.VISIBLE);
				tips1.setText("");
				tips2.setText("");
			}
		}
	}
	
	/**
	 * 当有网络显示提示时显示
	 * @param context
	 * @param drawableTip
	 * @param tip1
	 * @param tip2
	 * @param tipFragment
	 */
	public void showTip(Context context, int drawableTip,  int tip1, int tip2, Fragment tipFragment) {
		// Switches to text mode and sets the image, then hands off to the four-argument showTip.
		this.drawable=drawableTip;
		this.IsNetBad=false;
		showTip(context, tip1, tip2, tipFragment);
	}
	
	/**
	 * Stores tip1 and tip2 for onCreateView. When the fragment is already added, the views are
	 * updated at once, and a tip2 of 0 clears the second line.
	 */
	public void showTip(Context context, int tip1, int tip2, Fragment tipFragment) {
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.tip_fragment_layout, tipFragment).commitAllowingStateLoss();
		this.tip1=tip1;
		this.tip2=tip2;
		if(tipFragment.isAdded()){
			networkBad.setVisibility(View.GONE);
			setTips1(tip1);
			if(tip2!=0){
				setTips2(tip2);
			}else {
				tips2.setText("");
			}
			if(drawable!=0){
				tipImage.setImageResource(drawable);
			}
		}
	}
	/**
	 * 隐藏tip提示
	 * @param context
	 * @param tipFragment
	 */
	public void hideTip(Context context, Fragment tipFragment){
		// Removes the fragment only if it is currently added.
		if(tipFragment.isAdded()){
			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(tipFragment).commitAllowingStateLoss();
		}
	}
}
