/*
 * Shows a Facebook link-share dialog and turns its result into a share_success, share_cancel or
 * share_fail status event. The callback manager is static and created on first use. Results reach
 * the callback only when activity results are passed on to that manager.
 */
package air.ane.share;

import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Facebook分享链接；callbackManager与Facebook其他功能共用
 */
public class ShareHelperSEA {
    public static CallbackManager callbackManager;

    public static void shareLink(Activity activity, String url) {
        // Created lazily, so every share after the first reuses the same manager.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        // Each share registers a new callback bound to its own dialog.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SDKExtension.callback("share_success");
            }

            @Override
            public void onCancel() {
                SDKExtension.callback("share_cancel");
            }

            @Override
            public void onError(FacebookException error) {
                SDKExtension.callback("share_fail");
            }
        });
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }
}
