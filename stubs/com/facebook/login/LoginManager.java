// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): opens the login screen (request code 64206); success makes its token current.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The SDK starts its own FacebookActivity for login; this stub instead starts a plain
 * com.facebook.LOGIN intent under the same code, 64206.
 */
public class LoginManager {
	private static final int REQUEST_CODE = 64206;
	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> {
			AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
			AccessToken.setCurrentAccessToken(token);
			return new LoginResult(token);
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent("com.facebook.LOGIN")
				.putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
	}
}
