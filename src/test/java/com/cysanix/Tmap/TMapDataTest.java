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

import stub.StubServer;

/** J21, TMapData: each call group, synchronous and with its listener, against the T map stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)    // the JDK's TLS of the stand-in server fails on Conscrypt's EC parameters
public class TMapDataTest {
    private static final TMapPoint CITY_HALL = new TMapPoint(37.5664, 126.9778);
    private final TMapData data = new TMapData();
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
        TMapView.ApiKey = "tmap-test-key";
    }

    /** What a listener was given (listeners run on TMapData's worker thread). */
    @SuppressWarnings("unchecked")
    private <T> T answer() throws InterruptedException {
        Object o = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("listener not called", o);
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
        data.convertGpsToAddress(35.1590, 129.1600, answers::add);
        assertEquals("부산 해운대구 우동 1411", answer());
    }

    @Test
    public void poiSearchByName() throws Exception {
        assertEquals(Arrays.asList("정동 카페", "명동 카페"), names(data.findAllPOI("카페")));
        assertNull(data.findAllPOI("없는곳"));
        assertEquals(2, data.findTitlePOI("서울", 2).size());
        TMapPOIItem beach = data.findAddressPOI("해운대구").get(0);
        assertEquals("해운대해수욕장", beach.name);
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
        // nearest first, only within the radius (km), distance in km
        List<TMapPOIItem> subway = data.findAroundNamePOI(CITY_HALL, "지하철역");
        assertEquals(Arrays.asList("시청역 1호선", "을지로입구역"), names(subway));
        assertEquals(MapUtils.getDistance(CITY_HALL, new TMapPoint(37.5657, 126.9769)) / 1000,
                Double.parseDouble(subway.get(0).distance), 0.001);
        assertEquals(Arrays.asList("서울역"), names(data.findAroundNamePOI(CITY_HALL, "기차역", 5, 10)));
        assertNull(data.findAroundNamePOI(CITY_HALL, "해수욕장", 33, 10));

        data.findAroundNamePOI(CITY_HALL, "카페", 1, 1, answers::add);
        assertEquals(Arrays.asList("정동 카페"), names(answer()));
    }

    @Test
    public void businessCategories() throws Exception {
        ArrayList<BizCategory> list = data.getBizCategory();
        BizCategory cafe = list.stream().filter(c -> "카페".equals(c.middleBizName)).findFirst().get();
        assertEquals("음식점", cafe.upperBizName);
        assertTrue(cafe.middleBizCode.startsWith(cafe.upperBizCode));

        data.getBizCategory(answers::add);
        assertEquals(list.size(), ((List<BizCategory>) answer()).size());
    }

    private static void assertPoints(TMapPolyLine line, double... latLon) {
        ArrayList<TMapPoint> points = line.getLinePoint();
        List<String> got = new ArrayList<>(), want = new ArrayList<>();
        for (TMapPoint p : points) {
            String s = p.getLatitude() + "," + p.getLongitude();
            if (got.isEmpty() || !got.get(got.size() - 1).equals(s)) got.add(s);  // legs share their ends
        }
        for (int i = 0; i < latLon.length; i += 2) want.add(latLon[i] + "," + latLon[i + 1]);
        assertEquals(want, got);
    }

    @Test
    public void routesOfEachTypeAsLineAndDocument() throws Exception {
        TMapPoint start = new TMapPoint(37.5663, 126.9779), end = new TMapPoint(37.5547, 126.9707);
        assertPoints(data.findPathData(start, end), 37.5663, 126.9779, 37.5663, 126.9707, 37.5547, 126.9707);
        assertPoints(data.findPathDataWithType(TMapData.TMapPathType.PEDESTRIAN_PATH, start, end),
                37.5663, 126.9779, 37.5547, 126.9707);
        data.findPathDataWithType(TMapData.TMapPathType.BICYCLE_PATH, start, end, answers::add);
        assertPoints(answer(), 37.5663, 126.9779, 37.5547, 126.9779, 37.5547, 126.9707);
        data.findPathData(start, end, answers::add);
        assertPoints(answer(), 37.5663, 126.9779, 37.5663, 126.9707, 37.5547, 126.9707);

        Document car = data.findPathDataAll(start, end);
        double meters = data.findPathData(start, end).getDistance();
        assertEquals(meters, Double.parseDouble(text(car, "tmap:totalDistance")), 1);
        Document walk = data.findPathDataAllType(TMapData.TMapPathType.PEDESTRIAN_PATH, start, end);
        assertEquals(1, walk.getElementsByTagName("LineString").getLength());
        // on foot at 4 km/h
        assertEquals(data.findPathDataWithType(TMapData.TMapPathType.PEDESTRIAN_PATH, start, end).getDistance() / (4 / 3.6),
                Double.parseDouble(text(walk, "tmap:totalTime")), 1);
        data.findPathDataAllType(TMapData.TMapPathType.BICYCLE_PATH, start, end, answers::add);
        assertEquals(2, ((Document) answer()).getElementsByTagName("LineString").getLength());
        data.findPathDataAll(start, end, answers::add);
        assertEquals(text(car, "coordinates"), text(answer(), "coordinates"));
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
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date arrival = format.parse("2024-05-01T09:00:00+0900");
        ArrayList<TMapPoint> way = new ArrayList<>(Arrays.asList(new TMapPoint(37.5633, 126.9873)));
        Document doc = data.findTimeMachineCarPath(info, arrival, way);

        TMapPolyLine path = new TMapPolyLine();
        for (double[] p : new double[][] {{37.5663, 126.9779}, {37.5663, 126.9873}, {37.5633, 126.9873},
                {37.5633, 126.9707}, {37.5547, 126.9707}}) {
            path.addLinePoint(new TMapPoint(p[0], p[1]));
        }
        long seconds = Math.round(path.getDistance() / (40 / 3.6));  // by car at 40 km/h
        assertEquals(arrival, format.parse(text(doc, "tmap:arrivalTime")));
        assertEquals(arrival.getTime() - seconds * 1000, format.parse(text(doc, "tmap:departureTime")).getTime());
        assertTrue(doc.getElementsByTagName("LineString").item(1).getTextContent().startsWith("126.9873,37.5663 126.9873,37.5633"));
        assertEquals("서울역", doc.getElementsByTagName("name").item(1).getTextContent());
    }
}
