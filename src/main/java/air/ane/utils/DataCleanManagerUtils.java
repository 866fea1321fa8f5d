/*
 * Deletes everything under the app's data directory except the top-level lib entry. It recurses
 * depth-first, so each directory is emptied before its own delete.
 */
package air.ane.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除应用数据（保留lib）
 */
public class DataCleanManagerUtils {

    public static void clearApplicationData(Context context) {
        File[] children = new File(context.getApplicationInfo().dataDir).listFiles();
        // listFiles returns null when the directory cannot be listed; then nothing is deleted.
        if (children == null) return;
        for (File child : children) {
            if (!child.getName().equals("lib")) {
                deleteDir(child);
            }
        }
    }

    private static void deleteDir(File file) {
        // For a plain file, listFiles returns null and the file is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
