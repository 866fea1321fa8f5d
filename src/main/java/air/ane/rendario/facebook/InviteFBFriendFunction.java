/*
 * Opens a Facebook game request dialog on the AIR activity, inviting friends with a fixed message.
 * call stores the activity, then fbShareFriend builds the dialog, registers its callback on the
 * callback manager shared through ShareHelperSEA, and shows it. Outcomes are only logged and
 * toasted, nothing is reported back to the AIR side, and call returns null.
 */
package air.ane.rendario.facebook;

import air.ane.share.ShareHelperSEA;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

public class InviteFBFriendFunction implements FREFunction {
	private GameRequestDialog requestDialog;
	
	private Activity activity;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		activity = freContext.getActivity();
		fbShareFriend();
		return null;
	}
	
	public void fbShareFriend()
    {
    	// Created on first need and shared with the login function, so one manager delivers
    	// results for both.
    	if (ShareHelperSEA.callbackManager == null) {
			ShareHelperSEA.callbackManager = CallbackManager.Factory.create();
		}
    	// A new dialog is built on each call and replaces the previous one in requestDialog.
    	requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(ShareHelperSEA.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                String id = result.getRequestId();
                Log.e("rendario_android_log", "RequestId: " + id);
                Log.e("rendario_android_log", "to: " + result.getRequestRecipients());
                Toast.makeText(activity, "Request Success", Toast.LENGTH_SHORT).show();
            }

            public void onCancel() {
                Toast.makeText(activity, "Request Cancel", Toast.LENGTH_SHORT).show();
            }

            public void onError(FacebookException error) {
                Toast.makeText(activity, "Request Error", Toast.LENGTH_SHORT).show();
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
		.setMessage("Come play this level with me")
		.build();
        requestDialog.show(content);
 
    }

}
