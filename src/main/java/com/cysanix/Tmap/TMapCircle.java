package com.cysanix.Tmap;

/**
 * 원이나 타원을 생성할때 원에대한 정보를 가지는 클래스.
 */
public class TMapCircle {
	/**
	 * 원의 이름
	 */
	private String id = "";
	/**
	 * 원의 중심점 경도
	 */
	public double longitude = 0;
	/**
	 * 원의 중심점 위도
	 */
	public double latitude = 0;
	/**
	 * 원의 반지름
	 */
	private float radius = 0;
	/**
	 * 원의 내부 색상
	 */
	private int AreaColor = 0;
	/**
	 * 원의 외곽선 색상
	 */
	private int LineColor = 0;
	/**
	 * 원의 내부 색상 투명도
	 */
	private int AreaAlpha = -1;
	/**
	 * 원의 외곽선 색상 투명도
	 */
	private int LineAlpha = -1;
	/**
	 * 원의 외곽선 넓이
	 */
	private float width = 0;
	/**
	 * 원의 반지름 표시
	 */
	private boolean RadiusVisible = false;

	/**
	 * 생성자
	 */
	public TMapCircle() {
	}
	/**
	 * 원의 이름을 설정한다.
	 * @param id	원의 이름
	 */
	public void setID(String id) {
		this.id = id;
	}
	/**
	 * 원의 이름을 가져온다.
	 * @return	원의 이름
	 */
	public String getID() {
		return id;
	}
	/**
	 * 원의 중심 좌표를 설정한다.
	 * @param point	중심좌표
	 */
	public void setCenterPoint(TMapPoint point) {
		// Only the two coordinates are copied, so later changes to point do not move the circle.
		// point must be non-null.
		latitude = point.getLatitude();
		longitude = point.getLongitude();
	}
	/**
	 * 원의 중심 좌표를 가져온다.
	 * @return	중심좌표
	 */
	public TMapPoint getCenterPoint() {
		// A new TMapPoint is built on each call, so changing it does not move the circle.
		return new TMapPoint(latitude, longitude);
	}
	/**
	 * 원의 반지름을 설정한다.
	 * @param radius	반지름
	 */
	public void setRadius(double radius) {
		// The radius is stored as a float, so a double loses precision here and getRadius returns
		// the widened float value.
		this.radius = (float)radius;
	}
	/**
	 * 원의 반지름값을 가져온다.
	 * @return	반지름값
	 */
	public double getRadius() {
		return this.radius;
	}
	/**
	 * 원의 내부 색상을 설정한다.
	 * @param areaColor	원 내부색상
	 */
	public void setAreaColor(int areaColor) {
		this.AreaColor = areaColor;
	}
	/**
	 * 원의 내부 색상을 가져온다.
	 * @return	원 내부색상
	 */
	public int getAreaColor() {
		return this.AreaColor;
	}
	/**
	 * 원의 외곽선 색상을 설정한다.
	 * @param lineColor	원 외곽선 색상
	 */
	public void setLineColor(int lineColor) {
		this.LineColor = lineColor;
	}
	/**
	 * 원의 외곽선 색상을 가져온다.
	 * @return	원 외곽선 색상
	 */
	public int getLineColor() {
		return this.LineColor;
	}
	/**
	 * 원의 외곽선 넓이를 설정한다.
	 * @param width	원 외곽선 넓이
	 */
	public void setCircleWidth(float width)
	{
		this.width = width;
	}
	/**
	 * 원의 외곽선 넓이를 가져온다.
	 * @return	원 외곽선 넓이
	 */
	public float getCircleWidth(){
		return this.width;
	}
	/**
	 * 원의 내부 투명도를 설정한다.
	 * @param areaAlpha	원 내부 투명도
	 */

	public void setAreaAlpha(int areaAlpha) {
		// Both alpha fields start at -1, outside the 0–255 range of a color channel, until they
		// are set.
		this.AreaAlpha = areaAlpha;
	}
	/**
	 * 원의 내부 투명도를 가져온다.
	 * @return	원 내부 투명도
	 */

	public int getAreaAlpha() {
		return this.AreaAlpha;
	}
	/**
	 * 원의 외곽선 투명도를 설정한다.
	 * @param lineAlpha	원 외곽선 투명도
	 */
	public void setLineAlpha(int lineAlpha) {
		this.LineAlpha = lineAlpha;
	}
	/**
	 * 원의 외곽선 투명도를 가져온다.
	 * @return	원 외곽선 투명도
	 */
	public int getLineAlpha() {
		return this.LineAlpha;
	}
	/**
	 * 원의 반지름 표시 유무를 설정한다.
	 * @param setVisible	원의 반지름 표시 유무
	 */
	public void setRadiusVisible(boolean setVisible) {
		this.RadiusVisible = setVisible;
	}
	/**
	 * 원의 반지름 표시 유무를 가져온다.
	 * @return	원의 반지름 표시 유무
	 */
	public boolean getRadiusVisible() {
		return RadiusVisible;
	}
}
