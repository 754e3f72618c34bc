// Plain stand-in for the Facebook SDK (sign-in service, unreachable here): app event logging, with nothing to do.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	/**
	 * Does nothing here; Facebook's SDK logs an app activation event.
	 */
	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
