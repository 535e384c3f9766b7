/*
 * Keeps decoded map tile bitmaps in memory and on disk, and queues network or file loads for tiles
 * that are missing. Base map, bicycle route and bicycle facility tiles each go to a size-bounded
 * LruCache. Traffic overlays go to a small insertion-ordered map whose entries expire after five
 * minutes. Lookups build a tile id and check the memory cache; on a miss they hand a
 * TileLoadDownloadRequest to the shared MapTileDownloader, which is asked to read the file when
 * nameInFS lists the id. insertImage writes tiles on a background thread to the HD or SD folder
 * chosen by TMapView.TileType, and the constructor deletes files last modified on an earlier day.
 */
package com.cysanix.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import androidx.collection.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceManager
{

	public String PackageName;
	/**
	 * Both folder paths are rebuilt from the package name in the constructor; TMapView.TileType 2
	 * selects the HD folder and any other value selects the SD folder.
	 */
	public String TILES_PATH_HD;
	public String TILES_PATH_SD;

	private final String Traffic_URL;
	private final String Bicycle_URL_REAL;
	/**
	 * MaxTileNum plus AddTileNum is the size threshold for the traffic map; past it the two oldest
	 * entries are dropped before a new one is added.
	 */
	public int MaxTileNum;
	public int AddTileNum;

	/**
	 * Shared buffer for calculateTileId, reused on every call, so it must only be touched while
	 * holding this object's lock.
	 */
	protected StringBuilder builder;
	private LruCache<String, Bitmap> cacheOfImages;
	private LruCache<String, Bitmap> cacheOfBicycleImages;
	private LruCache<String, Bitmap> cacheOfBicyclefacilityImage;
	/**
	 * Insertion-ordered, so the first keys are the oldest traffic tiles; each entry carries its
	 * load time for the five-minute expiry.
	 */
	protected Map<String, Traffice> cacheOfTrafficImages;
	/**
	 * Names of tile files believed to be on disk; getRequestedImageTile uses it to choose a file
	 * read over a download, and insertImage uses its size to trim the folder.
	 */
	protected ArrayList<String> nameInFS;
	public MapTileDownloader downloader;

	public ResourceManager(Context context, String PackName, MapTileDownloader down)
	{

		Traffic_URL = "http://203.0.113.14:80/tmap/rtti/1.0.0/";
		PackageName = "";
		MaxTileNum = 4;
		AddTileNum = 2;
		TILES_PATH_HD = "/data/data/"+ PackageName +"/skptiles_hd";
		TILES_PATH_SD = "/data/data/"+ PackageName +"/skptiles_sd";
		Bicycle_URL_REAL = "http://203.0.113.14:80/tmap/tilecache.cgi/1.0.0/";
		builder = new StringBuilder(10 * 4);
		cacheOfImages = null;
		cacheOfTrafficImages = new LinkedHashMap<String, Traffice>();
		cacheOfBicycleImages = null;
		cacheOfBicyclefacilityImage = null;
		nameInFS = new ArrayList<String>();
		downloader = null;


		downloader = down;

		PackageName = PackName;
		// Paths are recomputed here because the earlier assignments used the empty package name.
		TILES_PATH_SD = "/data/data/"+ PackageName +"/skptiles_sd";
		TILES_PATH_HD ="/data/data/"+ PackageName +"/skptiles_hd";
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height= wm.getDefaultDisplay().getHeight();
		int max = width >= height ? width : height;
		// The budget grows with the longer screen side: for 1920 pixels, ceil(1920/1024) is 2, so
		// nTile is 2+2+1 = 5 and TileMax is 1024*25 = 25600.
		int nTile = (int) (Math.ceil((double)max/(double)1024)+Math.ceil((double)max/(double)1024)+1);
		int TileMax = (int) (1024.0 * nTile*nTile);

		// sizeOf reports each bitmap in kilobytes (row bytes times height, over 1024), so TileMax
		// is a kilobyte budget, 25600 KB in the example above; all three caches get the same
		// budget.
		cacheOfImages = new LruCache<String, Bitmap>(TileMax){
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};

		cacheOfBicycleImages = new LruCache<String, Bitmap>(TileMax){
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};

		cacheOfBicyclefacilityImage = new LruCache<String, Bitmap>(TileMax){
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};

		/* 定义File类对象 */
		File dirFirstFolder = new File(TILES_PATH_HD);
		// 判断文件是否存在
		if(dirFirstFolder.isDirectory()==false){
			dirFirstFolder.mkdirs();
		}else{

			// At startup each file in the HD folder is kept only if it was last modified today.
			// The yyyyMMdd strings parse to numbers that grow with the day, so any earlier day
			// compares smaller and its file is deleted. Kept names seed nameInFS.
			if(dirFirstFolder.listFiles().length > 0){
				for(File file : dirFirstFolder.listFiles()){
					Date dateCreate = new Date(file.lastModified());
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
					String sDateCreate = simpleDateFormat.format(dateCreate);
					if(Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis()))) > Integer.parseInt(sDateCreate))
						file.delete();
					else
						nameInFS.add(file.getName());
				}
			}

		}

		// The SD folder gets the same daily cleanup, but its surviving names are not added to
		// nameInFS.
		File dirFirstFolder2 = new File(TILES_PATH_SD);
		// 判断文件是否存在
		if(dirFirstFolder2.isDirectory()==false){
			dirFirstFolder2.mkdirs();
		}else{
			if(dirFirstFolder2.listFiles().length > 0){
				for(File file : dirFirstFolder2.listFiles()){
					Date dateCreate = new Date(file.lastModified());
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
					String sDateCreate = simpleDateFormat.format(dateCreate);
					if(Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis()))) > Integer.parseInt(sDateCreate))
						file.delete();
				}
			}
		}

	}

	/**
	 * Rebuilds nameInFS from the folder for the given type (2 for HD, anything else for SD),
	 * creating the folder if it is absent; the previous list is always cleared first.
	 */
	public synchronized void ResetnameInFS(int type){

		nameInFS.clear();
		if(type == 2){
			File dirFirstFolder = new File(TILES_PATH_HD);
			// 判断文件是否存在
			if(dirFirstFolder.isDirectory()==false){
				dirFirstFolder.mkdirs();
			}
			else{
				if(dirFirstFolder.listFiles().length > 0){
					for(File file : dirFirstFolder.listFiles()){
						nameInFS.add(file.getName());
					}
				}
			}
		}
		else{
			File dirFirstFolder = new File(TILES_PATH_SD);
			// 判断文件是否存在
			if(dirFirstFolder.isDirectory()==false){
				dirFirstFolder.mkdirs();
			}
			else{
				if(dirFirstFolder.listFiles().length > 0){
					for(File file : dirFirstFolder.listFiles()){
						nameInFS.add(file.getName());
					}
				}
			}
		}

	}

	// Tiles
	public synchronized String calculateTileId(ITileSource tileSource, final int tileX, final int tileY, final int zoom) {
		// Ids take the form zoom_x_y plus an extension: zoom 15, x 27934, y 12703 with a null
		// source give "15_27934_12703.jpg".
		builder.setLength(0);
		builder.append(zoom).append('_').append(tileX).append('_').append(tileY).append(tileSource == null ? ".jpg" : tileSource.getTileFormat());
		return builder.toString();
	}

	public Bitmap getTileImageForMapAsync(String tileId, ITileSource tileSource, final int tileX, final int tileY, final int zoom, boolean loadFromUrl){
		return getTileImageForMap(tileId, tileSource, tileX, tileY, zoom, loadFromUrl, false, true);
	}

	protected Bitmap getTileImageForMap(String tileId, ITileSource tileSource, final int tileX, final int tileY, final int zoom, boolean loadFromUrl, boolean sync, boolean cacheable){
		return getTileImageForMap(tileId, tileSource, tileX, tileY, zoom, loadFromUrl, sync, cacheable, false);
	}

	/**
	 * Returns the cached bitmap on a hit; on a miss it queues work and returns null, so the caller
	 * must pick the tile up from the cache later. The URL is built only when loadFromUrl is set,
	 * and tileSource must be non-null in that case.
	 */
	protected synchronized Bitmap getTileImageForMap(String tileId, ITileSource tileSource, final int tileX, final int tileY, final int zoom, boolean loadFromUrl, boolean sync, boolean cacheable, boolean onlyFromCache){

		if (tileId == null){
			tileId = calculateTileId(tileSource, tileX, tileY, zoom);
			if (tileId == null) {
				return null;
			}
		}

		if(cacheOfImages.get(tileId) == null){
			String url = null;
			if (loadFromUrl) {
				url = tileSource.getUrlToLoad(tileX, tileY, zoom);
			}
			MapTileDownloader.TileLoadDownloadRequest tileLoadRequest = downloader.new TileLoadDownloadRequest(null, url, null, tileId, tileSource, tileX, tileY, zoom,0);

			// Sync requests go through getRequestedImageTile, which may read from disk; async
			// requests only download, and are skipped when no URL was built.
			if(sync)
				return getRequestedImageTile(tileLoadRequest);
			else if(tileLoadRequest.url != null)
				downloader.requestToDownload(tileLoadRequest);
		}else{
			return cacheOfImages.get(tileId);
		}


		return null;
	}

	public void RequestTrafficImage(int tileX, int tileY, int zoom){
		String strUrl = Traffic_URL;

		// Zoom 17 and above share the LV17 folder; below that the folder follows the zoom, so zoom
		// 12, x 3490, y 1587 appends LV12/12/3490/1587.png.
		if(zoom>=17){
			strUrl += "LV17/";
			strUrl += Integer.toString(zoom);
			strUrl += "/";
			strUrl += Integer.toString(tileX);
			strUrl += "/";
			strUrl += Integer.toString(tileY);
			strUrl += ".png";
		}else{

			strUrl += "LV"+Integer.toString(zoom);
			strUrl += "/"+Integer.toString(zoom);
			strUrl += "/"+Integer.toString(tileX);
			strUrl += "/"+Integer.toString(tileY)+".png";
		}

		// Overlay requests carry an empty tile id and no tile source, unlike base tile requests.
		MapTileDownloader.TileLoadDownloadRequest tileLoadRequest = downloader.new TileLoadDownloadRequest(null, strUrl, null, "", null, tileX, tileY, zoom,1);

		if(tileLoadRequest.url != null){
			downloader.requestToDownload(tileLoadRequest);
		}

	}

	public void RequestBicycleImage(int tileX, int tileY, int zoom){
		String strUrl = Bicycle_URL_REAL;
		if(zoom>=17){
			strUrl += "bicCompRoad_lv17/";
			strUrl += Integer.toString(zoom);
			strUrl += "/";
			strUrl += Integer.toString(tileX);
			strUrl += "/";
			strUrl += Integer.toString(tileY);
			strUrl += ".png";
		}else{

			strUrl += "bicCompRoad_lv"+Integer.toString(zoom);
			strUrl += "/"+Integer.toString(zoom);
			strUrl += "/"+Integer.toString(tileX);
			strUrl += "/"+Integer.toString(tileY)+".png";
		}
		MapTileDownloader.TileLoadDownloadRequest tileLoadRequest = downloader.new TileLoadDownloadRequest(null, strUrl, null, "", null, tileX, tileY, zoom,1);

		if(tileLoadRequest.url != null){
			downloader.requestToDownload(tileLoadRequest);
		}

	}

	/**
	 * Prefers the disk copy when nameInFS lists the id, with the folder chosen by
	 * TMapView.TileType. Otherwise it downloads only if the tile is not cached and a URL exists.
	 * It returns null on every path.
	 */
	private Bitmap getRequestedImageTile(MapTileDownloader.TileLoadDownloadRequest r) {
		if(r.tileId == null)
			return null;


		if(nameInFS.contains(r.tileId))
		{
			if(TMapView.TileType == 2)
				r.filepath = TILES_PATH_HD+"/"+r.tileId;
			else
				r.filepath = TILES_PATH_SD+"/"+r.tileId;
			downloader.requestToFileDownload(r);
		}
		else
		{
			if(cacheOfImages.get(r.tileId) == null){
				if(r.url != null)
					downloader.requestToDownload(r);
			}
		}


		return null;
	}


	public void insertImage(final String tileId, final Bitmap image )
	{

		// Work starts only when the list has grown past 30 names or this tile is not yet listed;
		// otherwise the call does nothing.
		if(nameInFS.size() > 30 || !nameInFS.contains(tileId)){
			new Thread(){
				public void run() {
					try {
						// The short delay runs off the caller's thread; an interrupt just ends the
						// wait early.
						sleep(40);
					} catch (InterruptedException e1) {
					}

					synchronized(ResourceManager.this){
						try{
							// Trimming deletes listed files and drops their names while holding
							// the manager's lock, so it does not interleave with ResetnameInFS or
							// tile lookups; any failure is swallowed.
							if(nameInFS.size() > 30){
								for(int i = 0 ; i < 10; ++i){
									if(TMapView.TileType == 2)
										new File(TILES_PATH_HD+"/"+nameInFS.get(i)).delete();
									else
										new File(TILES_PATH_SD+"/"+nameInFS.get(i)).delete();
									nameInFS.remove(i);
								}
							}
						}catch(Exception ex){

						}
					}


					// Writes the bitmap as PNG into the folder picked by TMapView.TileType. Write
					// errors are ignored, and the name is not added to nameInFS here.
					if(!nameInFS.contains(tileId)){
						try{
							if(TMapView.TileType == 2)
							{
								FileOutputStream fOut = new FileOutputStream(TILES_PATH_HD+"/"+tileId);
								image.compress(Bitmap.CompressFormat.PNG, 60, fOut);
								fOut.close();
							}
							else
							{
								FileOutputStream fOut = new FileOutputStream(TILES_PATH_SD+"/"+tileId);
								image.compress(Bitmap.CompressFormat.PNG, 60, fOut);
								fOut.close();
							}

						}catch (Exception e) {
						}
					}

				};
			}.start();
		}



	}

	/**
	 * A traffic bitmap paired with the System.currentTimeMillis time at which it was cached.
	 */
	public class Traffice{
		private Bitmap tileBitmap;
		private long nTime;

		public Traffice(Bitmap bitmap, long time){
			tileBitmap = bitmap;
			nTime = time;
		}
		public Bitmap getTrafficeTile(){
			return tileBitmap;
		}
		public long getloadTime(){
			return nTime;
		}
	}

	public void setTileImageFromCache(String tileId, final Bitmap image){
		try{
			// Locks on the cache object rather than on this, and keeps the first bitmap stored for
			// an id instead of replacing it.
			synchronized(cacheOfImages){
				if(cacheOfImages.get(tileId) == null)
					cacheOfImages.put(tileId, image);

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setTafficFromCache(String tileId,final Bitmap image){
		try{
			if(!cacheOfTrafficImages.containsKey(tileId)){
				// With the defaults the threshold is 6. A new id that arrives when 7 entries exist
				// drops the two oldest, leaving 6 after the insert, so at most 7 are held. An id
				// already present is left alone and keeps its original load time.
				if(cacheOfTrafficImages.size() > MaxTileNum + AddTileNum){
					ArrayList<String> n_keys = new ArrayList(cacheOfTrafficImages.keySet());
					cacheOfTrafficImages.remove(n_keys.get(0));
					cacheOfTrafficImages.remove(n_keys.get(1));
				}
				long n_Time = System.currentTimeMillis();
				Traffice traffic = new Traffice(image, n_Time);
				cacheOfTrafficImages.put(tileId, traffic);
			}
		}catch(Exception e){

		}
	}

	public void removeTileImageFromCache(){
		// evictAll empties the cache; the size check only skips the call when the cache is already
		// empty.
		if(cacheOfImages.size() > 0)
			cacheOfImages.evictAll();
	}

	public void removeTafficFromCache(){
		try{
			// Empties the map and swaps in a new LinkedHashMap; System.gc is only a hint to
			// reclaim the released bitmaps.
			ArrayList<String> n_keys = new ArrayList(cacheOfTrafficImages.keySet());
			for(int i = 0; i<n_keys.size(); i++){
				cacheOfTrafficImages.remove(n_keys.get(i));
			}
			cacheOfTrafficImages.clear();
			cacheOfTrafficImages = null;
			cacheOfTrafficImages = new LinkedHashMap<String, Traffice>();
			System.gc();
		}catch(Exception e){

		}
	}

	public Bitmap getTileImageFromCache(String tileId){

		try{
			return cacheOfImages.get(tileId);

		}catch (Exception e) {
			return null;
		}
	}

	public Bitmap getTrafficImageFromCache(String tileId){
		try{
			Traffice img = cacheOfTrafficImages.get(tileId);
			if (img == null){
				return null;
			}else{
			    long now = System.currentTimeMillis();
			    // Age is counted in whole minutes by integer division. An entry 299999 ms old
			    // counts as 4 minutes and is served; one 300000 ms old counts as 5, so it is
			    // removed and null is returned.
			    long diff = (now - img.getloadTime())/1000/60;
			    if(diff >= 5){
			    	cacheOfTrafficImages.remove(tileId);
			    	System.gc();
			    	return null;
			    }
			    else{
			    	return  img.getTrafficeTile();
			    }
			}
		}catch (Exception e) {
			return null;
		}
	}

	public Bitmap getTileImageForMapSync(String tileId, ITileSource tileSource, final int tileX, final int tileY, final int zoom, boolean loadFromUrl){
		return getTileImageForMap(tileId, tileSource, tileX, tileY, zoom, loadFromUrl, true, true);
	}

	public void setBicycleFromCache(String tileId,final Bitmap image){

		try{
			// As in the base cache, an existing bitmap for the id is kept, but no lock is taken
			// here.
			if(cacheOfBicycleImages.get(tileId) == null)
				cacheOfBicycleImages.put(tileId, image);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void removeBicycleFromCache(){
		if(cacheOfBicycleImages.size() > 0)
			cacheOfBicycleImages.evictAll();
	}

	public Bitmap getBicycleImageFromCache(String tileId){
		try{
			return cacheOfBicycleImages.get(tileId);

		}catch (Exception e) {
			return null;
		}
	}

	public void RequestBicyclefacilityImage(int tileX, int tileY, int zoom){
		String strUrl = Bicycle_URL_REAL;
		// Zoom 17 and above use the LV17 facility folder, and zoom 15 or 16 use their own folders.
		// Below 15 nothing is appended, so the request goes to the bare base URL.
		if(zoom>=17){
			strUrl += "facility_LV17/";
			strUrl += Integer.toString(zoom);
			strUrl += "/";
			strUrl += Integer.toString(tileX);
			strUrl += "/";
			strUrl += Integer.toString(tileY);
			strUrl += ".png";
		}else if(zoom>=15){
			strUrl += "facility_LV"+Integer.toString(zoom);
			strUrl += "/"+Integer.toString(zoom);
			strUrl += "/"+Integer.toString(tileX);
			strUrl += "/"+Integer.toString(tileY)+".png";
		}

		MapTileDownloader.TileLoadDownloadRequest tileLoadRequest = downloader.new TileLoadDownloadRequest(null, strUrl, null, "", null, tileX, tileY, zoom,1);

		if(tileLoadRequest.url != null){
			downloader.requestToDownload(tileLoadRequest);
		}

	}


	public void setBicyclefacilityFromCache(String tileId,final Bitmap image){

		try{
			if(cacheOfBicyclefacilityImage.get(tileId) == null)
				cacheOfBicyclefacilityImage.put(tileId, image);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void removeBicyclefacilityFromCache(){
		if(cacheOfBicyclefacilityImage.size() > 0)
			cacheOfBicyclefacilityImage.evictAll();
	}

	public Bitmap getBicyclefacilityFromCache(String tileId){
		try{
			return cacheOfBicyclefacilityImage.get(tileId);

		}catch (Exception e) {
			return null;
		}
	}

}
