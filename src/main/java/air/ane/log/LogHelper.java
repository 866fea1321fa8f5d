/*
 * Forwards login and payment messages to the LogManager singleton, tagged "login" or "pay" so the
 * two kinds stay separate.
 */
package air.ane.log;

import android.app.Activity;

import com.rendario.galabasesdk.logmanager.log.LogManager;

/**
 * 提交登录、支付日志
 */
public class LogHelper {

    public static void submitLoginLog(Activity activity, String message) {
        LogManager.getInstance().submitLog("login", message);
    }

    public static void submitPayLog(Activity activity, String message) {
        LogManager.getInstance().submitLog("pay", message);
    }
}
