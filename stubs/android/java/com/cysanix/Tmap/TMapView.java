// Stand-in for the T map SDK's map renderer (TMapView), which is not rebuilt: a plain View holding the statics the
// com.cysanix.Tmap package reads (ApiKey, TileType) and the screen/coordinate conversions its layers call
// (Web Mercator, 256-pixel tiles, around a centre point, no rotation), so the layers can draw on a canvas.
package com.cysanix.Tmap;

import android.content.Context;
import android.view.View;

public class TMapView extends View {
	/** appKey sent with every TMapData request */
	public static String ApiKey;
	/** 2 = HD tiles, otherwise SD */
	public static int TileType;

	private double centerLon;
	private double centerLat;
	private int zoomLevel = 15;

	public TMapView(Context context) {
		super(context);
	}

	public void setCenterPoint(double lon, double lat) {
		centerLon = lon;
		centerLat = lat;
	}

	public void setZoomLevel(int zoom) {
		zoomLevel = zoom;
	}

	public int getMapXForPoint(double lon, double lat) {
		return getCenterPointX() + (int) Math.round(worldX(lon) - worldX(centerLon));
	}

	public int getMapYForPoint(double lon, double lat) {
		return getCenterPointY() + (int) Math.round(worldY(lat) - worldY(centerLat));
	}

	public int getRotatedMapXForPoint(double lat, double lon) {
		return getMapXForPoint(lon, lat);
	}

	public int getRotatedMapYForPoint(double lat, double lon) {
		return getMapYForPoint(lon, lat);
	}

	public float getRotate() {
		return 0;
	}

	public int getCenterPointX() {
		return getWidth() / 2;
	}

	public int getCenterPointY() {
		return getHeight() / 2;
	}

	private double worldX(double lon) {
		return (lon + 180) / 360 * 256 * (1 << zoomLevel);
	}

	private double worldY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * (1 << zoomLevel);
	}
}
