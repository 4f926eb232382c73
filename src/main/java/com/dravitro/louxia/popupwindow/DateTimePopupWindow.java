/*
 * Shows a full-screen popup with three linked NumberPicker wheels for day, hour and half-hour
 * slot, and on confirm passes the chosen time to the OrderSureActivity that opened it. initViews
 * reads the current time once, rounds it up to the earliest selectable hour and slot, and fills
 * the wheels through the three update methods. The day and hour listeners then rebuild the later
 * wheels, so that only the first hour of the first day carries that limit. The label arrays double
 * as the source for returnTime, which reads the selected labels back out. Either button dismisses
 * the popup.
 */
package com.dravitro.louxia.popupwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.OrderSureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat") @TargetApi(11) public class DateTimePopupWindow extends BasePopupWindow implements View.OnClickListener {

	private Button mcancel, msure;
    private NumberPicker mDateSpinner;
    private NumberPicker mHourSpinner;
    private NumberPicker mMinuteSpinner;
    /**
     * Label arrays currently shown by each picker; returnTime indexes them with the picker values,
     * so each array is replaced together with its picker's range.
     */
    private String[] mDateDisplayValues;
    private String[] mHourDisplayValues;
    private String[] mMinuteDisplayValues;
    //当前时间
    private Calendar mDate;
    /**
     * Earliest selectable hour after rounding in initViews; it can reach 24, so the pickers use it
     * modulo 24.
     */
    private int mHour;
    private int mMinute;
    /**
     * Becomes 1 when rounding pushes the hour to 24, so the day list starts at tomorrow.
     */
    private int dayIndex = 0;
    private int hourIndex = 0;
    /**
     * 1 when the earliest hour offers only the 30~59 slot, 0 when it offers both; passed to
     * updateMinuteControl.
     */
    private int minuteIndex;
	private Context context;

	public DateTimePopupWindow(Context context) {
		super(context);
	}
	
	/**
	 * Inflates the dialog layout at full width and height and shows it centred over parent at
	 * once; returnTime later casts the stored context to OrderSureActivity.
	 */
	public DateTimePopupWindow(Context context, View parent) {
		super(LayoutInflater.from(context).inflate(R.layout.dialog_date_choice, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.context = context;
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_sure_confirm_btn: {
				returnTime();
				break;
			}
			default:
				break;
		}
		// Runs for either button, so cancel only closes the popup, and confirm closes it after
		// delivering the time.
		dismiss();
	}

	@Override
	public void initViews() {
		
		mcancel = (Button) this.findViewById(R.id.order_sure_cancel_btn);
		msure = (Button) this.findViewById(R.id.order_sure_confirm_btn);
		mcancel.setOnClickListener(this);
		msure.setOnClickListener(this);

        // 初始化当前时间
    	mDate = Calendar.getInstance();
        // 初始化小时和分钟
        mHour = mDate.get(Calendar.HOUR_OF_DAY);
        mMinute = mDate.get(Calendar.MINUTE);
        
        // Rounds the current time up to the earliest slot: at 10:20 the hour becomes 11 with both
        // slots; at 10:05 it stays 10 with only 30~59; at 10:50 it becomes 11 with only 30~59; at
        // 23:50 it becomes 24.
        if (mMinute >= 15 && mMinute < 45) {
        	mHour += 1;
        	minuteIndex = 0;
        } else {
        	minuteIndex = 1;
            if (mMinute >=45) mHour += 1;
        }
        // 初始化dayIndex
        if (mHour == 24) dayIndex = 1;
		
        // 初始化日期Spinner
        mDateSpinner = (NumberPicker) this.findViewById(R.id.np_date);
        mDateSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        updateDateControl(dayIndex);
        
        mDateSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() { 
        	@Override
        	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        		Log.e("louxia", hourIndex+"===========" + mHour);
        		// A later day offers all 24 hours and both slots, while the first day returns to
        		// the rounded start hour and its slot limit.
        		if (newVal > 0) {
        			updateHourControl(0);
        			updateMinuteControl(0);
        		} else {
        			updateHourControl(mHour%24);
        			updateMinuteControl(minuteIndex);
        		}
        	}
        });  

        // 初始化小时Spinner
        mHourSpinner = (NumberPicker) this.findViewById(R.id.np_hour);
        mHourSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With mHour at 24 the list starts at 0, matching the first day being tomorrow.
        updateHourControl(mHour%24);
        
        mHourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {  
            	// Only the first hour row of the first day keeps the slot limit set in initViews;
            	// any later hour or day offers both slots.
            	if (newVal > 0 || mDateSpinner.getValue() > 0)
            		updateMinuteControl(0);
            	else
            		updateMinuteControl(minuteIndex);
            }  
        });
        
        mMinuteSpinner = (NumberPicker) this.findViewById(R.id.np_minute);
        mMinuteSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        updateMinuteControl(minuteIndex);

        // No follow-up is needed, since returnTime reads this picker only on confirm.
        mMinuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() { 
        	@Override
        	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {}  
        });
	}
	
	@Override
	public void initEvents() {
		
	}
	@Override
	public void init() {
		
	}
	/** 
	 * 日期Spinner初始化 
	 */ 
	private void updateDateControl(int day) { 
		// Day 0 offers today through the day after tomorrow; otherwise today is dropped because
		// its hours have passed.
		if (day == 0) { 
			mDateDisplayValues = new String[3]; 
			mDateDisplayValues[0] = "今天";
			mDateDisplayValues[1] = "明天"; 
			mDateDisplayValues[2] = "后天"; 
			mDateSpinner.setDisplayedValues(mDateDisplayValues);
			mDateSpinner.setMinValue(0); 
			mDateSpinner.setMaxValue(2); 
		} else { 
			mDateDisplayValues = new String[2];
			mDateDisplayValues[0] = "明天";
			mDateDisplayValues[1] = "后天";
			mDateSpinner.setDisplayedValues(mDateDisplayValues); 
			mDateSpinner.setMinValue(0); 
			mDateSpinner.setMaxValue(1); 
		} 
		// Reselects the first row, so picker value 0 is always the earliest day offered.
		mDateSpinner.setValue(0); 
		mDateSpinner.setWrapSelectorWheel(false);
	}
	/** 
	 * 小时Spinner初始化 
	 * 24小时制
	 */ 
	private void updateHourControl(int hour) { 
		// Lists only the hours from the given one to 23: for hour 11 that is 13 labels, 11点 to
		// 23点, with picker values 0 to 12.
		mHourDisplayValues = new String[24 - hour]; 
		for (int i = 0; i < 24 - hour; i++) { 
			mHourDisplayValues[i] = ((i + hour) % 24) + "点"; 
		} 
		// The maximum is lowered first: a picker reads a new, shorter list at the rows it still holds.
		mHourSpinner.setMaxValue(0);
		mHourSpinner.setDisplayedValues(mHourDisplayValues); 
		mHourSpinner.setMaxValue(24 - hour - 1); 
		mHourSpinner.setMinValue(0); 
		mHourSpinner.setValue(0); 
		mHourSpinner.setWrapSelectorWheel(false);
	}
    /** 
     * 分钟Spinner初始化 
     */ 
    private void updateMinuteControl(int minute) { 
        // 0 offers both half-hour slots; any other value offers only 30~59.
        if (minute == 0) { 
            mMinuteDisplayValues = new String[2]; 
            mMinuteDisplayValues[0] = "00~30";
            mMinuteDisplayValues[1] = "30~59"; 
            mMinuteSpinner.setDisplayedValues(mMinuteDisplayValues); 
            mMinuteSpinner.setMaxValue(1); 
            mMinuteSpinner.setMinValue(0); 
        } 
        else { 
            mMinuteDisplayValues = new String[1]; 
            mMinuteDisplayValues[0] = "30~59"; 
            // Lowered to 0 before the one-item list replaces the two-item one, as in
            // updateHourControl.
            mMinuteSpinner.setMaxValue(0);
            mMinuteSpinner.setDisplayedValues(mMinuteDisplayValues); 
            mMinuteSpinner.setMaxValue(0); 
            mMinuteSpinner.setMinValue(0); 
        } 
        mMinuteSpinner.setValue(0); 
        mMinuteSpinner.setWrapSelectorWheel(false);
    }
    
    /** 
     * 获取时间 
     */ 
    private void returnTime() {
    	// Cuts the hour label at 点, so 9点 yields 9.
    	String hour = mHourDisplayValues[mHourSpinner.getValue()].substring(0, mHourDisplayValues[mHourSpinner.getValue()].indexOf("点"));
    	// Splits a slot label such as 00~30 into its start and end minutes.
    	String[] minutes = mMinuteDisplayValues[mMinuteSpinner.getValue()].split("~");
    	// 前端时间
    	String showTime = mDateDisplayValues[mDateSpinner.getValue()] + "\t\t\t" + hour + ":" + minutes[0] + " ~ " + hour + ":" + minutes[1];
    	// 后台时间
    	String submitTime;
    	// 处理日期
    	if (mDateDisplayValues[mDateSpinner.getValue()].equals("明天"))
    		mDate.add(Calendar.DAY_OF_MONTH, 1);
    	// With 明天 or 后天, mDate moves forward one or two days before formatting; 今天 leaves it as
    	// read in initViews.
    	if (mDateDisplayValues[mDateSpinner.getValue()].equals("后天"))
    		mDate.add(Calendar.DAY_OF_MONTH, 2);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String date = df.format(mDate.getTime());
        // 处理秒
        String second;
        // Seconds come from the time read in initViews and are padded to two digits, so 5 becomes
        // 05.
        int s = mDate.get(Calendar.SECOND);
    	if (s > 9)
    		second = s + "";
    	else
    		second = "0" + s;
    	// 处理小时
    	if (Integer.parseInt(hour) <= 9)
    		hour = "0" + hour;
    	// For 9点 and 30~59 this gives date 09:30:SS|date 09:59:SS, where SS is the padded second;
    	// the third argument passes the padded hour, as in 09:00.
    	submitTime = date + " " + hour + ":" + minutes[0] + ":" + second + "|" + date + " " + hour + ":" + minutes[1] + ":" + second;
    	((OrderSureActivity) context).setTime(showTime, submitTime, hour + ":00");
    }
    
}
