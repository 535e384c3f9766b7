/*
 * Draws each POI item's icon at its map position and finds the items near a touch point. initLayer
 * must run first, because it stores the view and fills the display metrics that onClickEvent uses
 * to scale its hit radius. draw places every icon with its bottom centre on the item's coordinate.
 * Depending on setRotate, that is either rotated map space under a counter-rotated canvas or plain
 * map space. onClickEvent fills one reused list and returns it.
 */
package com.cysanix.Tmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * 
 * TMapPOILayer는 TMapPOIItem 목록을 관리하고, 화면에 마커를 출력하기 위한 클래스입니다.<BR>
 * 정해진 위치에 마커 이미지를 제공하고, TMapView가 회전(Bearing)된 각도에 따라 마커의 회전 여부를 결정합니다.
 * 
 */
public class TMapPOILayer implements TMapLayer {
	// 맵 뷰
	private TMapView view = null;
	private DisplayMetrics dm = null;

	/**
	 * POI 목록
	 * 
	 */
	public ArrayList<TMapPOIItem> POIITem = new ArrayList<TMapPOIItem>();;
	/**
	 * Chooses only the drawing branch in draw; onClickEvent always tests rotated coordinates
	 * whatever this holds.
	 */
	private boolean isRotate = true;
	/**
	 * Hit half-width in density-independent units; with a display density of 2.0 it becomes 30
	 * pixels.
	 */
	private final int radius = 15;
	/**
	 * Reused result of onClickEvent, so a list a caller already holds is cleared and refilled by
	 * the next call.
	 */
	private ArrayList<TMapPOIItem> clickPOIItem = new ArrayList<TMapPOIItem>();

	@Override
	public void initLayer(TMapView view) {
		this.view = view;
		dm = new DisplayMetrics();
		((WindowManager) view.getContext().getSystemService(view.getContext().WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean onTouchEvent(PointF point) {
		return false;
	}

	@Override
	public boolean onLongPressEvent(PointF point) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, RectF lonLatRect, boolean isZooming) {
		for (int i = 0; i < this.POIITem.size(); i++) {
			// A failure on one item, such as a noorLat string that does not parse as a double,
			// skips only that item and drawing goes on with the next.
			try {
				if (isRotate) {
					int line_x = this.view.getRotatedMapXForPoint(
							Double.parseDouble(this.POIITem.get(i).noorLat), Double
									.parseDouble(this.POIITem.get(i).noorLon));
					int line_y = this.view.getRotatedMapYForPoint(
							Double.parseDouble(this.POIITem.get(i).noorLat), Double
									.parseDouble(this.POIITem.get(i).noorLon));
					Bitmap icon = this.POIITem.get(i).getIcon();

					// Rotating by the negative map angle around the view centre keeps the icon
					// upright, and restore drops both transforms before the next item.
					canvas.save();
					canvas.rotate(-this.view.getRotate(), this.view.getCenterPointX(),
							this.view.getCenterPointY());
					// Anchors the icon's bottom centre on the point: a 40x60 icon at (100, 200) is
					// drawn from (80, 140).
					canvas.translate(line_x - icon.getWidth() / 2, line_y - icon.getHeight());
					canvas.drawBitmap(icon, 0, 0, null);
					canvas.restore();
				} else {
					int line_x = this.view.getMapXForPoint(
							Double.parseDouble(this.POIITem.get(i).noorLon), Double
									.parseDouble(this.POIITem.get(i).noorLat));
					int line_y = this.view.getMapYForPoint(
							Double.parseDouble(this.POIITem.get(i).noorLon), Double
									.parseDouble(this.POIITem.get(i).noorLat));
					canvas.drawBitmap(this.POIITem.get(i).getIcon(),
							line_x - this.POIITem.get(i).getIcon().getWidth() / 2, line_y
									- this.POIITem.get(i).getIcon().getHeight(), null);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean drawInScreenPixels() {
		return false;
	}

	public void setRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}

	/**
	 * 터치 지점 주변 반경 안에 있는 POI 목록을 반환합니다.
	 * 
	 * @return 터치 지점 근처의 POI 목록
	 */
	public ArrayList<TMapPOIItem> onClickEvent(PointF point) {
		this.clickPOIItem.clear();
		float ccDis;
		int ccDisX, ccDisY;
		if (this.POIITem.size() > 0) {
			// The hit area is a square, not a circle: with ccDis 30, a touch at (125, 190) hits an
			// item at (100, 200) since |dx| = 25 and |dy| = 10 are both within 30.
			ccDis = this.radius * this.dm.density;
			for (int i = 0; i < this.POIITem.size(); i++) {
				int line_x = this.view.getRotatedMapXForPoint(
						Double.parseDouble(this.POIITem.get(i).noorLat), Double.parseDouble(this.POIITem
								.get(i).noorLon));
				int line_y = this.view.getRotatedMapYForPoint(
						Double.parseDouble(this.POIITem.get(i).noorLat), Double.parseDouble(this.POIITem
								.get(i).noorLon));

				ccDisX = line_x - (int) point.x;
				if (Math.abs(ccDisX) > ccDis)
					continue;
				ccDisY = line_y - (int) point.y;
				if (Math.abs(ccDisY) > ccDis)
					continue;
				this.clickPOIItem.add(this.POIITem.get(i));
			}
		}
		return this.clickPOIItem;
	}
}
