/*
 * Checks the extension's startup and update functions: init settings, region lookup, hot-update
 * zips, OBB files checked by MD5 or downloaded through ObbDownloaderActivity, and the saved Adjust
 * attribution. serve runs a local HTTP server for the download tests, and stopServer shuts it
 * after each test. mountExternalStorage gives every test an external storage directory, and md5
 * produces the hex checksums that the update calls are given.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.galasports.obbmanager.ObbDownloaderActivity;
import air.ane.sdkbase.SDKData;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.adjust.sdk.AdjustAttribution;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AirHost {
    /**
     * The same bytes serve as the OBB content and as the zip entry's content.
     */
    private static final byte[] OBB = "obb data".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;

    /** Serves body at /file on 127.0.0.1; every other path is 404. */
    private String serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port; the returned URL uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/file");
            // A length of -1 sends the headers with no body, so a 404 carries nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %032X pads to 32 uppercase hex digits, so a
        // digest starting with byte 0x0A keeps its leading 0.
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void initStoresSettingsAndStartsGalaClientOnlyWhenAsked() throws Exception {
        call("init", "{\"googleClientId\":\"c1\",\"buglyAppId\":\"b1\",\"hasGalaClient\":false}");
        assertEquals("c1", SDKData.GOOGLE_CLIENT_ID);
        assertEquals("b1", SDKData.BUGLY_APP_ID);
        // With hasGalaClient false, nothing is logged under LogManager; the second call with true
        // logs initApplication for the package.
        assertTrue(ShadowLog.getLogsForTag("LogManager").isEmpty());
        call("init", "{\"googleClientId\":\"c1\",\"buglyAppId\":\"b1\",\"hasGalaClient\":true}");
        assertEquals("initApplication air.ane.gpbase", ShadowLog.getLogsForTag("LogManager").get(0).msg);
        // After the two calls there are two start_video events in all.
        assertEquals(2, context.events.stream().filter("start_video"::equals).count());
    }

    @Test
    public void regionFromSimElseDefaultLocale() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("th");
        // The SIM's country code comes back uppercased, th giving TH.
        assertEquals("TH", call("get_region", null));
        shadowOf(telephony).setSimCountryIso("");
        // An empty SIM country falls back to the default locale's country, JP here.
        Locale.setDefault(Locale.JAPAN);
        assertEquals("JP", call("get_region", null));
    }

    @Test
    public void hotUpdateUnzipsIntoFilesDirOrFails() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("assets/v2.txt"));
            out.write(OBB);
        }
        String host = serve(zip.toByteArray());
        call("call_update", "{\"versionCode\":2,\"hotUpdateUrl\":\"" + host + "/file\"}");
        await("update_complete");
        // Entries are extracted under the files dir and keep their path inside the zip.
        assertEquals("obb data", new String(Files.readAllBytes(new File(activity.getFilesDir(), "assets/v2.txt").toPath()), StandardCharsets.UTF_8));
        // /missing answers 404, which ends in update_fail.
        call("call_update", "{\"versionCode\":2,\"hotUpdateUrl\":\"" + host + "/missing\"}");
        await("update_fail");
        call("call_update", "{\"versionCode\":2}");
        // Without hotUpdateUrl, the latest event is update_complete.
        assertEquals("update_complete", context.events.get(context.events.size() - 1));
    }

    @Test
    public void obbLoadsWhenItsMd5Matches() throws Exception {
        // The name the code looks for is main.<versionCode>.<package>.obb in the OBB dir, version
        // 3 here.
        File obb = new File(activity.getObbDir(), "main.3.air.ane.gpbase.obb");
        Files.write(obb.toPath(), OBB);
        // The checksum is uppercase here; the download test passes a lowercase one, so both cases
        // are accepted.
        call("call_update", "{\"versionCode\":3,\"obbMd5\":\"" + md5(OBB) + "\"}");
        assertEquals("obb_loaded{|}" + obb.getAbsolutePath(), await("obb_loaded"));
        call("call_update", "{\"versionCode\":0,\"obbMd5\":\"" + md5(OBB) + "\"}");
        // A versionCode of 0 shows this toast instead of loading.
        assertEquals("版本异常!", ShadowToast.getTextOfLatestToast());
    }

    private void download(String md5, String event) throws Exception {
        // A file left in the files dir must be gone once the download begins.
        File stale = new File(activity.getFilesDir(), "stale");
        Files.write(stale.toPath(), OBB);
        // No OBB exists for version 4, so the call starts the downloader activity instead of
        // loading.
        call("call_update", "{\"versionCode\":4,\"obbMd5\":\"" + md5 + "\",\"obbUrl\":\"" + serve(OBB) + "/file\"}");
        assertFalse(stale.exists());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, started.getIntExtra("flag_version", 0));
        // Runs the downloader from the started intent through setup; it must finish itself once
        // the event arrives.
        ObbDownloaderActivity downloader = Robolectric.buildActivity(ObbDownloaderActivity.class, started).setup().get();
        assertTrue(await(event).startsWith(event));
        assertTrue(downloader.isFinishing());
    }

    @Test
    public void missingObbIsDownloadedThenLoaded() throws Exception {
        download(md5(OBB).toLowerCase(Locale.ROOT), "obb_loaded{|}" + new File(activity.getObbDir(), "main.4.air.ane.gpbase.obb"));
    }

    @Test
    public void downloadedObbWithWrongMd5Fails() throws Exception {
        // The served bytes do not match this checksum, so the download ends in update_fail.
        download(md5("other".getBytes(StandardCharsets.UTF_8)), "update_fail");
    }

    @Test
    public void adjustAttributionFromSavedFile() throws Exception {
        // Without the saved file the result is null.
        assertNull(call("get_adjust_attribution", null));
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attribution.trackerToken = "abc";
        // Writes a Java-serialized AdjustAttribution to the file AdjustAttribution in the files
        // dir.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(activity.getFilesDir(), "AdjustAttribution")))) {
            out.writeObject(attribution);
        }
        JSONObject json = new JSONObject(call("get_adjust_attribution", null));
        assertEquals("Organic", json.getString("network"));
        assertEquals("abc", json.getString("trackerToken"));
    }
}
