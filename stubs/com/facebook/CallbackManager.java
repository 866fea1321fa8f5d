// Stand-in for the Facebook SDK's CallbackManager. The login, request and share screens each register one
// callback for their request code (a later one replaces the earlier); the activity result for that code decides:
// RESULT_CANCELED cancels, an "error" extra (or no data) is an error, anything else succeeds with the data.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    class Registry implements CallbackManager {
        private final Map<Integer, BiConsumer<Integer, Intent>> screens = new ConcurrentHashMap<Integer, BiConsumer<Integer, Intent>>();

        /** Registers the callback for a screen's request code; result reads a successful screen's data. */
        public <R> void register(int requestCode, FacebookCallback<R> callback, Function<Intent, R> result) {
            screens.put(requestCode, (resultCode, data) -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.hasExtra("error")) {
                    callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra("error")));
                } else {
                    callback.onSuccess(result.apply(data));
                }
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            BiConsumer<Integer, Intent> screen = screens.get(requestCode);
            if (screen != null) screen.accept(resultCode, data);
            return screen != null;
        }
    }
}
