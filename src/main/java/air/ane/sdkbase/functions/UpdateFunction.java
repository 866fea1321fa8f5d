/*
 * Parses version info from args[0] into the static versionData, then starts HotUpdate, which
 * downloads only when hotUpdateUrl is non-empty. The same static field supplies the expansion-file
 * URL to ObbDownloaderActivity, so it must be set before that activity starts.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.VersionData;
import air.ane.update.HotUpdate;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * 更新：args[0] {"versionCode","hotUpdateUrl","obbUrl"}
 */
public class UpdateFunction implements FREFunction {
    protected FREContext context;
    public static VersionData versionData;

    @Override
    public FREObject call(FREContext freContext, FREObject[] args) {
        context = freContext;
        try {
            JSONObject data = new JSONObject(args[0].getAsString());
            versionData = new VersionData();
            versionData.versionCode = data.optInt("versionCode");
            versionData.hotUpdateUrl = data.optString("hotUpdateUrl");
            versionData.obbUrl = data.optString("obbUrl");
            // {"versionCode":5} alone gives an empty URL, so HotUpdate reports update_complete
            // without downloading.
            updateComplete(versionData.hotUpdateUrl.length() > 0);
        } catch (Exception e) {
            Log.e("ANE", "UpdateFunction->" + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Subclasses may override this to change how the update starts once versionData is set.
     */
    public void updateComplete(boolean needHotupdate) {
        new HotUpdate(context.getActivity(), versionData, needHotupdate);
    }
}
