/*
 * Base extension context that registers no functions and leaves every lifecycle hook empty. A
 * subclass must override getFunctions and whichever hooks it needs.
 */
package air.ane.sdkbase;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The host calls the on* hooks on its activity's events.
 */
public class SDKContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Returns a fresh empty map on each call, so no function name resolves through this class.
        return new HashMap<String, FREFunction>();
    }

    @Override
    public void dispose() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
