// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): app invites; nothing opens it, results with request code 64211 reach its callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class AppInviteDialog {
	/**
	 * The activity is ignored and nothing can show this dialog, unlike Facebook's.
	 */
	public AppInviteDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		callbackManager.register(64211, callback, data -> new Result(data.getExtras()));
	}

	public static class Result {
		private final Bundle data;

		private Result(Bundle data) {
			this.data = data;
		}

		@Override
		public String toString() {
			return "AppInviteDialog.Result{" + data + "}";
		}
	}
}
