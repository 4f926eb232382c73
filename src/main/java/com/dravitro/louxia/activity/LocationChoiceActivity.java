/*
 * Lets the user pick a location in one of three ways: from a stored history list, from a fresh
 * location fix, or by switching city. refreshHistory loads histroyAddress from CommonUtil and
 * fills the list with its addresses. Its latitude, longitude and city-code lists are then read at
 * the same index as the tapped row. Choosing a row or getting a fix in a served city saves the
 * address to GlobalData, fires "event_home_refresh" on the injected bus and goes back to
 * HomeActivity. The event handlers are injected in onResume and removed in onPause.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.CityConfig;
import com.dravitro.louxia.bean.HistroyAddress;
import com.dravitro.louxia.common.AppConfig;
import com.dravitro.louxia.common.GlobalData;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.eventbus.EventInjectUtil;
import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.ioc.InjectUtil;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;
import com.dravitro.louxia.listener.LocationListener;
import com.dravitro.louxia.util.CommonUtil;
import com.dravitro.louxia.util.ToastUtil;

/**
 * @description 地址选择
 */
public class LocationChoiceActivity extends BaseActivity {
    /**
     * These views are bound by InjectUtil.inject in onCreate; each one declared with click =
     * "onClick" sends its taps to the onClick method below.
     */
    @InjectView(click = "onClick", id = R.id.common_return_icon)
    private LinearLayout returnView;

    @InjectView(id = R.id.my_history_address_list)
    private ListView mHistoryListView;  // 历史地址列表
    @InjectView(id = R.id.location_refresh_icon)
    private FrameLayout mLocationView;

    @InjectView(click = "onClick", id = R.id.location_refresh_layout)
    private RelativeLayout locationRefreshLayout;
    @InjectView(id = R.id.location_refresh_open)
    private ProgressBar progressBar;
    @InjectView(id = R.id.location_refresh_close)
    private ImageView progressClose;

    @InjectView(id = R.id.location_use_baidu_result)
    private TextView locationResultView;

    @InjectView(click = "onClick", id = R.id.location_address_search_layout)
    private RelativeLayout searchLayout;

    @InjectView(id = R.id.city_choice_result)
    private TextView cityView;//选择的城市

    @InjectView(click = "onClick", id = R.id.city_choice_layout)
    private LinearLayout citySwitchView;//城市选择区

    @InjectView(click = "onClick", id = R.id.location_auto_layout)
    private FrameLayout autoLocationSwitch;//自动定位开关
    @InjectView(id = R.id.location_auto_icon)
    private ImageView autoLocationIcon;//自动定位icon

    @InjectView(click = "onClick", id = R.id.location_histroy_clear_icon)
    private FrameLayout clearAllHistory;//清除定位记录
    @InjectView(id = R.id.location_histroy_layout)
    private RelativeLayout historyLayout;//历史记录layout
    @InjectView(id = R.id.location_choice_middle_layout)
    private LinearLayout locationMiddleContentView;//中间内容区域


    @InjectView(id = R.id.location_histroy_divider)
    private View dividerView;//历史记录分割线

    /**
     * Holds the address strings of histroyAddress, so row positions line up with its coordinate
     * and city-code lists, and the item click relies on that.
     */
    private QuickAdapter<String> historyAdapter;

    /**
     * Null until refreshHistory first loads it; if loading throws, it keeps whatever value it had
     * before.
     */
    private HistroyAddress histroyAddress;

    /**
     * Filled by InjectUtil.inject and used only to fire "event_home_refresh".
     */
    @Inject
    private EventBus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_choice);
        // Must follow setContentView so the annotated views can be found; every field used below
        // depends on this step.
        InjectUtil.inject(this);

        cityView.setText(AppConfig.getCityName());
        historyAdapter = new QuickAdapter<String>(this, R.layout.include_location_histroy_address_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                // Stored entries may carry '#' markers, and every one is stripped for display, so
                // "A#B" shows as "AB".
                helper.setText(R.id.histroy_address_item, item.replaceAll("#", ""));
                helper.setBooleanVisibility(helper.getPosition() == 0, R.id.histroy_address_select_icon); // 第一组item右边标记“勾”
                // The first row's text uses the same highlight colour as the location result
                // messages; all other rows use the normal text colour.
                if (helper.getPosition() == 0) {
                    helper.setTextColor(R.id.histroy_address_item, Color.parseColor("#Ff6600"));

                } else {
                    helper.setTextColor(R.id.histroy_address_item, Color.parseColor("#2D2D2D"));
                }
            }
        };

        // 历史地址选择
        mHistoryListView.setAdapter(historyAdapter);

        // Must run after historyAdapter is created and set, because it clears and refills that
        // adapter. It also loads histroyAddress, which the click handler below reads.
        refreshHistory();
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // 获取选择地址
                String address = (String) parent.getItemAtPosition(position);
                // Only the text after the last '#' is kept as the address, so "X#Y#Road 1" becomes
                // "Road 1", while the row showed "XYRoad 1".
                if (address.contains("#")) {
                    address = address.substring(address.lastIndexOf("#") + 1);
                }

                // 获取选择的地址的经纬度
                String latitude = histroyAddress.getLatitudes().get(position);
                String longitude = histroyAddress.getLongitudes().get(position);
                String cityCode = histroyAddress.getCityCodes().get(position);
                // A failed save is only logged, and the choice still goes on to update GlobalData
                // and leave the screen.
                try {
                    // 保存地址进入缓存
                    CommonUtil.saveHistroyAddress(address, latitude, longitude, cityCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GlobalData.saveLatitude(latitude);
                GlobalData.saveLongitude(longitude);
                GlobalData.saveLastAddress(address);

                Intent intent = new Intent(LocationChoiceActivity.this, HomeActivity.class);
                startActivity(intent);

                // The city is switched by its code before the refresh event is fired, after
                // HomeActivity has already been started.
                AppConfig.saveCityByCode(cityCode);
                bus.fireEvent("event_home_refresh", address);

                finish();
            }
        });

        // The switch icon shows the stored flag: icon 1 when it is on and icon 2 when it is off.
        // The auto-location branch of onClick flips the flag and the icon together.
        if (GlobalData.isAutoLocation()) {
            autoLocationIcon.setImageResource(R.drawable.location_switch_icon_1);
        } else {
            autoLocationIcon.setImageResource(R.drawable.location_switch_icon_2);
        }
    }

    /**
     * Clearing first keeps rows from doubling when this runs again after the history is cleared or
     * a city is chosen.
     */
    private void refreshHistory() {
        historyAdapter.clearAll();
        try {
            histroyAddress = CommonUtil.getHistroyAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 如果有历史地址记录， 则加载历史地址列表
        // 如果无历史地址记录，则隐藏历史地址列表
        if (null != histroyAddress) {
            mHistoryListView.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyAdapter.addAll(histroyAddress.getAddresss());
            dividerView.setVisibility(View.VISIBLE);
            // Runs after addAll because it measures the rows the adapter now holds.
            setListViewHeightBasedOnChildren();
        } else {
            mHistoryListView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * 定位成功事件
     *
     */
    @OnEvent(name = "event_location_success", onBefore = true, ui = true)
    public void onLocationSuccessEvent(double newLatitude, double newLongitude, String locationAddress, String cityCode, String city) {
        // Both the success and the failure handler swap the spinner back to the static icon,
        // undoing the in-progress look set by the refresh click.
        progressBar.setVisibility(View.GONE);
        progressClose.setVisibility(View.VISIBLE);

        // 判断定位城市是否在服务区
        if (AppConfig.isServiceCity(city, cityCode)) {
            locationResultView.setText("定位成功");
            locationResultView.setTextColor(Color.parseColor("#Ff6600"));

            // Only the address text from the fix is saved here; the coordinates and city code
            // passed in are used only for the service-area check.
            GlobalData.saveLastAddress(locationAddress);
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            bus.fireEvent("event_home_refresh", locationAddress);
            finish();
        } else {
            // Outside the service area this screen stays open beneath the city picker instead of
            // finishing.
            ToastUtil.showToast(this, "您所在的城市不在服务区！");
            Intent intent = new Intent(this, CityChoiceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 选择城市事件
     */
    @OnEvent(name = "event_choice_city", onBefore = true, ui = true)
    public void onChoiceCityEvent(CityConfig city) {
        // After a city change the first history row is used as the current location, so its text,
        // coordinates and city code are saved together.
        String cityName = city.getCityName();
        cityView.setText(cityName);
        // 如果有历史地址记录， 则加载历史地址列表
        // 如果无历史地址记录，则隐藏历史地址列表
        refreshHistory();

        // Takes the first history entry, the one shown with a check. There must be at least one
        // entry after refreshHistory.
        String address = historyAdapter.getItem(0);
        String latitude = histroyAddress.getLatitudes().get(0);
        String longitude = histroyAddress.getLongitudes().get(0);
        GlobalData.saveLatitude(latitude);
        GlobalData.saveLongitude(longitude);
        // Unlike a row click, this saves the values and fires the refresh event but neither opens
        // HomeActivity nor finishes.
        GlobalData.saveCurrentCity(cityName);

        String cityCode = histroyAddress.getCityCodes().get(0);

        GlobalData.saveLastAddress(address);
        AppConfig.saveCityByCode(cityCode);
        bus.fireEvent("event_home_refresh", address);
    }

    /**
     * 定位失败事件
     */
    @OnEvent(name = "event_location_fail", onBefore = true, ui = true)
    public void onLocationFailEvent(String params) {
        // Failure leaves the saved location as it was; the text invites another tap on the refresh
        // area.
        progressBar.setVisibility(View.GONE);
        progressClose.setVisibility(View.VISIBLE);
        locationResultView.setText("定位失败，请重新定位 →");
        locationResultView.setTextColor(Color.parseColor("#Ff6600"));
    }


    public void updateHomeData(String address) {
    }

    /**
     * Sets the list height to the summed height of at most the first five rows, plus the dividers.
     */
    public void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = mHistoryListView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, mHistoryListView);
                // 计算子项View的宽高
                listItem.measure(0, 0);
                // 最多统计前5个子项的高度
                if (i < 5) {
                    totalHeight += listItem.getMeasuredHeight();
                } else {
                    break;
                }
            }
            ViewGroup.LayoutParams params = mHistoryListView.getLayoutParams();
            // Dividers are counted for every row, not only the first five: 8 rows of 40 px with 1
            // px dividers give 5*40 + 7*1 = 207.
            params.height = totalHeight
                    + (mHistoryListView.getDividerHeight() * (listAdapter
                    .getCount() - 1));
            mHistoryListView.setLayoutParams(params);
        }
    }


    /**
     * Handles every view bound with click = "onClick"; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_return_icon://返回
                finish();
                break;
            case R.id.location_address_search_layout://搜索框
                Intent intent2 = new Intent(this, SearchAddressActivity.class);
                startActivity(intent2);
                break;
            case R.id.location_refresh_layout://定位区域

                // Puts the area into its in-progress look; the two location event handlers restore
                // the icons.
                locationResultView.setText("定位中……");
                locationResultView.setTextColor(Color.parseColor("#2D2D2D"));

                progressBar.setVisibility(View.VISIBLE);
                progressClose.setVisibility(View.GONE);

                LocationListener.location(this, "event_location");
                break;
            case R.id.location_histroy_clear_icon://清除历史记录
                // Clears the stored history, then reloads it so the list and its header show
                // whatever storage now returns.
                CommonUtil.clearHistroyAddress();
                refreshHistory();
                break;
            case R.id.location_auto_layout://自动定位
                // Flips the stored flag and the icon together so they stay in step with the state
                // set in onCreate.
                if (GlobalData.isAutoLocation()) {
                    autoLocationIcon.setImageResource(R.drawable.location_switch_icon_2);
                    GlobalData.saveAutoLocation(false);
                } else {
                    autoLocationIcon.setImageResource(R.drawable.location_switch_icon_1);
                    GlobalData.saveAutoLocation(true);
                }
                break;
            case R.id.city_choice_layout://选择城市
                Intent intent1 = new Intent(this, CityChoiceActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventInjectUtil.inject(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the inject in onResume, so the handlers stay attached only while the screen
        // is resumed.
        EventInjectUtil.unInject(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
