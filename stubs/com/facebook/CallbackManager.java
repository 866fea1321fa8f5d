// Stand-in for the Facebook SDK's CallbackManager. The login, request and share screens each register one
// callback for their request code (a later one replaces the earlier); the activity result for that code decides:
// RESULT_CANCELED cancels, an "error" extra (or no data) is an error, anything else succeeds with the data.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    class Registry implements CallbackManager {
        private final Map<Integer, FacebookCallback<Intent>> callbacks = new ConcurrentHashMap<Integer, FacebookCallback<Intent>>();

        public void register(int requestCode, FacebookCallback<Intent> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<Intent> callback = callbacks.get(requestCode);
            if (callback == null) return false;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra("error")) {
                callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra("error")));
            } else {
                callback.onSuccess(data);
            }
            return true;
        }
    }
}
