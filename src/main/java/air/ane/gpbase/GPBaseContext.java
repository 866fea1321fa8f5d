/*
 * Extension context that registers the functions callable from AIR and forwards activity lifecycle
 * events to Google Play billing, Facebook sharing, Facebook app events and Google sign-in.
 * getFunctions adds thirteen named functions on top of those from SDKContext. onActivityResult
 * decodes Google Play purchase results using the shared static gpService, then forwards the result
 * to the share callback manager and the superclass. onStop disconnects the sign-in client that
 * LoginActivity keeps in a static field.
 */
package air.ane.gpbase;

import air.ane.area.GetRegionFunction;
import air.ane.galasports.google.LoginActivity;
import air.ane.log.LogHelper;
import air.ane.rendario.facebook.GetFacebookTokenFunction;
import air.ane.rendario.facebook.InviteFBFriendFunction;
import air.ane.rendario.google.GPService;
import air.ane.rendario.google.GPServiceFunction;
import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.share.ShareFunctionSEA;
import air.ane.share.ShareHelperSEA;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.adobe.fre.FREFunction;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class GPBaseContext extends SDKContext {
    /**
     * Set by InitPayCenterFunctionForGP when the pay center is initialised; onDestroy skips the
     * disconnect while it is still null.
     */
    public static GPService gpService;   //google pay 服务

    public Map<String, FREFunction> getFunctions() {
        // Map.put replaces any entry with the same name from the superclass, so these functions
        // take precedence.
        Map<String, FREFunction> map = super.getFunctions();
        map.put("init", new InitGPBase());
        map.put("login", new LoginFunction());
        map.put("pay", new PayFunction());
        map.put("gp_service", new GPServiceFunction());
        map.put("share", new ShareFunctionSEA());
        map.put("logout", new LogoutFunction());
        map.put("get_region", new GetRegionFunction());
        map.put("get_facebook_data", new GetFacebookTokenFunction());
        map.put("invite_facebook_friend", new InviteFBFriendFunction());
        map.put("initPayCenter", new InitPayCenterFunctionForGP());
        map.put("call_update", new GPUpdateFunction());
        map.put("get_product_info", new GetProductInfoFunction());
        map.put("get_adjust_attribution", new AdjustFunction());
        return map;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GPService.PAY_REQUEST_CODE) {
            if (data == null) {
                Toast.makeText(getActivity(), "Please Check Google Play Permission Settings", Toast.LENGTH_LONG).show();
                // Returning here means neither the share callback manager nor the superclass sees
                // this result.
                return;
            }
            // A missing RESPONSE_CODE extra reads as 0 and takes the same branch as an explicit 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // The else after paySuccess pairs with the inner if. So response 0 with RESULT_OK
            // succeeds, response 0 with any other result code shows a toast, fails and logs, and
            // any non-zero response goes to handleRespone.
            if (responseCode == 0)
                if (resultCode == Activity.RESULT_OK)
                    gpService.paySuccess(purchaseData, dataSignature);
                else {
                    Toast.makeText(getActivity(), "pay fail", Toast.LENGTH_LONG).show();
                    gpService.payFail();
                    LogHelper.submitPayLog(SDKData.context.getActivity(), "Google Pay Fail-->purchaseData:" + purchaseData);
                }
            else
                gpService.handleRespone(responseCode);
        }

        //将结果转交给分享的回调
        if (ShareHelperSEA.callbackManager != null) {
            ShareHelperSEA.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (gpService != null)
            gpService.disconnect();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // activateApp here and deactivateApp in onPause bracket each foreground period for
        // Facebook app events.
        AppEventsLogger.activateApp(getActivity().getApplication());
        super.onResume();
    }

    @Override
    public void onPause() {
        AppEventsLogger.deactivateApp(getActivity());
        super.onPause();
    }

    @Override
    public void onStop() {

        // Clearing the field makes LoginActivity.onStart skip sign-in until a new
        // LoginActivity.onCreate builds a fresh client.
        if (LoginActivity.googleApiClient != null) {
            LoginActivity.googleApiClient.disconnect();
            LoginActivity.googleApiClient = null;
        }
        super.onStop();
    }
}
