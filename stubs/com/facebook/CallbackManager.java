// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): routes activity results to the callback registered for their request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Unlike the Facebook SDK's CallbackManager, which has no public register method, this stub maps
 * request codes to handlers itself.
 */
public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

	public <R> void register(int requestCode, FacebookCallback<R> callback, Function<Intent, R> success) {
		handlers.put(requestCode, (resultCode, data) -> {
			String error = data.getStringExtra("error");
			if (error != null) {
				callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(success.apply(data));
			} else {
				callback.onCancel();
			}
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
		if (handler != null) {
			handler.accept(resultCode, data != null ? data : new Intent());
		}
		return handler != null;
	}
}
