/*
 * Lets the user edit the counts of a shop's goods in a popup at the bottom, and changes nothing
 * until they confirm. Counts live in numMap keyed by goods id, seeded from the list passed in. The
 * plus and minus buttons change only that map and redraw the rows from it. Confirm fires
 * event_modify_cart with the whole map, cancel discards the edits, and initCart reloads the counts
 * from GlobalCart.
 */
package com.dravitro.louxia.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.common.GlobalCart;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.ioc.IocContainer;
import com.dravitro.louxia.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 购物车弹窗
public class NewCartPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private static EventBus bus = IocContainer.getShare().get(EventBus.class);
    private TextView mcancel;
    private TextView msure;
    private ListView mListView;
    private QuickAdapter<Goods> adapter;
    /**
     * Edited count per goods id. Rows show these rather than Goods.getNum, so the Goods objects
     * stay unchanged. Duplicate ids in the input share one entry, and the last count wins.
     */
    private Map<String, Integer> numMap = new HashMap<String, Integer>();
    private String shopId;
    private String goodsId;
    private int goodsNum;

    public NewCartPopupWindow(Context context) {
        super(context);
    }

    public NewCartPopupWindow(Context context, View parent, final String shopId, final List<Goods> lists) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_new_cart, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popwin_anim_style);
        this.shopId = shopId;
        setFocusable(true);
        setOutsideTouchable(true);
        for (Goods goods : lists) {
            numMap.put(goods.getId(), goods.getNum());
        }
        // 商品列表渲染
        adapter = new QuickAdapter<Goods>(context, R.layout.popup_window_new_cart_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {
                helper.setText(R.id.popup_cart_goods_name, item.getName());
                helper.setText(R.id.popup_cart_goods_price, item.getPrice() + "元");
                helper.setText(R.id.window_goods_num, "" + numMap.get(item.getId()));
                // Buttons are tagged with the goods id rather than the row index, so onClick reads
                // and writes numMap directly.
                helper.getView(R.id.window_goods_num_add).setTag(item.getId());
                helper.getView(R.id.window_goods_num_add).setOnClickListener(NewCartPopupWindow.this);
                helper.getView(R.id.window_goods_num_minus).setTag(item.getId());
                helper.getView(R.id.window_goods_num_minus).setOnClickListener(NewCartPopupWindow.this);
            }
        };
        mListView.setAdapter(adapter);
        adapter.addAll(lists);
        // More than five goods fix the list height at 210 through CommonUtil; five or fewer let it
        // wrap its rows.
        if (lists.size() > 5) {
            CommonUtil.setListViewHeight(mListView, 210.0F);
        }
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Overwrites the map with the counts now in GlobalCart for the shop; ids missing from the cart
     * keep their edited value.
     */
    public void initCart() {
        List<Goods> data = GlobalCart.getGoodsList(shopId);
        for (Goods goods : data) {
            numMap.put(goods.getId(), goods.getNum());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        mcancel = (TextView) findViewById(R.id.popup_window_cancel_btn);
        msure = (TextView) findViewById(R.id.popup_window_confirm_btn);
        mcancel.setOnClickListener(this);
        msure.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.cart_goods_list);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.window_goods_num_minus:// 更改商品数量
                goodsId = (String) v.getTag();
                goodsNum = numMap.get(goodsId);
                // Counts never go below 1 here: a tap at 1 is ignored, so goods cannot be removed
                // from this popup.
                if (goodsNum != 1) {
                    goodsNum -= 1;
                    numMap.put(goodsId, goodsNum);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.window_goods_num_add:// 更改商品数量
                goodsId = (String) v.getTag();
                goodsNum = numMap.get(goodsId);
                goodsNum += 1;
                numMap.put(goodsId, goodsNum);
                adapter.notifyDataSetChanged();
                break;
            case R.id.popup_window_cancel_btn:
                dismiss();
                break;
            case R.id.popup_window_confirm_btn:
                // The map is sent as is, unchanged entries included, for the listener to apply to
                // the cart.
                bus.fireEvent("event_modify_cart", numMap);
                dismiss();
                break;
            default:
                break;
        }
    }
}
