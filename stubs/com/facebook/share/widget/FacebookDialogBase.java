// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): opens a screen with the content as extras; routes its result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;
import java.util.function.Function;

public abstract class FacebookDialogBase<CONTENT extends ShareContent, RESULT> {
	private final Activity activity;
	private final int requestCode;
	private final String action;
	private final Function<Intent, RESULT> success;

	FacebookDialogBase(Activity activity, int requestCode, String action, Function<Intent, RESULT> success) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.action = action;
		this.success = success;
	}

	public void show(CONTENT content) {
		activity.startActivityForResult(new Intent(action).putExtras(content.getFields()), requestCode);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
		callbackManager.register(requestCode, callback, success);
	}
}
