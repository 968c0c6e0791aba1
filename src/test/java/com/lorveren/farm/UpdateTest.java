/*
 * Tests the update bridge call against a local HTTP server. The server answers every path with
 * 200,000 zero bytes, with status 200 only for /app.apk and 404 otherwise. It checks that a
 * download not signed like the app is rejected and removed, and that a non-200 status is reported.
 * It also checks that a matching download is kept in the cache and opened for install through the
 * file provider.
 */
package com.lorveren.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class UpdateTest extends AppTestBase {
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, and url is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[200_000];
            // The 404 response also carries a full body, so the reported error depends on the
            // status code alone.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/app.apk") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port between tests.
        server.stop(0);
    }

    private File apk() {
        // The file the app is expected to download into.
        return new File(activity.getCacheDir(), "update/Kindred.apk");
    }

    @Test
    public void rejectsADownloadThatIsNotThisApp() throws Exception {
        page.update(url + "/app.apk");
        await(event("__kfmUpdate", "error", "the download is not an update of this app"));
        int last = PageShadow.scripts.size() - 1;
        // The event just before the error is progress 100, so the whole file arrived before the
        // check rejected it.
        assertEquals(event("__kfmUpdate", "progress", "100"), PageShadow.scripts.get(last - 1));
        assertFalse(apk().exists());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void reportsTheServersCode() throws Exception {
        page.update(url + "/gone");
        await(event("__kfmUpdate", "error", "the website said 404"));
    }

    @Test
    public void installsAnUpdateSignedLikeTheApp() throws Exception {
        // The installed app and the archive get the same signature and package name, which lets
        // the check pass.
        Signature[] same = {new Signature("0102")};
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.getInternalMutablePackageInfo("com.lorveren.farm").signatures = same;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.lorveren.farm";
        archive.signatures = same;
        pm.setPackageArchiveInfo(apk().getPath(), archive);

        page.update(url + "/app.apk");
        await(event("__kfmUpdate", "ready", ""));
        // The install is started from the UI thread, so the main looper must run before the intent
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.lorveren.farm.fileprovider/update/Kindred.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // All 200,000 bytes must have been saved.
        assertEquals(200_000, apk().length());
    }
}
