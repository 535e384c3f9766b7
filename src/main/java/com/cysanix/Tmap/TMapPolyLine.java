package com.cysanix.Tmap;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.ArrayList;

/**
 * 
 * TMapPolyLine은 위도, 경도 좌표로 이루어진 LineString을 이용해 형태를 설정하고, 색상/투명도/길이/두께 등의 설정을 다루는 Class입니다.<BR>
 * TMapPolyLineLayer에 의해 화면에 출력됩니다.
 * 
 */
public class TMapPolyLine {
	/**
	 * Polyline 구성 좌표 TMapPoint 
	 * 
	 */
	private ArrayList<TMapPoint> Points;
	private String id;
	private int LineColor;
	private int LineAlpha;
	private float width;
	private DashPathEffect LineDashPath;

	/**
	 * Defaults are red, alpha 200, width 7, and a solid line (null dash effect).
	 */
	public TMapPolyLine() {
		this.Points = new ArrayList<TMapPoint>();
		this.id = "";
		this.LineColor = Color.RED;
		this.LineAlpha = 200;
		this.width = 7;
		this.LineDashPath = null;
	}

	/**
	 * TMapPolyLine 의 식별자로 지정할 ID String 값을 지정합니다.
	 *
	 * @param id			TMapPolyLine 의 식별자로 지정할 ID String 을 인자로 하여 줍니다.
	 */
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * TMapPolyLine 의 식별자로 지정한 String 값을 반환합니다.
	 *
	 * @return String   TMapPolyLine 의 ID 값을 String 형식으로 반환합니다.
	 */
	public String getID() {
		return this.id;
	}

	/**
	 * PolyLine을 구성하는 TMapPoint를 순차적으로 추가하는 메소드 입니다.<BR>
	 *
	 * @param point 추가할 좌표 TMapPoint 를 인자로 하여 줍니다.
	 */
	public void addLinePoint(TMapPoint point) {
		this.Points.add(point);
	}

	/**
	 * PolyLine을 구성하는 TMapPoint 목록을 반환합니다.
	 *
	 * @return ArrayList<TMapPoint>   구성하는 TMapPoint 좌표의 ArrayList<TMapPoint>를 반환합니다.
	 */
	public ArrayList<TMapPoint> getLinePoint() {
		// Returns the live list, not a copy. Edits to it change what the layers draw.
		return this.Points;
	}

	/**
	 * PolyLine 전체의 거리 정보를 반환합니다.<BR>
	 *
	 * @return double   PolyLine의 거리 값을  반환합니다.
	 */
	public double getDistance() {
		double distance = 0;
		// Fewer than two points gives 0. Each step adds segment i to i+1, and the break at size-2
		// keeps i+1 in range. For example, 3 points sum segments 0–1 and 1–2.
		if (this.Points.size() > 1) {
			for (int i = 0; i < Points.size(); i++) {
				distance += MapUtils.getDistance(this.Points.get(i), this.Points
						.get(i + 1));
				if (i == this.Points.size() - 2) {
					break;
				}
			}
		}
		return distance;
	}

	/**
	 * PolyLine 선에 대한 색상 정보를 지정합니다.<BR>
	 *
	 * @param color 		선 색상 정보를 ARGB 형식의 int 값으로 지정합니다.
	 */
	public void setLineColor(int color) {
		this.LineColor = color;
	}

	/**
	 * PolyLine 선에 대한 색상 값을 반환합니다.<BR>
	 *
	 * @return int		PolyLine 선에 대한 색상 값을 ARGB 형식의 int 값으로 반환합니다.
	 */
	public int getLineColor() {
		return this.LineColor;
	}

	/**
	 * PolyLine 선에 대한 두께값을 지정합니다.<BR>
	 *
	 * @param width 	PolyLine의 선 두께 값을 지정합니다. 기본값은 7입니다.
	 */
	public void setLineWidth(float width) {
		this.width = width;
	}

	/**
	 * PolyLine 선에 대한 두께 값을 반환합니다.<BR>
	 *
	 * @return float	PolyLine의 선 두께 값을 반환합니다.
	 */
	public float getLineWidth() {
		return this.width;
	}

	/**
	 * PolyLine 선에 대한 alpha 값을 지정합니다.<BR>
	 *
	 * @param alpha 	색상 alpha 값 (0~255) 을 지정합니다.
	 */
	public void setLineAlpha(int alpha) {
		this.LineAlpha = alpha;
	}

	/**
	 * PolyLine 선에 대한 alpha 값을 반환합니다.<BR>
	 *
	 * @return int		PolyLine 선에 대한 alpha 값을 반환합니다.
	 */
	public int getLineAlpha() {
		return this.LineAlpha;
	}
	
	/**
	 * PolyLine 선에 대한 PathEffect 값을 지정합니다.<BR>
	 *
	 * @param pathEffect	PolyLine 선에 대한 PathEffect 값을 지정합니다.
	 */
	public void setPathEffect(DashPathEffect pathEffect){
		this.LineDashPath = pathEffect;
	}
	
	/**
	 * PolyLine 선에 대한 PathEffect 값을 반환합니다.<BR>
	 *
	 * @return DashPathEffect	PolyLine 선에 대한 PathEffect 값을 반환합니다.
	 */
	public DashPathEffect getPathEffect(){
		return this.LineDashPath;
	}
}
