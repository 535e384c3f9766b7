/*
 * Draws one polyline as a stroked path, with a start icon on its first point and an end icon on
 * its last. initLayer stores the view, makes the stroke paint and loads both icons from class-path
 * resources. setIcon can swap the icons afterwards, but a call before initLayer is overwritten.
 * Each draw copies colour, alpha, width and dash effect from the polyline onto the paint and joins
 * the points in map coordinates. It then places the icons, either in rotated space under a
 * counter-rotated canvas or in plain map space, depending on setRotate.
 */
package com.cysanix.Tmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * 
 * TMapPathLayer는 TMapPolyLine 목록을 관리하지 않고, 단독으로 하나의 LineString을 화면에 출력하기 위한 클래스입니다.<BR>
 * 시작, 끝 지점에 해당하는 마커 이미지를 제공하고, TMapView가 회전(Bearing)된 각도에 따라 마커의 회전 여부를 결정합니다.
 * 
 */
public class TMapPathLayer implements TMapLayer {
	// 맵 뷰
	private TMapView view;
	// 사용자 좌표 제어를 위한 DisplayMetric
	private DisplayMetrics dm;

	/**
	 * Public so callers can replace the line or add points between frames; draw reads it fresh on
	 * every call.
	 */
	public TMapPolyLine polyline = new TMapPolyLine();
	/**
	 * Selects only how the two icons are placed; the line itself is always built from
	 * getMapXForPoint and getMapYForPoint.
	 */
	private boolean isRotate = true;
	/**
	 * Null until initLayer runs, then reconfigured from the polyline at the start of every draw.
	 */
	private Paint paintPath_STROKE = null;
	private Bitmap btStart;
	private Bitmap btEnd;

	@Override
	public void initLayer(TMapView view) {
		this.view = view;

		// Density Metrics
		dm = new DisplayMetrics();
		((WindowManager) this.view.getContext().getSystemService(
				this.view.getContext().WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		paintPath_STROKE = new Paint();
		paintPath_STROKE.setStyle(Paint.Style.STROKE);

		// Icon bitmaps come from the class loader under assets/, and both the raw and the buffered
		// stream are passed to MapUtils.closeStream once decoding is done.
		InputStream isStart = this.getClass().getClassLoader()
				.getResourceAsStream("assets/start.png");
		BufferedInputStream bisStart = new BufferedInputStream(isStart);
		this.btStart = BitmapFactory.decodeStream(bisStart);
		MapUtils.closeStream(isStart);
		MapUtils.closeStream(bisStart);

		InputStream isEnd = this.getClass().getClassLoader()
				.getResourceAsStream("assets/end.png");
		BufferedInputStream bisEnd = new BufferedInputStream(isEnd);
		this.btEnd = BitmapFactory.decodeStream(bisEnd);
		MapUtils.closeStream(isEnd);
		MapUtils.closeStream(bisEnd);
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
		// setAlpha comes after setColor because setColor replaces the paint's alpha with the
		// colour's own; a null path effect gives a solid line.
		this.paintPath_STROKE.setColor(this.polyline.getLineColor());
		this.paintPath_STROKE.setAlpha(this.polyline.getLineAlpha());
		this.paintPath_STROKE.setStrokeWidth(this.polyline.getLineWidth());
		this.paintPath_STROKE.setPathEffect(this.polyline.getPathEffect());
		// getMapXForPoint takes longitude first here, while the rotated variants used for the
		// icons below take latitude first.
		Path path = new Path();
		for (int i = 0; i < this.polyline.getLinePoint().size(); i++) {
			float line_x = this.view.getMapXForPoint(this.polyline.getLinePoint()
					.get(i).getLongitude(), this.polyline.getLinePoint().get(i)
					.getLatitude());
			float line_y = this.view.getMapYForPoint(this.polyline.getLinePoint()
					.get(i).getLongitude(), this.polyline.getLinePoint().get(i)
					.getLatitude());
			if (i == 0) {
				path.moveTo(line_x, line_y);
			} else {
				path.lineTo(line_x, line_y);
			}
		}

		canvas.drawPath(path, this.paintPath_STROKE);

		// An empty polyline draws an empty path and stops here, before the first point is indexed;
		// with a single point, both icons land on the same spot.
		if (this.polyline.getLinePoint().size() <= 0)
			return;

		if (isRotate) {
			float line_x_start = this.view.getRotatedMapXForPoint(this.polyline
					.getLinePoint().get(0).getLatitude(), this.polyline.getLinePoint()
					.get(0).getLongitude());
			float line_y_start = this.view.getRotatedMapYForPoint(this.polyline
					.getLinePoint().get(0).getLatitude(), this.polyline.getLinePoint()
					.get(0).getLongitude());

			// Counter-rotating around the view centre keeps each icon upright, and each save is
			// matched by a restore so the end icon starts from an untransformed canvas.
			canvas.save();
			canvas.rotate(-this.view.getRotate(), this.view.getCenterPointX(),
					this.view.getCenterPointY());
			// Anchors the icon's bottom centre on the point: a 30x40 icon at (50, 90) is drawn
			// from (35, 50).
			canvas.translate(line_x_start - this.btStart.getWidth() / 2, line_y_start
					- this.btStart.getHeight());
			canvas.drawBitmap(this.btStart, 0, 0, null);
			canvas.restore();

			float line_x_end = this.view.getRotatedMapXForPoint(this.polyline
					.getLinePoint().get(this.polyline.getLinePoint().size() - 1)
					.getLatitude(), this.polyline.getLinePoint()
					.get(this.polyline.getLinePoint().size() - 1).getLongitude());
			float line_y_end = this.view.getRotatedMapYForPoint(this.polyline
					.getLinePoint().get(this.polyline.getLinePoint().size() - 1)
					.getLatitude(), this.polyline.getLinePoint()
					.get(this.polyline.getLinePoint().size() - 1).getLongitude());

			canvas.save();
			canvas.rotate(-this.view.getRotate(), this.view.getCenterPointX(),
					this.view.getCenterPointY());
			canvas.translate(line_x_end - this.btEnd.getWidth() / 2, line_y_end
					- this.btEnd.getHeight());
			canvas.drawBitmap(this.btEnd, 0, 0, null);
			canvas.restore();
		} else {
			float line_x_start = this.view.getMapXForPoint(this.polyline.getLinePoint()
					.get(0).getLongitude(), this.polyline.getLinePoint().get(0)
					.getLatitude());
			float line_y_start = this.view.getMapYForPoint(this.polyline.getLinePoint()
					.get(0).getLongitude(), this.polyline.getLinePoint().get(0)
					.getLatitude());
			canvas.drawBitmap(this.btStart, line_x_start - this.btStart.getWidth() / 2,
					line_y_start - this.btStart.getHeight(), null);

			float line_x_end = this.view.getMapXForPoint(this.polyline.getLinePoint()
					.get(this.polyline.getLinePoint().size() - 1).getLongitude(),
					this.polyline.getLinePoint().get(this.polyline.getLinePoint().size() - 1)
							.getLatitude());
			float line_y_end = this.view.getMapYForPoint(this.polyline.getLinePoint()
					.get(this.polyline.getLinePoint().size() - 1).getLongitude(),
					this.polyline.getLinePoint().get(this.polyline.getLinePoint().size() - 1)
							.getLatitude());
			canvas.drawBitmap(this.btEnd, line_x_end - this.btEnd.getWidth() / 2,
					line_y_end - this.btEnd.getHeight(), null);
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
	 * Replaces both icons by reference; call it after initLayer, which otherwise reloads the
	 * default images over them.
	 */
	public void setIcon(Bitmap start, Bitmap end) {
		this.btStart = start;
		this.btEnd = end;
	}
}
