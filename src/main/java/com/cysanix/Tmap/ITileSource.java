package com.cysanix.Tmap;

/**
 * 지도 타일의 출처 (타일 형식과 타일을 받을 URL).
 */
public interface ITileSource {

	public String getTileFormat();

	/**
	 * Returns the address of the tile at column x, row y and the given zoom.
	 */
	public String getUrlToLoad(int x, int y, int zoom);
}
