/*
 * Signs the user out of Facebook and, when LoginActivity holds a connected Google API client, out
 * of Google as well. It then sends AIR logout_success, whether or not a Google client existed.
 */
package air.ane.gpbase;

import air.ane.galasports.google.LoginActivity;
import air.ane.sdkbase.SDKExtension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

/**
 * 登出Facebook和Google
 */
public class LogoutFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        LoginManager.getInstance().logOut();
        // A null or disconnected client skips the Google sign-out call.
        if (LoginActivity.googleApiClient != null && LoginActivity.googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(LoginActivity.googleApiClient);
        }
        SDKExtension.callback("logout_success");
        return null;
    }
}
