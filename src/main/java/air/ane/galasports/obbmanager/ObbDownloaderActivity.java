/*
 * Downloads the expansion file for the version code passed in the flag_version extra, then
 * verifies it and reports the outcome to AIR. The download runs on a background thread and writes
 * to the path that ObbUtil.getObbMainFile builds. The check and the activity's finish run back on
 * the UI thread. The URL comes from UpdateFunction.versionData, so UpdateFunction.call must have
 * stored it before this activity starts. A verified file is announced through ObbUtil.loadObb;
 * otherwise AIR receives update_fail.
 */
package air.ane.galasports.obbmanager;

import air.ane.sdkbase.SDKExtension;
import air.ane.sdkbase.functions.UpdateFunction;
import air.ane.update.HotUpdate;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载flag_version版本的obb，下载并校验成功后加载，否则通知update_fail
 */
public class ObbDownloaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives version 0, so the file name becomes main.0.<package>.obb.
        final int versionCode = getIntent().getIntExtra("flag_version", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File obb = ObbUtil.getObbMainFile(ObbDownloaderActivity.this, versionCode);
                try {
                    // Creates the OBB directory when it is absent, because FileOutputStream does
                    // not create parent directories.
                    obb.getParentFile().mkdirs();
                    InputStream in = HotUpdate.open(UpdateFunction.versionData.obbUrl);
                    OutputStream out = new FileOutputStream(obb);
                    try {
                        HotUpdate.copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    // A failure is only logged here; the outcome is decided by the verification
                    // below, not by this catch.
                    Log.e("ANE", "ObbDownloader->" + Log.getStackTraceString(e));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Verification hashes the whole file and compares it with the expected
                        // MD5, so a partial or failed download makes this null.
                        String path = ObbUtil.getObbMainFilePath(ObbDownloaderActivity.this, versionCode);
                        if (path != null) {
                            ObbUtil.loadObb(ObbDownloaderActivity.this, path);
                        } else {
                            Toast.makeText(ObbDownloaderActivity.this, "obb download fail", Toast.LENGTH_LONG).show();
                            SDKExtension.callback("update_fail");
                        }
                        // Runs in both branches, so the activity closes whatever the result.
                        finish();
                    }
                });
            }
        }).start();
    }
}
