/*
 * Shows the current shop's cart in a popup at the bottom of a parent view. It lists each Goods
 * from GlobalCart with its price and a count that the row's plus and minus buttons change. The
 * full constructor builds the row adapter, fills it and the totals through operatorCart, sizes the
 * list and shows the window. operatorCart rebuilds the list from GlobalCart and recomputes the
 * item count and price. Count changes are written back to GlobalCart, then this window, the static
 * GoodsListFragment adapter and GoodsListActivity.operatorCart are refreshed. The constructor
 * reads the view fields, so initViews must already have set them.
 */
package com.dravitro.louxia.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.activity.GoodsListActivity;
import com.dravitro.louxia.adapter.BaseAdapterHelper;
import com.dravitro.louxia.adapter.QuickAdapter;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GlobalCart;
import com.dravitro.louxia.fragment.GoodsListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 购物车弹窗
public class CartPopupWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * Snapshot of the shop's cart entries, cleared and refilled on each operatorCart call before
     * being handed to the adapter.
     */
    private List<Goods> lists = new ArrayList<Goods>();
    private ImageView cartOpenView;// 购物车展开按钮
    private Context context;
    private LinearLayout cartLayout;
    /**
     * Sums for the whole cart, reset to zero at the start of each operatorCart pass so repeated
     * calls do not add up twice.
     */
    private double totalPrice = 0;
    private int allGoodsNum = 0;
    private TextView goodsTypeNumView;
    public TextView totalPriceView;
    private TextView next;
    private ListView mListView;
    private Shop shop;
    /**
     * Scratch values for onClick: the tapped row index taken from the button tag, and that item's
     * count before the change.
     */
    private int goodsNum;
    private int position;


    private QuickAdapter<Goods> adapter;

    public CartPopupWindow(Context context) {
        super(context);
    }

    public CartPopupWindow(Context context, View parent, Shop shop, int flag) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_cart_open, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.shop = shop;
        setFocusable(true);
        setOutsideTouchable(true);
        // 商品列表渲染
        adapter = new QuickAdapter<Goods>(context, R.layout.popup_window_cart_open_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {
                helper.setText(R.id.popup_cart_goods_name, item.getName());
                helper.setText(R.id.popup_cart_goods_price, item.getPrice() + "元");
                helper.setText(R.id.window_goods_num, item.getNum() + "");
                // Each count button is tagged with its row index so onClick can find the Goods via
                // adapter.getItem; the popup itself handles both buttons.
                helper.getView(R.id.window_goods_num_add).setTag(helper.getPosition());
                helper.getView(R.id.window_goods_num_add).setOnClickListener(CartPopupWindow.this);
                helper.getView(R.id.window_goods_num_minus).setTag(helper.getPosition());
                helper.getView(R.id.window_goods_num_minus).setOnClickListener(CartPopupWindow.this);
            }


        };
        // Fills the adapter and the totals before it is attached, so the height pass below
        // measures the real rows.
        operatorCart();
        mListView.setAdapter(adapter);
        setListViewHeightBasedOnChildren();
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Rebuilds the rows and totals from GlobalCart for this shop, and does nothing when the shop
     * has no cart. Each entry adds its count to allGoodsNum and price times count to totalPrice.
     * The price text is rounded to two decimals, e.g. 12.3456 becomes round(1234.56) = 1235, then
     * 12.35. A zero total leaves the previous price text in place.
     */
    public void operatorCart() {
        if (GlobalCart.getShopCart(shop.getShopId()) != null) {
            Map<String, Goods> map = GlobalCart.getShopCart(shop.getShopId());
            totalPrice = 0;// 计算一次之前计算值要清空
            allGoodsNum = 0;
            Iterator it = map.keySet().iterator();
            lists.clear();
            adapter.clearAll();
            while (it.hasNext()) {

                Goods good = map.get(it.next());
                lists.add(good);
                allGoodsNum += good.getNum();
                totalPrice += (good.getPrice() * good.getNum());
            }
            adapter.addAll(lists);
            if (totalPrice > 0) {
                totalPriceView
                        .setText("商品价格 "

                                + Math.round(totalPrice * 100) / 100.0
                                + "元");

            }
            cartLayout.setBackgroundResource(R.drawable.cart_2);
            goodsTypeNumView.setText(allGoodsNum + "");
            // Refresh the goods list screen so its counts match the cart.
            GoodsListFragment.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Reloads only the rows from GlobalCart, without touching the totals, the count badge or the
     * list height.
     */
    public void updateCart() {
        if (GlobalCart.getShopCart(shop.getShopId()) != null) {
            Map<String, Goods> map = GlobalCart.getShopCart(shop.getShopId());
            Iterator it = map.keySet().iterator();
            adapter.clearAll();
            while (it.hasNext()) {

                Goods good = map.get(it.next());
                adapter.add(good);
            }
        }
    }

    @Override
    public void initViews() {
        mListView = (ListView) findViewById(R.id.goods_cart_list_view);
        cartOpenView = (ImageView) findViewById(R.id.popup_goods_cart_up);// 购物车展开收缩
        totalPriceView = (TextView) findViewById(R.id.window_goods_cart_fee_info);
        goodsTypeNumView = (TextView) findViewById(R.id.window_goods_cart_type_num);
        cartLayout = (LinearLayout) findViewById(R.id.window_goods_cart_layout);
        next = (TextView) findViewById(R.id.window_goods_cart_sure_order);
        next.setOnClickListener(this);
        totalPriceView.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        cartOpenView.setOnClickListener(this);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void init() {

    }

    /**
     * Sets the list's height from its rows so it shows without scrolling inside the popup. Only
     * the first ten rows add their height, while dividers are counted for every row; e.g. three
     * rows of 60px with 2px dividers give 180 + 2*2 = 184px.
     */
    public void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A fresh row view is built for each index only to measure it; measure(0, 0) asks for
            // its natural size.
            View listItem = listAdapter.getView(i, null, mListView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            if (i >= 10) {
                break;
            }
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        mListView.setLayoutParams(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A tap on the collapse arrow, the price or the bar closes the popup and lets the
            // activity redraw its own cart bar.
            case R.id.popup_goods_cart_up:// 点击收起购物车
            case R.id.window_goods_cart_fee_info: // 点击购物车展开金额部分
            case R.id.window_goods_cart_layout:
                dismiss();
                GoodsListActivity.operatorCart();
                break;
            case R.id.window_goods_cart_sure_order:// 点击确定下单
                // Ordering requires the context passed in to be a GoodsListActivity, since it is
                // cast to one.
                dismiss();
                ((GoodsListActivity) context).sureOrder();
                break;
            case R.id.window_goods_num_minus:// 更改商品数量
                position = (Integer) v.getTag();
                goodsNum = adapter.getItem(position).getNum();
                adapter.getItem(position).setNum(goodsNum - 1);

                // A count that was 1 reaches zero, so the entry leaves GlobalCart and the adapter.
                // When no rows remain, the popup closes and the height and total refresh below is
                // skipped.
                if (goodsNum == 1) {
                    GlobalCart.removeShopCart(GoodsListActivity.shop.getShopId(), adapter.getItem(position).getId());
                    adapter.remove(position);
                    GoodsListActivity.operatorCart();
                    GoodsListFragment.adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        dismiss();
                        break;
                    }
                } else {
                    // Otherwise the lowered count is written back to GlobalCart.
                    GoodsListActivity.operatorCart();
                    GlobalCart.modifyShopCart(GoodsListActivity.shop.getShopId(), adapter.getItem(position));
                }
                // Rows may have been removed, so the height is recomputed before the totals are
                // rebuilt from GlobalCart.
                setListViewHeightBasedOnChildren();
                operatorCart();
                adapter.notifyDataSetChanged();

                break;
            case R.id.window_goods_num_add:// 更改商品数量
                // There is no upper limit on the count. The new count is stored in GlobalCart
                // first, so operatorCart recomputes the totals from it.
                position = (Integer) v.getTag();
                goodsNum = adapter.getItem(position).getNum();
                adapter.getItem(position).setNum(goodsNum + 1);
                GlobalCart.modifyShopCart(GoodsListActivity.shop.getShopId(), adapter.getItem(position));
                operatorCart();
                adapter.notifyDataSetChanged();
                GoodsListActivity.operatorCart();
                break;


        }
    }


}
