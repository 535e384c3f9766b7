/*
 * Holds upper and middle business category codes together with their names.
 */
package com.cysanix.Tmap;

/**
 * 업종 카테고리 정보 (TMapData.getBizCategory).
 */
public class BizCategory {
	public String upperBizCode;
	public String upperBizName;
	public String middleBizCode;
	public String middleBizName;
}
