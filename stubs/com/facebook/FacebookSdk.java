// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): keeps the app's context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		// Null before sdkInitialize in this stub; Facebook's SDK throws instead.
		return applicationContext;
	}
}
