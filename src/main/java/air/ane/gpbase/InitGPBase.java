/*
 * Runs the base SDK initialisation, then startVideo, and returns null to AIR. initGalaClient is
 * overridden to set up LogManager before the base client setup and to initialise Bugly afterwards.
 */
package air.ane.gpbase;

import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;
import air.ane.sdkbase.functions.InitSDK;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.rendario.galabasesdk.logmanager.log.LogManager;

/**
 * SDK初始化
 */

public class InitGPBase extends InitSDK {
    public static final int REQUESTPERMISSIONS_ACTIVITY_REQUEST_CODE = 0x34807;

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        super.call(freContext, freObjects);
        startVideo();
        return null;
    }

    @Override
    protected void initGalaClient() {
        // Without a gala client this returns at once, so neither LogManager nor Bugly is
        // initialised.
        if (!SDKData.hasGalaClient) return;
        try {
            Log.w("ANE", "Have LogManager");
            LogManager.getInstance().initApplication(context.getActivity(), context.getActivity().getApplication());
            super.initGalaClient();
        } catch (Exception e) {
            Log.e("ANE", Log.getStackTraceString(e));
        }
        //初始化bugly
        SDKExtension.initBugly(context.getActivity().getApplication());
    }
}
