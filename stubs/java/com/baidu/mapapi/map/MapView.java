/*
 * Stand-in for the Baidu Map SDK's MapView (not served by any registry): a renderer without map
 * tiles. It draws a plain background, a cross at the map centre (BaiduMap.getMapStatus().target)
 * and each marker added through BaiduMap.addOverlay, placed by its offset from the centre at the
 * status's zoom (256 * 2^zoom pixels per 360 degrees): its icon standing on the point, or a dot
 * when the icon can't be decoded.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Draws only a background, a centre cross and markers, with no map tiles, unlike the Baidu
     * SDK's MapView, which renders the map.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = 8 * getResources().getDisplayMetrics().density;
        MapStatus status = map.getMapStatus();
        paint.setColor(Color.GRAY);
        canvas.drawLine(cx - r, cy, cx + r, cy, paint);
        canvas.drawLine(cx, cy - r, cx, cy + r, paint);
        double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        paint.setColor(Color.RED);
        for (MarkerOptions marker : map.markers) {
            float x = cx + (float) ((marker.position.longitude - status.target.longitude) * pixelsPerDegree);
            float y = cy - (float) ((marker.position.latitude - status.target.latitude) * pixelsPerDegree);
            Bitmap icon = marker.icon == null ? null : BitmapFactory.decodeResource(getResources(), marker.icon.resourceId);
            if (icon != null) canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            else canvas.drawCircle(x, y, r, paint);
        }
    }
}
