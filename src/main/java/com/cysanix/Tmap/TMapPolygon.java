package com.cysanix.Tmap;

import java.util.ArrayList;

/**
 * 
 * TMapPolygon은 위도, 경도 좌표로 이루어진 Polygon 형태를 설정하고, 색상/투명도/두께 등의 설정을 다루는 Class입니다.<BR>
 * TMapPolygonLayer에 의해 화면에 출력됩니다.
 * 
 */
public class TMapPolygon {
	/**
	 * Polygon 구성 좌표 목록 TMapPoint
	 * 
	 */
	private ArrayList<TMapPoint> Points;
	private String id;
	private int AreaColor;
	private int LineColor;
	private int AreaAlpha;
	private int LineAlpha;
	private float width;

	/**
	 * Colors and width start at 0. Both alphas start at -1, outside the 0–255 range the setters
	 * describe.
	 */
	public TMapPolygon() {
		this.Points = new ArrayList<TMapPoint>();
		this.id = "";
		this.AreaColor = 0;
		this.LineColor = 0;
		this.AreaAlpha = -1;
		this.LineAlpha = -1;
		this.width = 0;
	}

	/**
	 * TMapPolygon 의 식별자로 지정할 ID String 값을 지정합니다.
	 *
	 * @param id			TMapPolygon 의 식별자로 지정할 ID String 을 인자로 하여 줍니다.
	 */
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * TMapPolygon 의 식별자로 지정한 String 값을 반환합니다.
	 *
	 * @return String   TMapPolygon 의 ID 값을 String 형식으로 반환합니다.
	 */
	public String getID() {
		return this.id;
	}

	/**
	 * Polygon을 구성하는 좌표를 순차적으로 추가하는 메소드 입니다.<BR>
	 *
	 * @param point 추가할 좌표 TMapPoint 를 인자로 하여 줍니다.
	 */
	public void addPolygonPoint(TMapPoint point) {
		this.Points.add(point);
	}

	/**
	 * Polygon을 구성하는 좌표 목록을 반환합니다.
	 *
	 * @return ArrayList<TMapPoint>  구성하는 TMapPoint 좌표의 ArrayList<TMapPoint>를 반환합니다.
	 */
	public ArrayList<TMapPoint> getPolygonPoint() {
		return this.Points;
	}

	/**
	 * Polygon 면에 대한 색상 정보를 지정합니다.<BR>
	 *
	 * @param color 		면 색상 정보를 ARGB 형식의 int 값으로 지정합니다.
	 */
	public void setAreaColor(int color) {
		this.AreaColor = color;
	}

	/**
	 * Polygon 면에 대한 색상 값을 반환합니다.<BR>
	 *
	 * @return int		Polygon 면에 대한 색상 값을 ARGB 형식의 int 값으로 반환합니다.
	 */
	public int getAreaColor() {
		return this.AreaColor;
	}

	/**
	 * Polygon의 Line 색상 정보를 지정합니다.<BR>
	 *
	 * @param color 		선 색상 정보를 ARGB 형식의 int 값으로 지정합니다.
	 */
	public void setLineColor(int color) {
		this.LineColor = color;
	}

	/**
	 * Polygon의 Line 색상 값을 반환합니다.<BR>
	 *
	 * @return int		Polygon Line 선에 대한 색상 값을 ARGB 형식의 int 값으로 반환합니다.
	 */
	public int getLineColor() {
		return this.LineColor;
	}

	/**
	 * Polygon 선에 대한 두께값을 지정합니다.<BR>
	 *
	 * @param width 	Polygon의 선 두께 값을 지정합니다. 기본값은 0입니다.
	 */
	public void setPolygonWidth(float width) {
		this.width = width;
	}

	/**
	 * Polygon 선에 대한 두께 값을 반환합니다.<BR>
	 *
	 * @return float	Polygon의 선 두께 값을 반환합니다.
	 */
	public float getPolygonWidth() {
		return this.width;
	}

	/**
	 * Polygon 영역에 대한 alpha 값을 지정합니다.<BR>
	 *
	 * @param alpha 	색상 alpha 값 (0~255) 을 지정합니다.
	 */
	public void setAreaAlpha(int alpha) {
		this.AreaAlpha = alpha;
	}

	/**
	 * Polygon 영역에 대한 alpha 값을 반환합니다.<BR>
	 *
	 * @return int		Polygon 영역에 대한 alpha 값을 반환합니다.
	 */
	public int getAreaAlpha() {
		return this.AreaAlpha;
	}

	/**
	 * Polygon Line 선에 대한 alpha 값을 지정합니다.<BR>
	 *
	 * @param alpha 	색상 alpha 값 (0~255) 을 지정합니다.
	 */
	public void setLineAlpha(int alpha) {
		this.LineAlpha = alpha;
	}

	/**
	 * Polygon Line 선에 대한 alpha 값을 반환합니다.<BR>
	 *
	 * @return int		Polygon Line 선에 대한 alpha 값을 반환합니다.
	 */
	public int getLineAlpha() {
		return this.LineAlpha;
	}

	/**
	 * Polygon의 Area 값을 반환합니다.<BR>
	 *
	 * @return long		Polygon의 Area 값을 반환합니다.
	 */
	public long getPolygonArea() {
		return getArea(this.Points);
	}

	/**
	 * Polygon의 Area 값을 KATECH 좌표 기준으로 계산합니다.<BR>
	 *
	 * @param region		면적을 구할 Polygon 좌표 목록 ArrayList<TMapPoint>를 인자로 하여 줍니다.
	 * 
	 * @return long		인자로 하여준 Polygon의 면적 값을 반환합니다.
	 */
	long getArea(ArrayList<TMapPoint> region) {
		// Twice the signed area, kept in long so products of coordinate differences do not
		// overflow int. An empty list skips both loops and returns 0.
		long twiceArea = 0;

		double minY = 0;
		double minX = 0;

		// 기준점 오프셋 (좌표 값을 작게 만들기 위함)
		for (int i = 0; i < region.size() - 2; i++) {
			minY = region.get(i).getKatechLat() < region.get(i + 1)
					.getKatechLat() ? region.get(i).getKatechLat() : region.get(i + 1)
					.getKatechLat();
			minX = region.get(i).getKatechLon() < region.get(i + 1)
					.getKatechLon() ? region.get(i).getKatechLon() : region.get(i + 1)
					.getKatechLon();
		}

		// 신발끈 공식
		for (int j = 0; j < region.size(); j++) {
			// Shoelace term: (j + 1) % size joins the last point back to the first. A common
			// offset leaves the sum unchanged except for the int truncation of each difference.
			// Example: Katech corners (lat,lon) (0,0),(0,10),(10,10),(10,0) give terms 0, -100,
			// -100, 0, so twiceArea is -200 and the area is 100.
			twiceArea += ((long) (int) (region.get(j).getKatechLat() - minY))
					* ((int) (region.get((j + 1) % region.size()).getKatechLon() - minX))
					- ((long) (int) (region.get((j + 1) % region.size()).getKatechLat() - minY))
					* ((int) (region.get(j).getKatechLon() - minX));
		}

		// Integer division drops the half from an odd sum. The sign only reflects winding order
		// and is removed below.
		long result = twiceArea / 2;
		if (result < 0)
			return -result;
		else
			return result;
	}
}
