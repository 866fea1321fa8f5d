// Stand-in for the AIR runtime's FREContext (com.adobe.fre). The host attaches its activity with setActivity;
// status events are printed and kept in events, which the host reads.
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
    public final List<String> events = new CopyOnWriteArrayList<String>();
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Records at once, unlike AIR's asynchronous ActionScript dispatch.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        System.out.println("status event [" + level + "] " + code);
        events.add(code);
    }
}
