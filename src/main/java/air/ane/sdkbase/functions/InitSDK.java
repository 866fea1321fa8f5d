/*
 * Reads the Google client id, the Bugly app id and the hasGalaClient flag from args[0] into
 * SDKData. It then calls initGalaClient, an empty hook that subclasses can override. startVideo
 * lets such subclasses ask AIR to play the opening video.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * SDK初始化：args[0] {"googleClientId","buglyAppId","hasGalaClient"}
 */
public class InitSDK implements FREFunction {
    protected FREContext context;

    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        context = freContext;
        try {
            JSONObject data = new JSONObject(args[0].getAsString());
            // optString and optBoolean tolerate missing keys, giving empty strings and false.
            SDKData.GOOGLE_CLIENT_ID = data.optString("googleClientId");
            SDKData.BUGLY_APP_ID = data.optString("buglyAppId");
            SDKData.hasGalaClient = data.optBoolean("hasGalaClient");
        } catch (Exception e) {
            Log.e("ANE", "InitSDK->" + Log.getStackTraceString(e));
        }
        // Runs even when parsing failed, so an override must cope with SDKData values that were
        // never set.
        initGalaClient();
        return null;
    }

    protected void initGalaClient() {
    }

    //通知AIR播放开场视频
    protected void startVideo() {
        SDKExtension.callback("start_video");
    }
}
