package com.cysanix.Tmap;

/**
 * WGS84 위도, 경도 좌표. getKatechLat / getKatechLon 은 같은 지점의 KATECH (TM128) 좌표를 반환합니다.
 */
public class TMapPoint {
	// WGS84 와 Bessel 1841 타원체
	private static final double WGS84_A = 6378137.0, WGS84_F = 1 / 298.257223563;
	private static final double BESSEL_A = 6377397.155, BESSEL_F = 1 / 299.1528128;
	// WGS84 -> Bessel (한국 Tokyo datum) 지심좌표 이동량 (m)
	private static final double DX = -146.43, DY = 507.89, DZ = 681.46;
	// KATECH: 원점 38N 128E, 축척 0.9999, 가산값 X 400000, Y 600000
	private static final double LAT0 = Math.toRadians(38), LON0 = Math.toRadians(128);
	private static final double K0 = 0.9999, FALSE_EASTING = 400000, FALSE_NORTHING = 600000;

	private double latitude;
	private double longitude;

	public TMapPoint(double lat, double lon) {
		this.latitude = lat;
		this.longitude = lon;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** KATECH Y (북쪽 방향, m) */
	public double getKatechLat() {
		// Each getter reruns the full conversion.
		return toKatech()[1];
	}

	/** KATECH X (동쪽 방향, m) */
	public double getKatechLon() {
		return toKatech()[0];
	}

	/**
	 * Returns {east, north} in metres. The steps are a datum shift to Bessel, then a Transverse
	 * Mercator projection about 38N 128E.
	 */
	private double[] toKatech() {
		// WGS84 위경도 -> 지심좌표 -> Bessel 지심좌표
		double e2 = WGS84_F * (2 - WGS84_F);
		double phi = Math.toRadians(latitude), lam = Math.toRadians(longitude);
		double n = WGS84_A / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
		// Subtracting DX, DY and DZ moves the WGS84 geocentric point into the Bessel frame.
		// Ellipsoid height is taken as 0.
		double x = n * Math.cos(phi) * Math.cos(lam) - DX;
		double y = n * Math.cos(phi) * Math.sin(lam) - DY;
		double z = n * (1 - e2) * Math.sin(phi) - DZ;

		// Bessel 지심좌표 -> Bessel 위경도
		double be2 = BESSEL_F * (2 - BESSEL_F);
		double p = Math.sqrt(x * x + y * y);
		lam = Math.atan2(y, x);
		phi = Math.atan2(z, p * (1 - be2));
		// Ten fixed iterations refine the latitude. h is the ellipsoid height left over after the
		// datum shift.
		for (int i = 0; i < 10; i++) {
			n = BESSEL_A / Math.sqrt(1 - be2 * Math.sin(phi) * Math.sin(phi));
			double h = p / Math.cos(phi) - n;
			phi = Math.atan2(z, p * (1 - be2 * n / (n + h)));
		}

		// Transverse Mercator (Snyder)
		double ep2 = be2 / (1 - be2);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		n = BESSEL_A / Math.sqrt(1 - be2 * sin * sin);
		// a is the longitude offset from 128E, scaled by cos(latitude). A Bessel point at exactly
		// 38N 128E maps to (400000, 600000).
		double t = tan * tan, c = ep2 * cos * cos, a = (lam - LON0) * cos;
		double east = FALSE_EASTING + K0 * n * (a + (1 - t + c) * a * a * a / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120);
		double north = FALSE_NORTHING + K0 * (meridian(phi, be2) - meridian(LAT0, be2) + n * tan * (a * a / 2
				+ (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
		return new double[] { east, north };
	}

	/** 적도에서 위도 phi 까지의 자오선 호 길이 (Bessel) */
	private static double meridian(double phi, double e2) {
		// The series is cut off after the e6 terms.
		double e4 = e2 * e2, e6 = e4 * e2;
		return BESSEL_A * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
	}
}
