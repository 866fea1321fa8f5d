/*
 * Creates the GPBaseContext that AIR talks to and keeps it in SDKData.context, where the static
 * callback sends every status event. callback therefore works only after createContext has run.
 */
package air.ane.sdkbase;

import air.ane.gpbase.GPBaseContext;

import android.app.Application;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * ANE的入口：AIR加载它并向它要context
 */
public class SDKExtension implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        // Each call replaces the stored context, so events go to the newest one.
        SDKData.context = new GPBaseContext();
        return SDKData.context;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void dispose() {
    }

    //以状态事件回调AIR
    public static void callback(String msg) {
        SDKData.context.dispatchStatusEventAsync(msg, "status");
    }

    public static void initBugly(Application app) {
        // Reads the app id that InitSDK stored, so this belongs after InitSDK.
        CrashReport.initCrashReport(app, SDKData.BUGLY_APP_ID, false);
    }
}
