/*
 * Applies a hot update by downloading a zip and unpacking it into the app's files directory, then
 * reports update_complete or update_fail to AIR. The constructor does the work. When no update is
 * needed it reports completion at once on the caller's thread. Otherwise a background thread
 * streams the HTTP response straight into the unzip step. open and copy are static helpers that
 * ObbDownloaderActivity also uses.
 */
package air.ane.update;

import air.ane.sdkbase.SDKExtension;
import air.ane.sdkbase.VersionData;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 热更新：下载hotUpdateUrl的zip并解压到files目录，完成后通知update_complete，失败通知update_fail
 */
public class HotUpdate {

    public HotUpdate(final Activity activity, final VersionData versionData, boolean needHotupdate) {
        // A skipped download still counts as a completed update, so AIR continues the same way.
        if (!needHotupdate) {
            SDKExtension.callback("update_complete");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Entries are extracted as they stream in, so a failure midway leaves the
                    // files already written in place.
                    unzip(open(versionData.hotUpdateUrl), activity.getFilesDir());
                    // Sent only after every entry has been written without an exception.
                    SDKExtension.callback("update_complete");
                } catch (Exception e) {
                    Log.e("ANE", "HotUpdate->" + Log.getStackTraceString(e));
                    SDKExtension.callback("update_fail");
                }
            }
        }).start();
    }

    //打开下载流，非200视为失败
    public static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200, for example 404, becomes an IOException naming the code and
        // the URL.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
        }
        return conn.getInputStream();
    }

    /**
     * Copies until read returns -1 or 0. Neither stream is closed here, so the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Each entry name is resolved under dir. Directory entries are created directly, and file
     * entries get their parent directories first, since a zip may omit directory entries.
     */
    private static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // The copy stops at the end of the current entry, because ZipInputStream's
                    // read returns -1 there.
                    copy(zip, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            // Closing the zip stream also closes the HTTP stream beneath it.
            zip.close();
        }
    }
}
