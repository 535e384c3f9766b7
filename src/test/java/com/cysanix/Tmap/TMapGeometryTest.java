package com.cysanix.Tmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21, figures: KATECH (TM128) projection, distances, TMapPolyLine length, TMapCircle and TMapPolygon. */
@RunWith(RobolectricTestRunner.class)
public class TMapGeometryTest {
    /** Mean earth radius of the haversine distance (m). */
    private static final double R = 6371000;

    /**
     * Reference KATECH values made with PROJ 9 (cs2cs), an independent implementation: from +proj=longlat
     * +datum=WGS84 to +proj=tmerc +lat_0=38 +lon_0=128 +k=0.9999 +x_0=400000 +y_0=600000 +ellps=bessel
     * +towgs84=-146.43,507.89,681.46 +units=m (KATECH: Bessel 1841, origin 38N 128E).
     */
    @Test
    public void katechProjection() {
        double[][] wgsToKatech = {
                {37.5665, 126.9780, 309913.2132, 552080.3193},   // Seoul City Hall
                {35.1796, 129.0756, 498165.1255, 287277.5499},   // Busan
                {38.0, 128.0, 400197.2830, 599700.4655}};        // the origin, shifted by the datum change
        for (double[] c : wgsToKatech) {
            TMapPoint p = new TMapPoint(c[0], c[1]);
            assertEquals(c[2], p.getKatechLon(), 0.01);
            assertEquals(c[3], p.getKatechLat(), 0.01);
        }
        TMapCircle circle = new TMapCircle();
        circle.setCenterPoint(new TMapPoint(37.5665, 126.9780));
        assertEquals(309913.2132, circle.getCenterPoint().getKatechLon(), 0.01);
        assertEquals(552080.3193, circle.getCenterPoint().getKatechLat(), 0.01);
    }

    @Test
    public void distances() {
        double degree = R * Math.PI / 180;  // one degree of a great circle
        assertEquals(degree, MapUtils.getDistance(new TMapPoint(37, 127), new TMapPoint(38, 127)), 1e-6);
        assertEquals(R * Math.PI / 2, MapUtils.getDistance(new TMapPoint(0, 0), new TMapPoint(0, 90)), 1e-6);

        TMapPolyLine line = new TMapPolyLine();
        line.addLinePoint(new TMapPoint(0, 0));
        line.addLinePoint(new TMapPoint(0, 0.5));
        line.addLinePoint(new TMapPoint(0, 1));
        line.addLinePoint(new TMapPoint(1, 1));
        assertEquals(2 * degree, line.getDistance(), 1e-6);
    }

    /** KATECH area of a block near Seoul City Hall; PROJ corners (see above) give 980726 m2 by the shoelace formula. */
    @Test
    public void polygonArea() {
        TMapPolygon block = new TMapPolygon();
        double[][] corners = {{37.55, 126.97}, {37.55, 126.98}, {37.56, 126.98}, {37.56, 126.97}};
        for (double[] c : corners) block.addPolygonPoint(new TMapPoint(c[0], c[1]));
        assertEquals(980726, block.getPolygonArea(), 980726 * 0.005);
        block.addPolygonPoint(new TMapPoint(corners[0][0], corners[0][1]));  // as a closed ring: the same area
        assertEquals(980726, block.getPolygonArea(), 980726 * 0.005);
    }
}
