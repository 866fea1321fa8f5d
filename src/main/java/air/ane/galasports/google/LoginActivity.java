/*
 * Runs Google sign-in in its own activity and reports the outcome through SDKExtension.callback.
 * onCreate builds sign-in options that ask for an ID token for SDKData.GOOGLE_CLIENT_ID plus the
 * email, and stores the client in the static googleApiClient. onStart connects it, and onConnected
 * launches the sign-in intent; if the client is already connected, onStart launches it directly.
 * onActivityResult sends "login_success{|}" with JSON or "login_fail", then finishes. A connection
 * failure or suspension also reports "login_fail", submits a log line and finishes.
 * GPBaseContext.onStop disconnects and clears the shared client.
 */
package air.ane.galasports.google;

import air.ane.log.LogHelper;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {
	/**
	 * Shared with GPBaseContext, which disconnects it and sets it to null in its onStop; onCreate
	 * builds a new one each time the activity is created.
	 */
	public static GoogleApiClient googleApiClient;
	/**
	 * Request code that onActivityResult matches to recognise the sign-in result; other request
	 * codes are ignored and leave the activity open.
	 */
	public static final int RC_SIGN_IN = 964656;
	protected static final String TAG = "googleLoginActivity";

	/* Is there a ConnectionResult resolution in progress? */
	public boolean isResolving = false;

	/* Should we automatically resolve ConnectionResults when possible? */
	public boolean shouldResolve = false;

	protected void onCreate(Bundle savedInstanceState) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(SDKData.GOOGLE_CLIENT_ID)
				.requestEmail().build();

		googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addOnConnectionFailedListener(this)
				.addConnectionCallbacks(this).build();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConnected(Bundle bundle) {
		signIn();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "onConnectionSuspended->" + cause);
		SDKExtension.callback("login_fail");
		LogHelper.submitLoginLog(SDKData.context.getActivity(), "google onConnectionSuspended");
		finish();
	}

	private void signIn() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount account = result.getSignInAccount();
				String token = account.getIdToken();
				JSONObject obj = new JSONObject();
				try {
					// userID is always the fixed text "GoogleUser", so the ID token in sessionID
					// is the only account-specific value passed on.
					obj.put("userID", "GoogleUser");
					obj.put("sessionID", token);
				} catch (JSONException e) {
					Log.e("ANE", Log.getStackTraceString(e));
				}

				// Example payload: login_success{|}{"userID":"GoogleUser","sessionID":"<id
				// token>"}.
				SDKExtension.callback("login_success{|}" + obj.toString());
			} else {
				SDKExtension.callback("login_fail");
				Log.e("MOS", " Google Sign In failed:" + result.toString());
				LogHelper.submitLoginLog(SDKData.context.getActivity(), "Google Sign In failed:" + result.toString());
			}
			finish();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "gp account onConnectionFailed-> " + connectionResult.getErrorMessage());
		Toast.makeText(this, "google account connection failed", Toast.LENGTH_LONG).show();
		SDKExtension.callback("login_fail");
		LogHelper.submitLoginLog(SDKData.context.getActivity(), "google account connection failed");
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Null after GPBaseContext.onStop has cleared the client; in that case no connection or
		// sign-in is started here.
		if (googleApiClient == null) {
			return;
		}
		if (!googleApiClient.isConnected()) {
			googleApiClient.connect();
		} else {
			signIn();
		}
	}
}
