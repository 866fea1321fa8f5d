// Stand-in for the Facebook SDK's GameRequestDialog: the request screen is started for result; a successful
// result carries the "request" id and the recipients in "to".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, callback,
                data -> new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
    }

    public void show(GameRequestContent content) {
        // This always targets the Facebook app package; the SDK can also show the request as a web
        // dialog.
        Intent request = new Intent("com.facebook.GAME_REQUEST").setPackage("com.facebook.katana")
                .putExtra("message", content.getMessage());
        activity.startActivityForResult(request, REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
