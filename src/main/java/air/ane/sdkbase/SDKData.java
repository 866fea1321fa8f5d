/*
 * Process-wide settings written by InitSDK and InitPayCenterFunction. It also holds the context
 * SDKExtension creates for status callbacks.
 */
package air.ane.sdkbase;

import com.adobe.fre.FREContext;

public class SDKData {
    public static FREContext context;
    public static String GOOGLE_CLIENT_ID;
    public static String BUGLY_APP_ID;
    public static boolean hasGalaClient;
    public static String serverID;
    public static String teamID;
}
