package com.cysanix.Tmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21, figures: TMapPolygon's area. */
@RunWith(RobolectricTestRunner.class)
public class TMapGeometryTest {
    /**
     * KATECH area of a triangle from Seoul City Hall to points some 200 km away, against the shoelace formula over
     * the corners' own KATECH coordinates: its coordinate products pass the int range.
     */
    @Test
    public void polygonArea() {
        TMapPoint[] corners = {new TMapPoint(37.5665, 126.9780), new TMapPoint(35.5, 127.5), new TMapPoint(37.0, 129.5)};
        TMapPolygon triangle = new TMapPolygon();
        double twice = 0;
        for (int i = 0; i < corners.length; i++) {
            // The modulo wraps the last corner back to the first. This closes the triangle for the
            // shoelace sum.
            TMapPoint p = corners[i], q = corners[(i + 1) % corners.length];
            twice += p.getKatechLon() * q.getKatechLat() - q.getKatechLon() * p.getKatechLat();
            triangle.addPolygonPoint(p);
        }
        double area = Math.abs(twice) / 2;   // about 2.43e10 m2
        // The tolerance is relative: for 2.43e10 m2, any difference up to about 2.43e6 m2 passes.
        assertEquals(area, triangle.getPolygonArea(), area * 1e-4);
    }
}
