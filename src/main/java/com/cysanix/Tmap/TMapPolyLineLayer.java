/*
 * Draws every polyline in the PolyLines map as an open stroked path, in the map's insertion order.
 * One shared stroke paint, made in initLayer, is reset from each line's colour, alpha, width and
 * dash effect before that line is drawn. Because of that reset, no style carries over from the
 * previous line.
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
 * TMapPolyLineLayer는 TMapPolyLine 목록을 관리하는 class입니다.<BR>
 * 여러 개의 PolyLine들을 MAP에 출력합니다.
 * 
 */
public class TMapPolyLineLayer implements TMapLayer {

	/**
	 *  PolyLine 목록을 관리합니다.<BR>
	 * 
	 */
	public Map<String, TMapPolyLine> PolyLines = new LinkedHashMap<String, TMapPolyLine>();
	private TMapView view = null;
	private DisplayMetrics dm = null;
	private Paint paintPolyLine_STROKE = null;

	@Override
	public void initLayer(TMapView view) {
		this.view = view;
		this.dm = new DisplayMetrics();
		((WindowManager) this.view.getContext().getSystemService(
				this.view.getContext().WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(this.dm);
		this.paintPolyLine_STROKE = new Paint();
		this.paintPolyLine_STROKE.setStyle(Paint.Style.STROKE);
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
		// The keys are copied to a list and each line is fetched by key; a line with no points
		// yields an empty path and draws nothing.
		ArrayList<String> result = new ArrayList<String>(this.PolyLines.keySet());
		for(int i = 0; i < result.size(); i++){
			this.paintPolyLine_STROKE.setColor(this.PolyLines.get(result.get(i)).getLineColor());
			// Alpha is set after colour because setColor overwrites alpha with the colour's own,
			// and the path effect is set every time, even to null, so a dash from the previous
			// line is cleared.
			this.paintPolyLine_STROKE.setAlpha(this.PolyLines.get(result.get(i)).getLineAlpha());
			this.paintPolyLine_STROKE.setStrokeWidth(this.PolyLines.get(result.get(i)).getLineWidth());
			this.paintPolyLine_STROKE.setPathEffect(this.PolyLines.get(result.get(i)).getPathEffect());
			Path path = new Path();
			for (int j = 0; j < this.PolyLines.get(result.get(i)).getLinePoint().size(); j++) {
				// The first point starts the path and later points are joined in list order,
				// longitude passed first; the path is left open, so the last point is not joined
				// back to the first.
				if (j == 0) {
					path.moveTo(this.view.getMapXForPoint(this.PolyLines.get(
							result.get(i)).getLinePoint().get(j).getLongitude(), this.PolyLines
							.get(result.get(i)).getLinePoint().get(j).getLatitude()), this.view
							.getMapYForPoint(this.PolyLines.get(result.get(i)).getLinePoint().get(j)
									.getLongitude(), this.PolyLines.get(result.get(i))
									.getLinePoint().get(j).getLatitude()));
				} else {
					path.lineTo(this.view.getMapXForPoint(this.PolyLines
							.get(result.get(i)).getLinePoint().get(j).getLongitude(), this.PolyLines
							.get(result.get(i)).getLinePoint().get(j).getLatitude()), this.view
							.getMapYForPoint(this.PolyLines.get(result.get(i)).getLinePoint()
									.get(j).getLongitude(), this.PolyLines.get(result.get(i))
									.getLinePoint().get(j).getLatitude()));
				}
			}
			canvas.drawPath(path, this.paintPolyLine_STROKE);
		}
	}

	@Override
	public boolean drawInScreenPixels() {
		return false;
	}
}
