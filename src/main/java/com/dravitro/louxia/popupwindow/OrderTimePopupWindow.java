/*
 * Shows a bottom popup with two wheels, one for a delivery day and one for a time slot, built from
 * an opening-hours string such as "09:00-21:00". The constructor parses that string, takes a
 * snapshot of the current hour and minute, fills dateList and timeList, and attaches adapters and
 * listeners. Changing the day wheel refills timeList in place and resets the slot wheel.
 * selectDate and selectTime track the visible choice, and the confirm button turns them into
 * display text plus a "start|end" timestamp pair for the registered OnOrderTimeListener.
 */
package com.dravitro.louxia.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.view.wheel.adapters.AbstractWheelTextAdapter;
import com.dravitro.louxia.view.wheel.views.OnWheelChangedListener;
import com.dravitro.louxia.view.wheel.views.OnWheelScrollListener;
import com.dravitro.louxia.view.wheel.views.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 订单配送时间窗口
 */
public class OrderTimePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private WheelView mDate;
    private WheelView mTime;
    private TextView mcancel;
    private TextView msure;
    private Context context;
    /**
     * Backing lists for the two wheels; initTime clears and refills timeList in place, and each
     * adapter holds the same list object.
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    private ArrayList<String> timeList = new ArrayList<String>();
    /**
     * Text sizes for the highlighted item and for all other items, also passed to each adapter.
     */
    private int maxTextSize = 17;
    private int minTextSize = 14;
    private CalendarTextAdapter mDateAdapter;
    private CalendarTextAdapter mTimeAdapter;
    private OnOrderTimeListener onOrderTimeListener;
    /**
     * Labels of the current day and slot as shown on the wheels; onClick and getDeliveryTime
     * compare and split them, so they must keep the list formats.
     */
    private String selectDate;
    private String selectTime;
    /**
     * Opening hours as "HH:mm-HH:mm"; isToday and isWorkTime split it again on each call, so it
     * must be set before either runs.
     */
    private String timeRange;
    /**
     * Parsed from timeRange by initRangeTime; for "09:00-21:30" these hold 9, 0, 21 and 30.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    /**
     * Current hour and minute from getCurrentTime, read once at construction and not refreshed
     * while the popup is open.
     */
    private int hour;
    private int minute;

    public interface OnOrderTimeListener {
        /**
         * deliveryTime is empty and isDefault true for the one-hour option; otherwise deliveryTime
         * has the form "yyyy-MM-dd HH:mm:00|yyyy-MM-dd HH:mm:00".
         */
        void onClick(String showTime, String deliveryTime, boolean isDefault);
    }

    public OrderTimePopupWindow(Context context) {
        super(context);
    }

    /**
     * Order matters: timeRange must be stored and parsed before initDate, because isToday reads it
     * and the time snapshot. mDate and mTime are only assigned in initViews, so they must be bound
     * before the adapters are attached. Both lists always get at least one entry, so get(0) is in
     * range.
     */
    public OrderTimePopupWindow(Context context, View parent, String timeRange) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_order_time, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popwin_anim_style);
        this.context = context;
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.timeRange = timeRange;
        initRangeTime(timeRange);
        initDate();
        mDateAdapter = new CalendarTextAdapter(this.context, dateList, 0, maxTextSize, minTextSize);
        mDate.setVisibleItems(3);
        mDate.setViewAdapter(mDateAdapter);
        mDate.setCurrentItem(0);
        // The first day and the first slot start selected, so confirm works without touching the
        // wheels.
        selectDate = dateList.get(0);
        setTextviewSize((String) mDateAdapter.getItemText(0), mDateAdapter);
        // 选择当日需要今天判断是否是一小时内送达
        if (isToday()) {
            initTime(true);
        } else {
            initTime(false);
        }
        mTimeAdapter = new CalendarTextAdapter(this.context, timeList, 0, maxTextSize, minTextSize);
        mTime.setVisibleItems(3);
        mTime.setViewAdapter(mTimeAdapter);
        mTime.setCurrentItem(0);
        selectTime = timeList.get(0);
        setTextviewSize((String) mTimeAdapter.getItemText(0), mTimeAdapter);

        // Item 0 takes the today path of initTime, which still adds the one-hour entry only inside
        // work time. The slot wheel gets a fresh adapter over the refilled timeList and returns to
        // its first slot, so selectTime never keeps a slot from the previous day.
        mDate.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mDateAdapter.getItemText(wheel.getCurrentItem());
                selectDate = currentText;
                setTextviewSize(currentText, mDateAdapter);
                if (wheel.getCurrentItem() == 0) {
                    initTime(true);
                } else {
                    initTime(false);
                }
                mTimeAdapter = new CalendarTextAdapter(OrderTimePopupWindow.this.context, timeList, 0, maxTextSize, minTextSize);
                mTime.setVisibleItems(5);
                mTime.setViewAdapter(mTimeAdapter);
                mTime.setCurrentItem(0);
                selectTime = (String) mTimeAdapter.getItemText(0);
            }
        });


        //给wheel刻度添加拖动监听器
        mDate.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Repeats the highlight when a scroll settles, so the item left in the middle is
                // the one drawn large and orange.
                String currentText = (String) mDateAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mDateAdapter);
            }
        });


        //给wheel刻度添加改变监听器
        mTime.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mTimeAdapter.getItemText(wheel.getCurrentItem());
                // Only the slot changes; the day and its list stay as they are.
                selectTime = currentText;
                setTextviewSize(currentText, mTimeAdapter);

            }
        });


        //给wheel刻度添加拖动监听器
        mTime.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mTimeAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mTimeAdapter);
            }
        });
    }

    @Override
    public void initViews() {
        mDate = (WheelView) findViewById(R.id.wheel_date);
        mTime = (WheelView) findViewById(R.id.wheel_time);
        mcancel = (TextView) findViewById(R.id.popup_window_cancel_btn);
        msure = (TextView) findViewById(R.id.popup_window_confirm_btn);

        mcancel.setOnClickListener(this);
        msure.setOnClickListener(this);
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void init() {
    }

    /**
     * Moves both wheels back to their first entry. selectDate and selectTime change only if the
     * wheels' change listeners fire.
     */
    public void initTimeView() {
        mDate.setCurrentItem(0);
        mTime.setCurrentItem(0);
    }

    /**
     * The today label is offered only while at least an hour remains before closing. The two later
     * days are always added, so the list has two or three entries.
     */
    public void initDate() {
        if (isToday()) {
            dateList.add("今天");
        }
        dateList.add("明天");
        dateList.add("后天");
    }

    /**
     * Fills timeList with one-hour slots up to closing. When isToday is true and isWorkTime holds,
     * it first adds the one-hour option and starts at the next half or full hour: at 14:40 start
     * is 15 with ":00", and at 14:10 start is 14 with ":30". Otherwise it starts from the opening
     * time. For "09:00-21:00" on another day it adds 09:00~10:00 through 19:00~20:00, and the
     * final step adds 20:00~21:00, twelve slots.
     */
    public void initTime(boolean isToday) {
        timeList.clear();
        int start;
        String minTag;
        if (isToday && isWorkTime()) {
            timeList.add("一小时内送达");
            if (minute > 30) {
                start = this.hour + 1;
                minTag = ":00";
            } else {
                start = this.hour;
                minTag = ":30";
            }

        } else {
            if (startMinute > 30) {
                start = startHour + 1;
                minTag = ":00";
            } else if (startMinute > 0 && startHour <= 30){
                start = startHour;
                minTag = ":30";
            } else {
                start = startHour;
                minTag = ":00";
            }

        }

        int i;
        // Full slots stop one hour short of closing so the step below can shape the last one. If
        // start is already at or past endHour - 1, the loop adds nothing and i stays at start.
        for (i = start; i < endHour - 1; i++) {
            timeList.add(add0Time(i) + minTag + "~" + add0Time(i + 1) + minTag);
        }

        // 最后一个时段的结束时间不超过营业结束时间
        if ((minTag.compareTo(":" + add0Time(endMinute)) > 0) || i >= endHour) {
            // Both sides are zero-padded to two digits, so string order matches numeric order.
            // Because ":30" > ":00", the last slot is clipped to 20:30~21:00; a slot starting in
            // the closing hour (21:00 for 21:50) ends at closing time.
            timeList.add(add0Time(i) + minTag + "~" + add0Time(endHour) + ":" + add0Time(endMinute));
        } else {
            // A full final hour with the same minute tag, for example 20:00~21:00 for a 21:00
            // close.
            timeList.add(add0Time(i) + minTag + "~" + add0Time(i + 1) + minTag);
        }

    }

    /**
     * Draws the view whose text equals currentItemText in orange at maxTextSize and every other
     * view the adapter has handed out in grey at minTextSize. Matching is by text, not by index.
     */
    public void setTextviewSize(String currentItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString();
            if (currentItemText.equals(currentText)) {
                textView.setTextSize(maxTextSize);
                textView.setTextColor(Color.parseColor("#FFA136"));
            } else {
                textView.setTextSize(minTextSize);
                textView.setTextColor(Color.parseColor("#7B7B7B"));
            }
        }
    }


    /**
     * Wheel adapter over a String list. It inflates popup_window_wheel_item and writes each entry
     * into its tempValue view, and it reads the list live, so refilling the list changes what it
     * reports.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem,
                                      int maxsize, int minsize) {
            super(context, R.layout.popup_window_wheel_item, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) + "";
        }
    }

    /**
     * Pads 0 to 9 to two digits so times format as HH:mm, for example 9 gives "09". Other values,
     * negatives included, come back as plain digits.
     */
    public String add0Time(int a) {
        String str;
        if (a >= 0 && a < 10) {
            str = "0" + a;
        } else {
            str = a + "";
        }
        return str;
    }

    /**
     * Must be called before confirm is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setOnOrderTimeListener(OnOrderTimeListener onOrderTimeListener) {
        this.onOrderTimeListener = onOrderTimeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_window_cancel_btn:
                dismiss();
                break;
            case R.id.popup_window_confirm_btn:
                String showTime = "";
                String deliveryTime = "";
                boolean isDefault = true;
                // The one-hour entry is not a concrete slot, so deliveryTime stays empty.
                if (selectTime.equals("一小时内送达")) {
                    showTime = "一小时内送达";
                    isDefault = true;
                } else {
                    // Any other selection is an "HH:mm~HH:mm" slot, which getDeliveryTime splits
                    // into start and end.
                    showTime = selectDate + "\t\t" + selectTime;
                    isDefault = false;
                    deliveryTime = getDeliveryTime();
                }
                onOrderTimeListener.onClick(showTime, deliveryTime, isDefault);
                dismiss();
                break;
            default:
                break;
        }
    }

    public void getCurrentTime() {
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
    }

    /**
     * Expects "H:mm-H:mm"; "09:30-21:00" gives start 9:30 and end 21:00. A missing dash or colon
     * throws an index error, and non-digits throw NumberFormatException. It also takes the time
     * snapshot that isToday and isWorkTime use.
     */
    public void initRangeTime(String timeRange) {
        getCurrentTime();
        String strings[] = timeRange.split("-");
        String results[] = strings[0].split(":");
        startHour = Integer.parseInt(results[0]);
        startMinute = Integer.parseInt(results[1]);
        String results2[] = strings[1].split(":");
        endHour = Integer.parseInt(results2[0]);
        endMinute = Integer.parseInt(results2[1]);

    }

    @SuppressLint("SimpleDateFormat")
    public String getDeliveryTime() {
        String deliveryTime = "";
        Date date = new Date();
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (selectDate.equals("明天")) {
            date = new Date(new Date().getTime() + 1000 * 60 * 60 * 24);
        } else if (selectDate.equals("后天")) {
            date = new Date(new Date().getTime() + 1000 * 60 * 60 * 24 * 2);
        }
        String startTime = sdf.format(date);
        String result[] = selectTime.split("~");

        sb.append(startTime).append(" ").append(result[0]).append(":00");
        sb.append("|");
        sb.append(startTime).append(" ").append(result[1]).append(":00");

        deliveryTime = sb.toString();
        return deliveryTime;
    }

    @SuppressLint("SimpleDateFormat")
    public boolean isWorkTime() {
        boolean inWorkTime = true;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        String strings[] = timeRange.split("-");

        try {
            Date currentTime = timeFormat.parse(add0Time(hour) + ":" + add0Time(minute));
            Date startTime = timeFormat.parse(strings[0]);
            Date endTime = timeFormat.parse(strings[1]);
            long hourTime = 1000 * 60 * 60;
            if ((startTime.getTime() - currentTime.getTime()) >= 0 || (endTime.getTime() - currentTime.getTime()) <= hourTime) {
                inWorkTime = false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inWorkTime;
    }

    @SuppressLint("SimpleDateFormat")
    public boolean isToday() {
        boolean is0Day = true;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String strings[] = timeRange.split("-");
        Date currentTime;
        Date endTime;
        try {
            currentTime = timeFormat.parse(add0Time(hour) + ":" + add0Time(minute));
            endTime = timeFormat.parse(strings[1]);
            long hourTime = 1000 * 60 * 60;
            if ((endTime.getTime() - currentTime.getTime()) < hourTime) {
                is0Day = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return is0Day;
    }

}
