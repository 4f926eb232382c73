/*
 * Lets the user confirm a location on a map. The screen centres the map on the coordinates held by
 * GlobalData and shows the stored address. On confirm it returns the map centre's coordinates
 * together with that address.
 */
package com.dravitro.louxia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dravitro.louxia.R;
import com.dravitro.louxia.common.GlobalData;

/**
 * Picks an address on the map. The map starts centred on the current location and shows the last
 * known address; confirm returns "address", "latitude" and "longitude" (the map centre) with
 * RESULT_OK, back cancels.
 */
public class BaiduMapActivity extends BaseActivity {

	private MapView mapView;
	private String address;

	@Override
	public void executeView() {
		setContentView(R.layout.activity_baidu_map);
		onClickReturn();
		setTabTitle("地图选址");
		mapView = (MapView) findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		// Double.parseDouble throws if the stored latitude or longitude is null or not a number,
		// so GlobalData must hold a location before this screen opens.
		LatLng current = new LatLng(Double.parseDouble(GlobalData.getLatitude()),
				Double.parseDouble(GlobalData.getLongitude()));
		// The status is built from the map's current one, so only the target changes and the zoom
		// and other settings stay as they were.
		map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder(map.getMapStatus()).target(current).build()));
		address = GlobalData.getLastAddress();
		((TextView) findViewById(R.id.baidu_map_address)).setText(address);
		findViewById(R.id.baidu_map_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target is read when the user taps, so the coordinates follow any panning
				// since the screen opened; the address extra is still the string set in
				// executeView.
				LatLng target = mapView.getMap().getMapStatus().target;
				Intent data = new Intent();
				data.putExtra("address", address);
				data.putExtra("latitude", target.latitude);
				data.putExtra("longitude", target.longitude);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
