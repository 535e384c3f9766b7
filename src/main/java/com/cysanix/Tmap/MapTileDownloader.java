/*
 * Fetches map tile bitmaps on background threads and hands them to the shared ResourceManager.
 * requestToDownload opens the request URL with 5-second connect and read timeouts and decodes the
 * body. It then routes the bitmap by kind: kind 0 goes to the tile cache under tileId and is also
 * passed to insertImage, and any other kind goes to one of three overlay caches keyed by a
 * recomputed tile id. requestToFileDownload decodes a saved tile file into the tile cache instead.
 * resourceManager must be assigned before either request is made.
 */
package com.cysanix.Tmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 지도 타일을 받아 ResourceManager 의 캐시(와 타일 파일)에 넣습니다.
 * 기본 타일(kind 0)은 타일 캐시와 파일로, 겹침 타일(kind 1: 교통, 자전거 도로, 자전거 시설)은 각 캐시로 갑니다.
 * resourceManager 는 둘을 만드는 쪽(지도 뷰)이 지정합니다.
 */
public class MapTileDownloader {

	public ResourceManager resourceManager;

	/**
	 * Non-static inner class, so instances are created through a MapTileDownloader; filepath stays
	 * null when no file is given.
	 */
	public class TileLoadDownloadRequest {
		public String url;
		public String tileId;
		public String filepath;
		public final int xTile;
		public final int yTile;
		public final int zoom;
		public final int kind;

		public TileLoadDownloadRequest(File dirWithTiles, String url, File fileToSave, String tileId,
				ITileSource source, int tileX, int tileY, int zoom, int kind) {
			this.url = url;
			this.tileId = tileId;
			this.filepath = fileToSave == null ? null : fileToSave.getPath();
			this.xTile = tileX;
			this.yTile = tileY;
			this.zoom = zoom;
			this.kind = kind;
		}
	}

	public void requestToDownload(final TileLoadDownloadRequest request) {
		new Thread() {
			public void run() {
				InputStream in = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					in = conn.getInputStream();
					Bitmap image = BitmapFactory.decodeStream(in);
					// A body that BitmapFactory cannot decode yields null, and nothing is cached.
					if (image == null)
						return;
					if (request.kind == 0) {
						resourceManager.setTileImageFromCache(request.tileId, image);
						resourceManager.insertImage(request.tileId, image);
					} else {
						// Overlay caches are keyed by calculateTileId with a null first argument
						// and the tile's x, y and zoom, not by request.tileId.
						String key = resourceManager.calculateTileId(null, request.xTile, request.yTile, request.zoom);
						// The overlay cache is chosen by URL substring: "/rtti/" selects traffic,
						// "/bicCompRoad_" selects bicycle roads, and anything else selects bicycle
						// facilities.
						if (request.url.contains("/rtti/"))
							resourceManager.setTafficFromCache(key, image);
						else if (request.url.contains("/bicCompRoad_"))
							resourceManager.setBicycleFromCache(key, image);
						else
							resourceManager.setBicyclefacilityFromCache(key, image);
					}
				} catch (Exception e) {
				} finally {
					MapUtils.closeStream(in);
				}
			}
		}.start();
	}

	public void requestToFileDownload(final TileLoadDownloadRequest request) {
		new Thread() {
			public void run() {
				Bitmap image = BitmapFactory.decodeFile(request.filepath);
				if (image != null)
					resourceManager.setTileImageFromCache(request.tileId, image);
			}
		}.start();
	}
}
