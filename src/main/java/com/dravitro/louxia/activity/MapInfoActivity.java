/*
 * Shows one shop on a Baidu map. The Shop parcelable in the "shop" intent extra supplies the
 * coordinates for a marker, and the map animates to centre on it at zoom 18.
 */
package com.dravitro.louxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dravitro.louxia.R;
import com.dravitro.louxia.bean.Shop;

/**
 * @description 显示店铺位置地图
 */
public class MapInfoActivity extends BaseActivity {

	private Shop shop;
	private TextView title;

	MapView mMapView;
	BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_map);
		initView();
	}

	private void initView() {
		super.onClickReturn();
		// Callers must put a Shop under "shop"; if it is missing, this returns null and the LatLng
		// line below throws.
		shop = getIntent().getParcelableExtra("shop");
		returnIcon.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.main_header_title);
		title.setText("店铺地址");

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// LatLng takes latitude first, then longitude.
		LatLng location = new LatLng(shop.getLatitude(), shop.getLongitude());
		// 添加Marker覆盖物
		mBaiduMap.addOverlay(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker)));
		// 地图居中
		MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).target(location).zoom(18).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);
	}
}
