/*
 * Shows one goods item of a shop, passed in as the "shopInfo" and "goodsInfo" parcelables, and
 * lets the user choose a quantity and put it in the shared cart through GlobalCart.modifyShopCart.
 * number starts at the goods' current quantity if that is positive, otherwise at 1. The plus and
 * minus icons change number, and the count and minus icon are hidden at 0. Adding with a positive
 * quantity stores it on the goods and closes the screen, first bringing up the shop's goods list
 * when "isSearch" is set. The header cart icon opens the shop's info page.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.bean.Goods;
import com.dravitro.louxia.bean.Shop;
import com.dravitro.louxia.common.GlobalCart;
import com.dravitro.louxia.util.ImageLoaderHelper;
import com.dravitro.louxia.util.ToastUtil;

public class GoodsInfoActivity extends BaseActivity implements View.OnClickListener {

	private Goods goods;

	private Shop shop;

	private TextView title;

	private ImageView storeIcon;

	private TextView rightText;

	public LinearLayout cartIcon;

	private ImageView goodsImage;

	private TextView goodsName;

	private TextView goodsPrice;

	private TextView goodsNum;

	private TextView goodsSaleNum;

	private ImageView minusGoodsNum;

	private ImageView addGoodsNum;

	private ImageView addGoodsToCart;

	private int number = 1;

	private boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info);
		initView();
	}

	private void initView() {
		super.onClickReturn();
		title = (TextView) findViewById(R.id.main_header_title);
		shop = getIntent().getParcelableExtra("shopInfo");
		goods = getIntent().getParcelableExtra("goodsInfo");
		isSearch = getIntent().getBooleanExtra("isSearch", false);
		// Both extras are required; a missing one comes back null and the getName or getImage
		// calls throw.
		title.setText(shop.getName());
		returnIcon.setVisibility(View.VISIBLE);

		cartIcon = (LinearLayout) findViewById(R.id.common_header_right_icon);
		cartIcon.setVisibility(View.VISIBLE);
		cartIcon.setOnClickListener(this);

		storeIcon = (ImageView) findViewById(R.id.store_info_share);
		storeIcon.setVisibility(View.VISIBLE);

		rightText = (TextView) findViewById(R.id.main_header_right);
		rightText.setVisibility(View.GONE);

		goodsImage = (ImageView) findViewById(R.id.goods_info_image);
		goodsName = (TextView) findViewById(R.id.goods_info_name);
		goodsPrice = (TextView) findViewById(R.id.goods_info_price);
		goodsNum = (TextView) findViewById(R.id.goods_info_num);
		goodsSaleNum = (TextView) findViewById(R.id.goods_info_sale_count);
		addGoodsNum = (ImageView) findViewById(R.id.goods_info_num_plux);
		addGoodsNum.setOnClickListener(this);
		minusGoodsNum = (ImageView) findViewById(R.id.goods_info_num_minux);
		minusGoodsNum.setOnClickListener(this);
		if (goods.getImage() != null && !goods.getImage().equals("")) {
			ImageLoaderHelper.displayImage(this, goods.getImage(), goodsImage);
		}
		goodsName.setText(goods.getName());
		goodsSaleNum.setText("已出售" + goods.getSaleNum() + "件");
		goodsPrice.setText(goods.getPrice() + "元");
		// A goods already holding a quantity starts at that count with its controls shown;
		// otherwise number stays 1.
		if (goods.getNum() > 0) {
			number = goods.getNum();
			goodsNum.setVisibility(View.VISIBLE);
			minusGoodsNum.setVisibility(View.VISIBLE);
		}
		goodsNum.setText(number + "");

		addGoodsToCart = (ImageView) findViewById(R.id.goods_info_add_cart);
		addGoodsToCart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_header_right_icon:
			Intent intent = new Intent(this, StoreInfoActivity.class);
			intent.putExtra("shop", shop);
			startActivity(intent);
			break;
		case R.id.goods_info_num_plux:
			// Going up from 0 shows the count and minus icon again after minus hid them.
			if (number == 0) {
				goodsNum.setVisibility(View.VISIBLE);
				minusGoodsNum.setVisibility(View.VISIBLE);
			}
			number++;
			goodsNum.setText(number + "");
			break;
		case R.id.goods_info_num_minux:
			// Stepping down from 1 hides the minus icon, so number stops at 0 and cannot go
			// negative; for example 1 becomes 0 with the controls hidden.
			if (number == 1) {
				goodsNum.setVisibility(View.GONE);
				minusGoodsNum.setVisibility(View.GONE);
			}
			number--;
			goodsNum.setText(number + "");
			break;
		case R.id.goods_info_add_cart:
			if (number > 0) {
				// The goods carries the chosen total quantity into the cart, keyed by its shop id.
				goods.setNum(number);
				GlobalCart.modifyShopCart(goods.getShopid(), goods);
				ToastUtil.showToast(getApplicationContext(), "添加购物车成功");
				if (isSearch) {
					Intent intent2 = new Intent(this, GoodsListActivity.class);
					// A menu of this shop open further back (the in-shop search) is brought back
					// instead of opening a second one, since the menus share static state.
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent2.putExtra("shop", shop);
					startActivity(intent2);
				}
				// Closes in both cases, so this page is not left on the back stack behind the
				// goods list.
				finish();
			} else {
				ToastUtil.showToast(getApplicationContext(), "请添加商品数量");
			}
			break;
		default:
			break;
		}
	}

}
