/*
 * Locates, verifies and announces the main expansion file for a version code. getObbMainFile
 * builds the file name from the app's OBB directory, the version code and the package name.
 * getObbMainFilePath accepts that file only when its MD5 matches GPUpdateFunction.ObbMD5. loadObb
 * hands an accepted path to AIR as an obb_loaded status event.
 */
package air.ane.galasports.obbmanager;

import air.ane.gpbase.GPUpdateFunction;
import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ObbUtil {

    public static File getObbMainFile(Context context, int versionCode) {
        // For example, version 12 with package com.x gives <obbDir>/main.12.com.x.obb.
        return new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
    }

    //obb存在且MD5与GPUpdateFunction.ObbMD5一致时返回路径，否则null
    public static String getObbMainFilePath(Context context, int versionCode) {
        File obb = getObbMainFile(context, versionCode);
        // equalsIgnoreCase lets an upper-case expected hash match the lower-case hex that md5
        // produces.
        if (obb.exists() && GPUpdateFunction.ObbMD5.equalsIgnoreCase(md5(obb))) {
            return obb.getAbsolutePath();
        }
        return null;
    }

    public static void loadObb(Activity activity, String path) {
        // The path follows the {|} separator, for example obb_loaded{|}<obbDir>/main.12.com.x.obb.
        SDKExtension.callback("obb_loaded{|}" + path);
    }

    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream; the loop also stops on a zero-byte read.
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Signum 1 keeps the digest positive, and %032x pads leading zero nibbles so the hex
            // is always 32 characters. A digest starting with byte 0x0a gives "0a…", not "a…".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            Log.e("ANE", "ObbUtil md5->" + Log.getStackTraceString(e));
            // Failures are logged and returned as an empty hash instead of being thrown.
            return "";
        }
    }
}
