/*
 * Gives the AIR side the Facebook user id and access token, either at once from a token already
 * held or after a login flow with read permissions. Both paths send the same
 * "on_get_facebook_data{|}" message through SDKExtension.callback, followed by a JSON object with
 * fbUserId and fbToken. call itself returns null in every case.
 */
package air.ane.rendario.facebook;

import air.ane.sdkbase.SDKExtension;
import air.ane.share.ShareHelperSEA;

import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import twitter4j.JSONException;
import twitter4j.JSONObject;

public class GetFacebookTokenFunction implements FREFunction {
	private FREContext context;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		// Kept in a field so onError, which runs later, can reach the activity for its toast.
		context = freContext;
		AccessToken accessToken	= AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			JSONObject obj = new JSONObject();
        	try {
        		obj.put("fbUserId", accessToken.getUserId());
        		obj.put("fbToken", accessToken.getToken());
			} catch (JSONException e) {
				Log.e("ANE", "GetFacebookToken1===="+Log.getStackTraceString(e));
			}
        	// If a put fails, the object is still sent, holding whichever keys were written before
        	// the failure.
        	SDKExtension.callback("on_get_facebook_data{|}"+obj.toString());
		} else {
			// The callback manager is shared through ShareHelperSEA and made on first need, so
			// login results reach the callback registered below through it.
			if (ShareHelperSEA.callbackManager == null) {
				ShareHelperSEA.callbackManager = CallbackManager.Factory.create();
			}
			LoginManager.getInstance().registerCallback(ShareHelperSEA.callbackManager, new FacebookCallback<LoginResult>() {
				@Override
		        public void onSuccess(LoginResult loginResult) {
		        	JSONObject obj = new JSONObject();
		        	try {
						obj.put("fbUserId", loginResult.getAccessToken().getUserId());
						obj.put("fbToken", loginResult.getAccessToken().getToken());
					} catch (JSONException e) {
						Log.e("ANE", "GetFacebookToken2===="+Log.getStackTraceString(e));
					}
		        	SDKExtension.callback("on_get_facebook_data{|}"+obj.toString());
		        }

		        // Cancelling sends nothing back, so the AIR side gets no reply for this request.
		        @Override
		        public void onCancel() {
		        }

		        @Override
		        public void onError(FacebookException exception) {
		        	// A failed login is logged out and shown as a toast. No message is sent to the
		        	// AIR side.
		        	LoginManager.getInstance().logOut();
		        	Toast.makeText(context.getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
		        }
		    });
			LoginManager.getInstance().logInWithReadPermissions(freContext.getActivity(), Arrays.asList("public_profile", "user_friends"));
		}
		return null;
	}

}
