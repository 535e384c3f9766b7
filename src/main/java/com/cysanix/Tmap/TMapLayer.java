/*
 * Defines what a layer on a TMapView implements: setup and teardown against the view, touch and
 * long-press handling that each return a boolean, and drawing onto a canvas for a
 * longitude/latitude rectangle.
 */
package com.cysanix.Tmap;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * TMapView 위에 그려지는 Layer 의 공통 interface 입니다.
 */
public interface TMapLayer {

	public void initLayer(TMapView view);

	public void destroyLayer();

	public boolean onTouchEvent(PointF point);

	public boolean onLongPressEvent(PointF point);

	public void draw(Canvas canvas, RectF lonLatRect, boolean isZooming);

	public boolean drawInScreenPixels();
}
