/*
 * Reads the url from args[0] and opens a Facebook share dialog for it through ShareHelperSEA. The
 * outcome reaches AIR later as a share status event.
 */
package air.ane.share;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

/**
 * 分享：args[0] {"url"}
 */
public class ShareFunctionSEA implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            JSONObject data = new JSONObject(args[0].getAsString());
            // A missing url key throws and is only logged, so AIR gets no share event.
            ShareHelperSEA.shareLink(context.getActivity(), data.getString("url"));
        } catch (Exception e) {
            Log.e("ANE", "ShareFunctionSEA->" + Log.getStackTraceString(e));
        }
        return null;
    }
}
