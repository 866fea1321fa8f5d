// Stand-in for the Facebook SDK's ShareDialog: the share screen is started for result; a successful result
// may carry the "postId".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, callback,
                data -> new Sharer.Result(data.getStringExtra("postId")));
    }

    public void show(ShareLinkContent content) {
        // Unlike the SDK, which falls back to a web dialog, this only targets the Facebook app.
        Intent share = new Intent("com.facebook.SHARE").setPackage("com.facebook.katana")
                .putExtra("link", String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(share, REQUEST_CODE);
    }
}
