/*
 * Each helper wraps one platform query or store behind a Context argument. The one piece of state
 * is the static progress-dialog slot, which dismissProgressDialog empties.
 */
package com.pelranor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

public class GlobalMethod {
	private static final String PREFERENCES_NAME = "poker_preferences";
	private static final int THUMBNAIL_SIZE = 96;
	/**
	 * This holds at most one dialog at a time. A null value means no dialog is being tracked.
	 */
	private static ProgressDialog m_progressDialog = null;

	public static String GetLaunchActivityName(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// A package with no launchable activity gives no launch intent, and the result is null.
		if (intent == null || intent.getComponent() == null) return null;
		return intent.getComponent().getClassName();
	}

	public static int getMetaIntValue(Context context, String strName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Both a missing meta-data bundle and a key that is absent or not an int give 0, since
			// Bundle.getInt defaults to 0.
			return info.metaData == null ? 0 : info.metaData.getInt(strName);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The game's resource folder on external storage, made when missing.
	 */
	public static String GetSDResPath(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		// The result of mkdirs is ignored, so the path is returned even when the folder could not
		// be made.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static Bitmap createBitmapThumbnail(Bitmap bitmap) {
		if (bitmap == null) return null;
		// The output is always 96 by 96 with filtering, whatever the source shape; a 200 by 100
		// bitmap comes out stretched to a square.
		return Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true);
	}

	public static int GetSharedPreferencesInt(Context context, String strKey) {
		// An unset key reads as 0.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(strKey, 0);
	}

	public static void SetSharedPreferencesInt(Context context, String strKey, int iValue) {
		// commit writes synchronously on the calling thread before returning.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(strKey, iValue).commit();
	}

	public static boolean CheckNetStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String GetNetWorkOperator(Context context) {
		// This gives the SIM's operator code, or an empty string when none is available.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
	}

	public static void dismissProgressDialog() {
		if (m_progressDialog != null && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
		// The slot is cleared even when the dialog was not showing, so a second call does nothing.
		m_progressDialog = null;
	}
}
