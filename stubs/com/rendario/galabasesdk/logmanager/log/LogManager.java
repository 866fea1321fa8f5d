// Stand-in for the maker's log SDK (LogManager): the logs it would submit are written to logcat.
package com.rendario.galabasesdk.logmanager.log;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class LogManager {
    private static final String TAG = "LogManager";
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void initApplication(Activity activity, Application application) {
        Log.i(TAG, "initApplication " + application.getPackageName());
    }

    public void submitLog(String kind, String message) {
        Log.i(TAG, kind + ": " + message);
    }
}
