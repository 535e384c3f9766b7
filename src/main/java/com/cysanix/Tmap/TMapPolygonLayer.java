/*
 * Draws every polygon in the Polygons map, in insertion order, as a filled area with an outline.
 * initLayer makes one fill paint and one stroke paint. draw reconfigures both from each polygon's
 * area and line colour, alpha and width. For each polygon the points are joined in map coordinates
 * and the path is closed back to the first point. The path is then filled and stroked.
 */
package com.cysanix.Tmap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * TMapPolygonLayer는 TMapPolygon 목록으로 Layer를 구성하는 Class입니다.<BR>
 * 설정된 좌표에 의해 구성되는 Polygon을 화면에 출력합니다.
 * 
 */
public class TMapPolygonLayer implements TMapLayer {

	/**
	 * 출력할 폴리곤 목록입니다.
	 * 
	 */
	public Map<String, TMapPolygon> Polygons = new LinkedHashMap<String, TMapPolygon>();

	// 맵 뷰
	private TMapView view = null;

	// 사용자 좌표 제어를 위한 DisplayMetric
	private DisplayMetrics dm = null;

	// 폴리곤을 출력할 Paint 객체
	private Paint paintPolygon_FILL = null;
	/**
	 * Kept apart from the fill paint because one Paint carries a single style, and both are shared
	 * by all polygons, so every field is reset per polygon.
	 */
	private Paint paintPolygon_STROKE = null;

	@Override
	public void initLayer(TMapView view) {
		this.view = view;

		// Density Metrics
		dm = new DisplayMetrics();
		((WindowManager) this.view.getContext().getSystemService(
				this.view.getContext().WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(dm);

		this.paintPolygon_FILL = new Paint();
		this.paintPolygon_FILL.setStyle(Paint.Style.FILL);
		this.paintPolygon_STROKE = new Paint();
		this.paintPolygon_STROKE.setStyle(Paint.Style.STROKE);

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
		// 폴리곤별 출력
		ArrayList<String> result = new ArrayList<String>(this.Polygons.keySet());
		for(int i = 0; i < result.size(); i++){
			// Alpha follows colour on both paints because setColor replaces alpha with the
			// colour's own, which keeps the area and line alphas independent of their colours.
			this.paintPolygon_FILL.setColor(this.Polygons.get(result.get(i)).getAreaColor());
			this.paintPolygon_FILL.setAlpha(this.Polygons.get(result.get(i)).getAreaAlpha());
			this.paintPolygon_STROKE.setColor(this.Polygons.get(result.get(i)).getLineColor());
			this.paintPolygon_STROKE.setAlpha(this.Polygons.get(result.get(i)).getLineAlpha());
			this.paintPolygon_STROKE.setStrokeWidth(this.Polygons.get(result.get(i)).getPolygonWidth());

			Path path = new Path();
			for (int j = 0; j < this.Polygons.get(result.get(i)).getPolygonPoint().size(); j++) {
				// Coordinates go to getMapXForPoint and getMapYForPoint with longitude first and
				// latitude second.
				if (j == 0) {
					path.moveTo(this.view.getMapXForPoint(this.Polygons.get(
							result.get(i)).getPolygonPoint().get(j).getLongitude(), this.Polygons
							.get(result.get(i)).getPolygonPoint().get(j).getLatitude()), this.view
							.getMapYForPoint(this.Polygons.get(result.get(i))
									.getPolygonPoint().get(j).getLongitude(), this.Polygons
									.get(result.get(i)).getPolygonPoint().get(j).getLatitude()));
				} else {
					path.lineTo(this.view.getMapXForPoint(this.Polygons
							.get(result.get(i)).getPolygonPoint().get(j).getLongitude(),
							this.Polygons.get(result.get(i)).getPolygonPoint().get(j).getLatitude()),
							this.view.getMapYForPoint(this.Polygons.get(
									result.get(i)).getPolygonPoint().get(j).getLongitude(), this.Polygons
									.get(result.get(i)).getPolygonPoint().get(j).getLatitude()));
				}
			}
			// Closes the ring back to the first point, so points A, B, C give A-B-C-A; the size
			// check skips this for a polygon with no points, which leaves an empty path.
			if (this.Polygons.get(result.get(i)).getPolygonPoint().size() > 0)
				path.lineTo(this.view.getMapXForPoint(this.Polygons.get(result.get(i))
					.getPolygonPoint().get(0).getLongitude(), this.Polygons.get(result.get(i))
					.getPolygonPoint().get(0).getLatitude()), this.view.getMapYForPoint(
					this.Polygons.get(result.get(i)).getPolygonPoint().get(0).getLongitude(),
					this.Polygons.get(result.get(i)).getPolygonPoint().get(0).getLatitude()));
			// Fill goes first so the outline is painted over it and stays visible along the edge.
			canvas.drawPath(path, paintPolygon_FILL);
			canvas.drawPath(path, paintPolygon_STROKE);

		}
	}

	@Override
	public boolean drawInScreenPixels() {
		return false;
	}

}
