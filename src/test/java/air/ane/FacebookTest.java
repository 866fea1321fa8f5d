/*
 * Checks the Facebook features through the context. It covers fetching user data via login, login
 * errors and cancel, friend invites, link sharing, and app-event logging on resume and pause. Each
 * test takes the request code of the screen the SDK opened and feeds a result back through
 * context.onActivityResult, as the host would.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends AirHost {

    /**
     * Takes the next activity started for a result, asserts its action, and returns its request
     * code for the matching result.
     */
    private int opened(String action) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        return screen.requestCode;
    }

    @Test
    public void facebookDataFromTokenOrAfterOneLogin() throws Exception {
        // Two requests before the login finishes still produce only one on_get_facebook_data event
        // below.
        call("get_facebook_data", null);
        call("get_facebook_data", null);
        int login = opened("com.facebook.LOGIN");
        // The result carries access_token and user_id, which the expected JSON reports as fbToken
        // and fbUserId.
        context.onActivityResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "42"));
        assertEquals(Arrays.asList("on_get_facebook_data{|}{\"fbUserId\":\"42\",\"fbToken\":\"tok\"}"), context.events);
        call("get_facebook_data", null);
        // Once a token is held, a third call answers from it and repeats the first event exactly.
        assertEquals(context.events.get(0), context.events.get(1));
    }

    @Test
    public void facebookLoginErrorLogsOutAndCancelSendsNothing() throws Exception {
        call("get_facebook_data", null);
        int login = opened("com.facebook.LOGIN");
        // A cancelled login sends no event, as the final assertion confirms.
        context.onActivityResult(login, Activity.RESULT_CANCELED, null);
        // A token is set so the error path can be seen clearing it.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "1"));
        context.onActivityResult(login, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        // The error extra's text is shown as the toast.
        assertEquals("denied", ShadowToast.getTextOfLatestToast());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(context.events.isEmpty());
    }

    @Test
    public void inviteFriendsToastsTheResult() throws Exception {
        call("invite_facebook_friend", null);
        int request = opened("com.facebook.GAME_REQUEST");
        // OK with request data gives Request Success, cancel gives Request Cancel, and OK without
        // data gives Request Error.
        context.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("7"))));
        assertEquals("Request Success", ShadowToast.getTextOfLatestToast());
        context.onActivityResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Request Cancel", ShadowToast.getTextOfLatestToast());
        context.onActivityResult(request, Activity.RESULT_OK, null);
        assertEquals("Request Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLinkReportsTheResult() throws Exception {
        call("share", "{\"url\":\"https://game.example/invite\"}");
        // peek leaves the intent queued, so opened can still take its request code.
        assertEquals("https://game.example/invite", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("link"));
        int share = opened("com.facebook.SHARE");
        // An empty OK result is a success, a cancel is a cancel, and OK with an error extra is a
        // failure; events keep the order of the results.
        context.onActivityResult(share, Activity.RESULT_OK, new Intent());
        context.onActivityResult(share, Activity.RESULT_CANCELED, null);
        context.onActivityResult(share, Activity.RESULT_OK, new Intent().putExtra("error", "x"));
        assertEquals(Arrays.asList("share_success", "share_cancel", "share_fail"), context.events);
    }

    @Test
    public void resumeAndPauseActivateAppEvents() {
        context.onResume();
        context.onPause();
        // The logger shows activateApp on resume and deactivateApp on pause, each with
        // air.ane.gpbase.
        assertEquals("activateApp air.ane.gpbase", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
        assertEquals("deactivateApp air.ane.gpbase", ShadowLog.getLogsForTag("AppEventsLogger").get(1).msg);
    }
}
