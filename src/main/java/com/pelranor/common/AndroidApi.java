/*
 * Every helper reaches system services through AndroidApiSdk.m_MainContext, so the bridge must
 * already hold an activity (PokerActivity sets it in onCreate) before any call.
 * nativeSendShareLogByPlatformType is the one method implemented in native code.
 */
package com.pelranor.common;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Device facts and views for the engine; works on the bridge's activity.
 */
public class AndroidApi {
	public static native void nativeSendShareLogByPlatformType(int iPlatformType, int iResult);

	public static String GetNetStatusName() {
		NetworkInfo info = ((ConnectivityManager) AndroidApiSdk.m_MainContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// If there is no active network, or it is not connected, the result is "NO NETWORK".
		// Otherwise it is the platform's type name, such as "WIFI" or "MOBILE".
		if (info == null || !info.isConnected()) return "NO NETWORK";
		return info.getTypeName();
	}

	public static String GetMacAddr() {
		WifiManager wifi = (WifiManager) AndroidApiSdk.m_MainContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String GetIMSI() {
		try {
			// Without phone-state permission the platform throws SecurityException, and the result
			// is an empty string.
			return ((TelephonyManager) AndroidApiSdk.m_MainContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Shows the page in a WebView under the title on the bridge's activity.
	 */
	public static void OpenWebView(final String strUrl, final String strTitle, String strParam3) {
		// WebView and Dialog must be built on the UI thread, so the work is posted there. This
		// method returns before the page shows.
		AndroidApiSdk.m_MainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView webView = new WebView(AndroidApiSdk.m_MainContext);
				webView.getSettings().setJavaScriptEnabled(true);
				// A plain WebViewClient keeps link navigation inside this WebView rather than
				// handing it to a browser app.
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(strUrl);
				Dialog dialog = new Dialog(AndroidApiSdk.m_MainContext);
				dialog.setTitle(strTitle);
				dialog.setContentView(webView);
				dialog.show();
			}
		});
	}
}
