/*
 * Shows the order screen, where three radio tabs choose an order status and one child
 * OrderListFragment in order_content_fragment lists the orders for it. currentIndex and status
 * move together (0 with "A", 1 with "B", 2 with "D"), and the retained instance keeps them when
 * the view is created again. The list fragment is made once, with the first status as its
 * argument; later switches call its refreshData and place the same instance again. The
 * "isHasReturn" argument decides whether the back button is wired, and it is passed on to the
 * list.
 */
package com.dravitro.louxia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitro.louxia.R;

/*
 * 类描述：订单管理界面
 */
public class OrderFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key under which the chosen status is handed to the list fragment.
     */
    public static String STATUS = "status";
    private View rootView;
    private RadioButton tab1;
    private RadioButton tab2;
    private RadioButton tab3;
    private FragmentManager fragmentManager;
    /**
     * Created on the first orderListFragment call and reused after that; its arguments keep the
     * status it was created with.
     */
    private OrderListFragment listFragment;
    // 当前点击index
    private int currentIndex = 0;
    /**
     * "A" pairs with currentIndex 0, and onClick always changes the two together.
     */
    private String status = "A";
    private LinearLayout returnView;//返回
    private TextView title;
    /**
     * When false, the back button keeps its layout visibility and gets no listener.
     */
    private boolean isHasReturn = false;//是否展示返回按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the tab state and the child list fragment across
        // configuration changes; the views are made again for each new activity.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isHasReturn = bundle.getBoolean("isHasReturn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is dropped in onDestroyView, so each view is inflated for its own activity. A
        // view may have only one parent, so one still attached is detached from its container.
        if (rootView == null) {
            // With a null root, the layout_ attributes of the XML root are not applied until the
            // view is attached.
            rootView = inflater.inflate(R.layout.fragment_order, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        returnView = (LinearLayout) rootView.findViewById(R.id.common_return_icon);
        if (isHasReturn) {
            returnView.setVisibility(View.VISIBLE);
            returnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        title = (TextView) rootView.findViewById(R.id.main_header_title);
        title.setText("订单管理");

        tab1 = (RadioButton) rootView.findViewById(R.id.order_receive_goods);
        tab2 = (RadioButton) rootView.findViewById(R.id.order_assess);
        tab3 = (RadioButton) rootView.findViewById(R.id.order_all);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        // Matches the status list loaded by refreshOrder below. refreshTab colours the tabs from
        // this checked state.
        (currentIndex == 0 ? tab1 : currentIndex == 1 ? tab2 : tab3).setChecked(true);

        refreshTab();
        // The child manager keeps the list fragment nested inside this one.
        fragmentManager = getChildFragmentManager();
        // Runs on every view creation, so the content area always gets the list for the stored
        // status.
        refreshOrder();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 刷新订单信息
     */
    public void refreshOrder() {
        // Fetched lazily, so the method still works when no view creation has set the manager yet.
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.order_content_fragment, orderListFragment(status));
        // Allows committing after the state has been saved; the change may then be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        // Reads the checked flags, which the tapped RadioButton has already changed before this
        // listener runs.
        refreshTab();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.order_receive_goods:
                // Tapping the tab that is already current keeps the status, but the list is still
                // replaced below, so it gets refreshData with the same status.
                if (currentIndex != 0) {
                    status = "A";
                    currentIndex = 0;
                }
                break;
            case R.id.order_assess:
                if (currentIndex != 1) {
                    status = "B";
                    currentIndex = 1;
                }
                break;
            case R.id.order_all:
                if (currentIndex != 2) {
                    status = "D";
                    currentIndex = 2;
                }
                break;
        }
        fragmentTransaction.replace(R.id.order_content_fragment, orderListFragment(status));
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Switches the stored state and the tab colours to tab 2. It does not replace the list, and it
     * needs onCreateView to have run first because tab2 is assigned there.
     */
    public void setCurrentIndex() {
        status = "B";
        currentIndex = 1;
        tab2.setChecked(true);
        refreshTab();
    }

    /**
     * On the first call the status goes in as an argument; after that it goes through refreshData,
     * so a first call with "A" followed by tab 3 calls refreshData("D").
     */
    public OrderListFragment orderListFragment(String status) {
        if (listFragment == null) {
            listFragment = new OrderListFragment();
            Bundle bdl = new Bundle();
            bdl.putString(STATUS, status);
            bdl.putBoolean("isHasReturn", isHasReturn);
            // fragment传递参数
            listFragment.setArguments(bdl);
        } else {
            listFragment.refreshData(status);
        }

        return listFragment;
    }

    /**
     * 刷新选择按钮
     */
    public void refreshTab() {
        // Each tab is styled on its own from its checked flag: the highlight text with a stroke
        // background when checked, otherwise plain text on a light fill.
        if (tab1.isChecked()) {
            tab1.setTextColor(Color.parseColor("#FFA136"));
            tab1.setBackgroundResource(R.drawable.order_status_stroke);
        } else {
            tab1.setTextColor(Color.parseColor("#2D2D2D"));
            tab1.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }

        if (tab2.isChecked()) {
            tab2.setTextColor(Color.parseColor("#FFA136"));
            tab2.setBackgroundResource(R.drawable.order_status_stroke);
        } else {
            tab2.setTextColor(Color.parseColor("#2D2D2D"));
            tab2.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }

        if (tab3.isChecked()) {
            tab3.setTextColor(Color.parseColor("#FFA136"));
            tab3.setBackgroundResource(R.drawable.order_status_stroke);
        } else {
            tab3.setTextColor(Color.parseColor("#2D2D2D"));
            tab3.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }
    }
}
