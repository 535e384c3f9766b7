/*
 * Draws each kind of layer onto a white 400x400 bitmap through a TMapView of that size, centred on
 * LAT and LON at zoom 16. Single pixels are then read to check for the shape's colour where a
 * shape should be and for white just beside it. The POI layer is checked through hit tests
 * instead. At this zoom and latitude, 0.001 degree is about 46.5 px east-west and about 58.5 px
 * north-south, which gives the pixel offsets used below.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J21, layers: each draws on a bitmap canvas through the TMapView stand-in (centre = Seoul City Hall, 400x400). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TMapLayerTest {
    private static final double LAT = 37.5665, LON = 126.9780;
    private TMapView view;
    private Bitmap bitmap;
    private Canvas canvas;

    @Before
    public void setUp() {
        view = new TMapView(RuntimeEnvironment.getApplication());
        // Gives the view its 400x400 size, so the centre point maps to pixel (200, 200).
        view.layout(0, 0, 400, 400);
        view.setCenterPoint(LON, LAT);
        view.setZoomLevel(16);
        bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // With a white background, any pixel no layer touched reads as Color.WHITE.
        bitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(bitmap);
    }

    private void draw(TMapLayer layer) {
        // initLayer is called before draw, so the layer has the view it maps points through.
        layer.initLayer(view);
        layer.draw(canvas, new RectF(), false);
    }

    private static TMapPOIItem poi(double lat, double lon) {
        TMapPOIItem item = new TMapPOIItem();
        // POI positions are strings, so the doubles are stored in their decimal text form.
        item.noorLat = String.valueOf(lat);
        item.noorLon = String.valueOf(lon);
        return item;
    }

    @Test
    public void poiLayerPicksThePOIsNearATouch() {
        TMapPOILayer layer = new TMapPOILayer();
        layer.POIITem.add(poi(LAT, LON));   // at the view's centre
        layer.POIITem.add(poi(LAT, LON + 0.0002));   // 9 px east
        layer.initLayer(view);
        // A touch at (203, 195), a few pixels from the centre, picks both POIs, the one at the
        // centre and the one 9 px east; (300, 300) is far from both.
        assertEquals(2, layer.onClickEvent(new PointF(203, 195)).size());
        assertEquals(0, layer.onClickEvent(new PointF(300, 300)).size());
    }

    @Test
    public void polyLineAndPathLayersDrawTheirLines() {
        TMapPolyLine line = new TMapPolyLine();
        line.addLinePoint(new TMapPoint(LAT, LON));
        line.addLinePoint(new TMapPoint(LAT, LON + 0.002));  // 93 px east
        line.setLineColor(Color.BLUE);
        line.setLineAlpha(255);
        TMapPolyLineLayer lines = new TMapPolyLineLayer();
        lines.PolyLines.put("east", line);
        draw(lines);
        // Pixel (250, 200) lies on the eastward line, 50 px from its start, and 10 px lower is off
        // the line.
        assertEquals(Color.BLUE, bitmap.getPixel(250, 200));
        assertEquals(Color.WHITE, bitmap.getPixel(250, 210));

        TMapPolyLine south = new TMapPolyLine();
        south.addLinePoint(new TMapPoint(LAT, LON));
        south.addLinePoint(new TMapPoint(LAT - 0.002, LON));  // about 117 px south
        south.setLineColor(Color.GREEN);
        south.setLineAlpha(255);
        TMapPathLayer path = new TMapPathLayer();
        path.polyline = south;
        draw(path);   // start/end markers come from assets/start.png, assets/end.png
        // 40 px below the centre lies on the southward path, and 10 px west of that point is off
        // the line.
        assertEquals(Color.GREEN, bitmap.getPixel(200, 240));
        assertEquals(Color.WHITE, bitmap.getPixel(190, 240));
    }

    @Test
    public void polygonLayerFillsTheArea() {
        TMapPolygon square = new TMapPolygon();
        square.addPolygonPoint(new TMapPoint(LAT + 0.001, LON - 0.001));
        square.addPolygonPoint(new TMapPoint(LAT + 0.001, LON + 0.001));
        square.addPolygonPoint(new TMapPoint(LAT - 0.001, LON + 0.001));
        square.addPolygonPoint(new TMapPoint(LAT - 0.001, LON - 0.001));
        square.setAreaColor(Color.YELLOW);
        square.setAreaAlpha(255);
        square.setLineColor(Color.BLACK);
        square.setLineAlpha(255);
        square.setPolygonWidth(2);
        TMapPolygonLayer layer = new TMapPolygonLayer();
        layer.Polygons.put("block", square);
        // An empty polygon is added next to the square, and the square must still be drawn.
        layer.Polygons.put("new", new TMapPolygon());   // no points yet
        draw(layer);
        // The centre is inside the square, so it shows the fill colour.
        assertEquals(Color.YELLOW, bitmap.getPixel(200, 200));
        assertEquals(Color.BLACK, bitmap.getPixel(200 - 47, 200));  // west edge
        // 60 px west and 70 px south both lie beyond the square's edges, which are about 47 px and
        // 58 px from the centre.
        assertEquals(Color.WHITE, bitmap.getPixel(200 - 60, 200));
        assertEquals(Color.WHITE, bitmap.getPixel(200, 200 + 70));
    }
}
