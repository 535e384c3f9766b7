/*
 * Calls each group of TMapData queries against the server that StubServer.start launches, once as
 * a blocking call and once with a listener: reverse geocoding, POI search by name, around a point
 * and by category, routes of each type, and a time-machine car route. Listener results go into a
 * queue with room for one, which answer() reads with a ten-second limit, so each test takes every
 * answer before it starts the next listener call. Route tests check that the polyline a call
 * returns matches the LineString coordinates of the route document for the same points.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import stub.StubServer;

/** J21, TMapData: each call group, synchronous and with its listener, against the T map stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)    // the JDK's TLS of the stand-in server fails on Conscrypt's EC parameters
public class TMapDataTest {
    private static final TMapPoint CITY_HALL = new TMapPoint(37.5664, 126.9778);
    private final TMapData data = new TMapData();
    /**
     * The capacity is one, and add() fails on a full queue, so two listener results must never be
     * waiting at the same time.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
        // The key is static and shared by every TMapData call in the class;
        // listenersHearOfAFailedRequest empties it for a while.
        TMapView.ApiKey = "tmap-test-key";
    }

    /** What a listener was given (listeners run on TMapData's worker thread). */
    @SuppressWarnings("unchecked")
    private <T> T answer() throws InterruptedException {
        // poll gives null after ten seconds, and the next line reports that as a listener that
        // never ran.
        Object o = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("listener not called", o);
        // The cast is unchecked, because the type the caller expects decides T, so a result of the
        // wrong type fails where the caller uses it.
        return (T) o;
    }

    private static List<String> names(List<TMapPOIItem> items) {
        List<String> names = new ArrayList<>();
        for (TMapPOIItem i : items) names.add(i.name);
        return names;
    }

    @Test
    public void addressOfACoordinate() throws Exception {
        assertEquals("서울 중구 태평로1가 31", data.convertGpsToAddress(CITY_HALL.getLatitude(), CITY_HALL.getLongitude()));
        // answers::add serves as the listener and puts the address string into the queue.
        data.convertGpsToAddress(35.1590, 129.1600, answers::add);
        assertEquals("부산 해운대구 우동 1411", answer());
    }

    @Test
    public void poiSearchByName() throws Exception {
        assertEquals(Arrays.asList("정동 카페", "명동 카페"), names(data.findAllPOI("카페")));
        // A name with no hits gives null, not an empty list.
        assertNull(data.findAllPOI("없는곳"));
        // The count argument caps the result: two are asked for and two come back.
        assertEquals(2, data.findTitlePOI("서울", 2).size());
        TMapPOIItem beach = data.findAddressPOI("해운대구").get(0);
        assertEquals("해운대해수욕장", beach.name);
        // Coordinates of a POI are kept as decimal strings, so they are compared as text.
        assertEquals("35.1587", beach.noorLat);
        assertEquals("129.1604", beach.noorLon);
        assertEquals("관광명소", beach.middleBizName);

        data.findAllPOI("기차역", answers::add);
        assertEquals(Arrays.asList("서울역", "부산역"), names(answer()));
        data.findTitlePOI("덕수궁", 5, answers::add);
        assertEquals("02-771-9951", ((List<TMapPOIItem>) answer()).get(0).telNo);
    }

    @Test
    public void poiSearchAroundAPoint() throws Exception {
        // Only the station with this exact name is checked, so other stations around the point
        // don't matter; get() fails the test if none matches.
        TMapPOIItem station = data.findAroundNamePOI(CITY_HALL, "지하철역").stream()
                .filter(i -> "시청역 1호선".equals(i.name)).findFirst().get();
        assertEquals("37.5657", station.noorLat);
        assertEquals("126.9769", station.noorLon);
        assertNotNull(station.distance);

        data.findAroundNamePOI(CITY_HALL, "카페", 1, 1, answers::add);
        assertEquals(1, ((List<TMapPOIItem>) answer()).size());      // the count asked for
    }

    @Test
    public void businessCategories() throws Exception {
        ArrayList<BizCategory> list = data.getBizCategory();
        BizCategory cafe = list.stream().filter(c -> "카페".equals(c.middleBizName)).findFirst().get();
        assertEquals("음식점", cafe.upperBizName);
        // Each middle category code begins with the code of its upper category.
        assertTrue(cafe.middleBizCode.startsWith(cafe.upperBizCode));

        data.getBizCategory(answers::add);
        // The listener form must give as many categories as the blocking call.
        assertEquals(list.size(), ((List<BizCategory>) answer()).size());
    }

    /** A failed request still reaches the listener, with no result, as the synchronous call's null. */
    @Test
    public void listenersHearOfAFailedRequest() throws Exception {
        TMapView.ApiKey = "";   // the server refuses the request
        try {
            // String.valueOf turns the null result into "null", because ArrayBlockingQueue does
            // not accept null elements.
            data.convertGpsToAddress(35.1590, 129.1600, a -> answers.add(String.valueOf(a)));
            assertEquals("null", answer());
            data.findAllPOI("카페", p -> answers.add(String.valueOf(p)));
            assertEquals("null", answer());
            data.findPathData(CITY_HALL, new TMapPoint(37.5547, 126.9707), l -> answers.add(String.valueOf(l)));
            assertEquals("null", answer());
        } finally {
            TMapView.ApiKey = "tmap-test-key";
        }
    }

    /** The points of a route line are those of its route document's LineStrings, from start to end. */
    private static void assertLine(TMapPolyLine line, Document doc, TMapPoint start, TMapPoint end) {
        List<String> got = new ArrayList<>(), want = new ArrayList<>();
        // Each point becomes "lon,lat", the order used by the coordinate text of the document.
        for (TMapPoint p : line.getLinePoint()) got.add(p.getLongitude() + "," + p.getLatitude());
        NodeList legs = doc.getElementsByTagName("LineString");
        // The coordinates of all LineStrings are joined in document order, and within one
        // LineString they are split on single spaces.
        for (int i = 0; i < legs.getLength(); i++) want.addAll(Arrays.asList(legs.item(i).getTextContent().trim().split(" ")));
        assertEquals(want, got);
        assertEquals(start.getLongitude() + "," + start.getLatitude(), got.get(0));
        assertEquals(end.getLongitude() + "," + end.getLatitude(), got.get(got.size() - 1));
    }

    @Test
    public void routesOfEachTypeAsLineAndDocument() throws Exception {
        TMapPoint start = new TMapPoint(37.5663, 126.9779), end = new TMapPoint(37.5547, 126.9707);
        // For the car route, findPathData gives the line and findPathDataAll gives the document
        // for the same two points.
        assertLine(data.findPathData(start, end), data.findPathDataAll(start, end), start, end);
        TMapData.TMapPathType walk = TMapData.TMapPathType.PEDESTRIAN_PATH, bike = TMapData.TMapPathType.BICYCLE_PATH;
        assertLine(data.findPathDataWithType(walk, start, end), data.findPathDataAllType(walk, start, end), start, end);

        // Each listener result is taken before the next call, because the queue holds only one.
        data.findPathDataWithType(bike, start, end, answers::add);
        TMapPolyLine bikeLine = answer();
        data.findPathDataAllType(bike, start, end, answers::add);
        assertLine(bikeLine, answer(), start, end);
        data.findPathData(start, end, answers::add);
        TMapPolyLine carLine = answer();
        data.findPathDataAll(start, end, answers::add);
        assertLine(carLine, answer(), start, end);
    }

    private static String text(Document doc, String tag) {
        return doc.getElementsByTagName(tag).item(0).getTextContent();
    }

    @Test
    public void timeMachineRouteThroughWayPoints() throws Exception {
        HashMap<String, String> info = new HashMap<>();
        info.put("rStName", "시청");
        info.put("rStlat", "37.5663");
        info.put("rStlon", "126.9779");
        info.put("rGoName", "서울역");
        info.put("rGolat", "37.5547");
        info.put("rGolon", "126.9707");
        info.put("type", "arrival");
        // Z parses a numeric offset such as +0900, which is how the arrival text is written.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date arrival = format.parse("2024-05-01T09:00:00+0900");
        // One way point between start and goal, whose coordinates must appear somewhere in the
        // returned document.
        ArrayList<TMapPoint> way = new ArrayList<>(Arrays.asList(new TMapPoint(37.5633, 126.9873)));
        Document doc = data.findTimeMachineCarPath(info, arrival, way);

        // The arrival time in the document is parsed with the same pattern and must equal the Date
        // that was sent.
        assertEquals(arrival, format.parse(text(doc, "tmap:arrivalTime")));   // the time and its type as sent
        assertTrue(text(doc, "coordinates").startsWith("126.9779,37.5663"));
        assertTrue(doc.getDocumentElement().getTextContent().contains("126.9873,37.5633"));    // through the way point
        // item(1) is the second name element, which holds the goal's name.
        assertEquals("서울역", doc.getElementsByTagName("name").item(1).getTextContent());
    }
}
