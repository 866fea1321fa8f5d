/*
 * Exercises Google sign-in through LoginActivity, logout of both providers, the Google client's
 * lifecycle and the Twitter login dialog. login() calls the login function and builds the
 * LoginActivity it started. signIn then feeds back a result for the sign-in screen and waits for
 * the login_ status event.
 */
package air.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.ane.galasports.google.LoginActivity;
import air.ane.galasports.twitter.LoginDialogFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AirHost {

    /**
     * Turns the started intent into a real LoginActivity and runs its create, start and resume.
     */
    private ActivityController<LoginActivity> login() throws Exception {
        call("login", null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, started).setup();
    }

    private void signIn(Intent result, String event) throws Exception {
        // Play Services must be present, and init must have stored the client id that the sign-in
        // intent carries as serverClientId.
        installPlayServices();
        call("init", "{\"googleClientId\":\"client-7\"}");
        LoginActivity loginActivity = login().get();
        ShadowActivity.IntentForResult signIn = shadowOf(loginActivity).getNextStartedActivityForResult();
        // RC_SIGN_IN is the request code LoginActivity expects its sign-in result under.
        assertEquals(LoginActivity.RC_SIGN_IN, signIn.requestCode);
        assertEquals("client-7", signIn.intent.getStringExtra("serverClientId"));
        shadowOf(loginActivity).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        assertEquals(event, await("login_"));
        // LoginActivity finishes itself once it has reported.
        assertTrue(loginActivity.isFinishing());
    }

    @Test
    public void googleSignInGivesTheIdToken() throws Exception {
        // The id token becomes sessionID, and userID is fixed at GoogleUser.
        signIn(new Intent().putExtra("idToken", "tok-1"), "login_success{|}{\"userID\":\"GoogleUser\",\"sessionID\":\"tok-1\"}");
    }

    @Test
    public void googleSignInWithoutTokenFails() throws Exception {
        // A result without an idToken gives login_fail.
        signIn(new Intent(), "login_fail");
    }

    @Test
    public void missingPlayServicesOrSuspendedConnectionFail() throws Exception {
        // Without installPlayServices the connection fails at once, with a toast, a finish and one
        // login_fail.
        LoginActivity loginActivity = login().get();
        assertEquals("google account connection failed", ShadowToast.getTextOfLatestToast());
        assertTrue(loginActivity.isFinishing());
        // A suspended connection adds a second login_fail, hence the count of 2.
        loginActivity.onConnectionSuspended(1);
        assertEquals(2, context.events.stream().filter("login_fail"::equals).count());
    }

    @Test
    public void logoutClearsFacebookAndSignsGoogleOut() throws Exception {
        installPlayServices();
        login();
        // A Facebook token is set so logout can be seen clearing it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
        call("logout", null);
        assertNull(AccessToken.getCurrentAccessToken());
        // The log shows that Google sign-out ran against a connected client.
        assertTrue(ShadowLog.getLogsForTag("GoogleSignInApi").get(0).msg.contains("connected=true"));
        assertEquals("logout_success", await("logout"));
        // After logout, Facebook data needs a new login, so the login screen opens again.
        call("get_facebook_data", null);
        assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void onStopDropsTheGoogleClient() throws Exception {
        installPlayServices();
        ActivityController<LoginActivity> controller = login();
        // Drains the sign-in intent from start-up, so the final check sees only new ones.
        shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.stop();
        // context.onStop leaves LoginActivity.googleApiClient null.
        context.onStop();
        assertNull(LoginActivity.googleApiClient);
        controller.start();
        // Restarting without a client starts no new sign-in.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void twitterDialogHandsOnTheVerifierOrFailsOnCancel() throws Exception {
        final String[] verifier = new String[1];
        // getInstance takes the authorize URL and a listener; the lambda records what the dialog
        // hands over.
        LoginDialogFragment dialog = LoginDialogFragment.getInstance("https://api.twitter.example/oauth/authorize", url -> verifier[0] = url);
        dialog.show(activity.getFragmentManager(), "twitter_login_fragment");
        activity.getFragmentManager().executePendingTransactions();
        WebView web = (WebView) dialog.getView();
        assertEquals("https://api.twitter.example/oauth/authorize", shadowOf(web).getLastLoadedUrl());
        // Simulates the callback redirect: the dialog extracts oauth_verifier V, passes it on and
        // dismisses itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://callback.example/?oauth_verifier=V");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("V", verifier[0]);
        // Checked after the looper has idled, once the dismissal has run.
        assertNull(activity.getFragmentManager().findFragmentByTag("twitter_login_fragment"));

        dialog = LoginDialogFragment.getInstance("https://api.twitter.example/oauth/authorize", url -> verifier[0] = url);
        dialog.show(activity.getFragmentManager(), "twitter_login_fragment");
        activity.getFragmentManager().executePendingTransactions();
        // Cancelling the dialog instead reports login_fail to AIR.
        dialog.getDialog().cancel();
        assertEquals("login_fail", await("login_fail"));
    }
}
