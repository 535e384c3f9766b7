/*
 * Runs ResourceManager with MapTileDownloader against the server that StubServer.start launches
 * once per class. A tile is followed from a first request, which returns null, into the memory
 * cache and a file named zoom_x_y, and then into a second manager that finds the file. Traffic and
 * bicycle overlays go to caches of their own. After each test TileType is reset and the package's
 * data folder is emptied.
 */
package com.cysanix.Tmap;

import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stub.StubServer;

/** J21, tiles: ResourceManager has MapTileDownloader fetch tiles from the tile server, caches them and files them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)    // the sandbox of the other stand-in server tests, which holds the started server
public class ResourceManagerTest {
    private static final String PACK = "kr.co.branetor.tvut.tmaptest";

    /**
     * Tile source for the test server: zoom, x and y form the path of each tile URL, and the tiles
     * are PNG.
     */
    private final ITileSource source = new ITileSource() {
        public String getTileFormat() {
            return ".png";
        }

        public String getUrlToLoad(int x, int y, int zoom) {
            return "http://203.0.113.14:80/tmap/tilecache.cgi/1.0.0/basemap/" + zoom + "/" + x + "/" + y + ".png";
        }
    };

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
    }

    @After
    public void cleanUp() {
        TMapView.TileType = 0;
        // Deletes the files one folder deep, then those folders and the package folder, so the
        // next manager finds no tile file left over.
        File dir = new File("/data/data/" + PACK);
        for (File sub : dir.exists() ? dir.listFiles() : new File[0]) {
            for (File f : sub.listFiles()) f.delete();
            sub.delete();
        }
        dir.delete();
    }

    private ResourceManager manager() {
        MapTileDownloader downloader = new MapTileDownloader();
        ResourceManager manager = new ResourceManager(RuntimeEnvironment.getApplication(), PACK, downloader);
        // The two objects refer to each other, and the manager takes the downloader in its
        // constructor, so the back reference can only be set afterwards.
        downloader.resourceManager = manager;
        return manager;
    }

    @Test
    public void downloadsCachesAndFilesATile() throws Exception {
        // With TileType 2 the tile file is expected under TILES_PATH_HD.
        TMapView.TileType = 2;
        ResourceManager first = manager();
        assertNull(first.getTileImageForMapSync(null, source, 873, 396, 10, true));
        // The download finishes in the background, so the test waits through idleUntil until the
        // cache holds the tile under zoom_x_y, here 10_873_396.png.
        Bitmap tile = idleUntil(() -> first.getTileImageFromCache("10_873_396.png"));
        assertEquals(256, tile.getWidth());
        File file = new File(first.TILES_PATH_HD, "10_873_396.png");
        idleUntil(() -> {  // written out in full
            try {
                // A file that is still being written can be empty, can decode to null or can
                // throw, and each of these counts as not ready yet.
                return file.length() > 0 ? BitmapFactory.decodeFile(file.getPath()) : null;
            } catch (RuntimeException partlyWritten) {
                return null;
            }
        });
        // a request built with the tile file loads it from there
        first.downloader.requestToFileDownload(first.downloader.new TileLoadDownloadRequest(null, null, file, "filed", source, 873, 396, 10, 0));
        assertEquals(256, idleUntil(() -> first.getTileImageFromCache("filed")).getWidth());

        // a new manager finds the tile file of today and loads it from there
        ResourceManager second = manager();
        // nameInFS lists the tile files that are already on disk when the manager is built.
        assertTrue(second.nameInFS.contains("10_873_396.png"));
        assertNull(second.getTileImageForMapSync(null, source, 873, 396, 10, true));
        assertEquals(256, idleUntil(() -> second.getTileImageFromCache("10_873_396.png")).getHeight());

        // overlays go to their own caches
        first.RequestTrafficImage(873, 396, 10);
        // Overlay keys are built like tile keys but end in .jpg; the bicycle overlay is requested
        // at zoom 17, so its key starts with 17.
        first.RequestBicycleImage(873, 396, 17);
        idleUntil(() -> first.getTrafficImageFromCache("10_873_396.jpg"));
        idleUntil(() -> first.getBicycleImageFromCache("17_873_396.jpg"));
    }
}
