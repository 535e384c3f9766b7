package com.talsara.util;

import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23, helpers (and HttpRequestor, which J7 sends page views with): each works when called. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /** A server that answers 201 with no body, and an icon without a Content-Length (chunked). */
    @Test
    public void answersWithoutBodyOrLength() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/animation_08highest.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/created", ex -> { ex.sendResponseHeaders(201, -1); ex.close(); });
        server.createContext("/icon.png", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write(png); ex.close(); });
        server.start();
        String noProxy = System.setProperty("http.nonProxyHosts", "127.0.0.1");
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(201, new HttpRequestor(base + "/created", HttpRequestor.HttpMethod.GET).request());
            ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
            new IconDownloader().download(base + "/icon.png", icon);
            idleUntil(() -> !(icon.getDrawable() instanceof IconDownloader.DownloadedDrawable));
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        } finally {
            System.setProperty("http.nonProxyHosts", noProxy);
            server.stop(0);
        }
    }

    @Test
    public void installedAppWithoutLauncherIsNotLaunched() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.tvguide";
        shadowOf(ctx.getPackageManager()).installPackage(app);
        assertFalse(OtherAppLaunchManager.launchApplication(ctx, "package=com.example.tvguide"));
    }

    @Test
    public void messageParsesAfterAFailedOne() throws Exception {
        QueryMessageManager manager = new QueryMessageManager();
        try {
            manager.parseQueryData("{\"STATUS\":\"9999\"}".getBytes());
            throw new AssertionError("no SOURCE: not a message");
        } catch (Exception expected) {
        }
        manager.parseQueryData("{\"SOURCE\":\"server\",\"STATUS\":\"0000\",\"RESPONSE\":[{\"QUERYSEQ\":\"0\",\"SONGIDS\":[\"17\"]}]}"
                .getBytes());
        assertEquals(1, manager.getResponseSize());
    }
}
