/*
 * Carries one POI search result as string fields and supplies the bitmap used as its map marker.
 */
package com.cysanix.Tmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * POI 정보 (TMapData 검색 결과). TMapPOILayer 가 noorLat, noorLon 위치에 getIcon() 마커를 그립니다.
 */
public class TMapPOIItem {
	public String id;
	public String name;
	public String telNo;
	public String frontLat;
	public String frontLon;
	public String noorLat;
	public String noorLon;
	public String upperAddrName;
	public String middleAddrName;
	public String lowerAddrName;
	public String detailAddrName;
	public String firstNo;
	public String secondNo;
	public String upperBizName;
	public String middleBizName;
	public String lowerBizName;
	public String rpFlag;
	public String parkFlag;
	public String detailInfoFlag;
	public String desc;
	public String distance;

	/**
	 * Filled lazily by getIcon and reused on later calls.
	 */
	private Bitmap icon;

	/**
	 * 마커 이미지 (기본 마커: 빨간 원).
	 */
	public Bitmap getIcon() {
		if (icon == null) {
			// Builds a 24x24 ARGB bitmap with an anti-aliased red circle of radius 10 centred at
			// (12,12), which leaves a 2-pixel transparent margin; this runs only on the first
			// call.
			icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			new Canvas(icon).drawCircle(12, 12, 10, paint);
		}
		return icon;
	}
}
