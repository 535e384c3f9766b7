/*
 * Static helpers that close a stream while ignoring IOException and give the great-circle distance
 * in metres between two TMapPoints.
 */
package com.cysanix.Tmap;

import java.io.Closeable;
import java.io.IOException;

public class MapUtils {

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 두 좌표 사이의 거리 (m, 구면 haversine, 지구 반지름 6371km).
	 */
	public static double getDistance(TMapPoint p1, TMapPoint p2) {
		double R = 6371; // km
		double dLat = Math.toRadians(p2.getLatitude() - p1.getLatitude());
		double dLon = Math.toRadians(p2.getLongitude() - p1.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(p1.getLatitude())) * Math.cos(Math.toRadians(p2.getLatitude()))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// R is in km and c is in radians, so multiplying by 1000 gives metres; two points one
		// degree of latitude apart give c ≈ 0.017453, or about 111,195 m.
		return R * c * 1000;
	}
}
