/*
 * Pay starts the purchase flow on the activity given to Init. onActivityResult turns that flow's
 * result into either purchase data for AndroidApiSdk or a failure. closeGooglePay consumes
 * matching purchases once the engine is done, and getUnFinishedOrderStatus replays stored
 * purchases through the same callback. The lifecycle hooks are empty.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBilling;
import com.pelranor.common.AndroidApiSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Google Play billing: the order id travels in the purchase as its developer payload.
 */
public class GooglePlayPay {
	public static final int REQUEST_CODE_PAY = 10001;
	/**
	 * This is null until Init runs, and Pay throws NullPointerException before then.
	 */
	private static Activity m_activity = null;

	public static void Init(Activity activity) {
		m_activity = activity;
	}

	public static void Pay(int iPayCode, String strOrderId, String strExtra, float fPayPrice) {
		System.out.println("GooglePlayPay Pay ----- " + iPayCode + " " + strOrderId + " " + fPayPrice);
		// The product id is "pay_" plus the pay code, e.g. pay code 6 asks for "pay_6".
		m_activity.startActivityForResult(PlayBilling.getBuyIntent("pay_" + iPayCode, strOrderId), REQUEST_CODE_PAY);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The activity forwards every result here, so results with other request codes are
		// ignored.
		if (requestCode != REQUEST_CODE_PAY) return;
		// Success needs RESULT_OK, a data intent, and a billing response of OK. A missing response
		// extra reads as -1 and counts as failure.
		if (resultCode == Activity.RESULT_OK && data != null
				&& data.getIntExtra(PlayBilling.RESPONSE_CODE, -1) == PlayBilling.RESULT_OK) {
			String strData = data.getStringExtra(PlayBilling.INAPP_PURCHASE_DATA);
			// The engine receives the payload read back from the purchase JSON, the raw purchase
			// JSON, and its signature.
			AndroidApiSdk.CallBackGooglePayData(GetPurchaseValue(strData, "developerPayload"), strData,
					data.getStringExtra(PlayBilling.INAPP_DATA_SIGNATURE));
		} else {
			// Cancellation and every billing error alike end in result -1.
			AndroidApiSdk.CallBackPayResult(-1, "google pay not paid");
		}
	}

	/** The engine has settled the order: its purchase is consumed. */
	public static void closeGooglePay(String strOrderId) {
		// Each entry holds the purchase JSON at index 0 and its signature at index 1. Every
		// purchase whose payload equals the order id is consumed, and if none match nothing
		// happens.
		for (String[] purchase : PlayBilling.getPurchases()) {
			if (strOrderId.equals(GetPurchaseValue(purchase[0], "developerPayload"))) {
				PlayBilling.consumePurchase(GetPurchaseValue(purchase[0], "purchaseToken"));
			}
		}
	}

	/** Hands every paid purchase not yet consumed to the engine again; answers how many. */
	public static String getUnFinishedOrderStatus(String strParam1, String strParam2, String strParam3, String strParam4, String strParam5) {
		List<String[]> purchases = PlayBilling.getPurchases();
		for (String[] purchase : purchases) {
			AndroidApiSdk.CallBackGooglePayData(GetPurchaseValue(purchase[0], "developerPayload"), purchase[0], purchase[1]);
		}
		// The answer is the number of purchases handed over, as a decimal string, e.g. "2".
		return String.valueOf(purchases.size());
	}

	private static String GetPurchaseValue(String strData, String strKey) {
		try {
			// optString gives "" for a missing key, and JSON that does not parse also gives "".
			return new JSONObject(strData).optString(strKey);
		} catch (JSONException e) {
			return "";
		}
	}

	public static void onResume() {
	}
	public static void onPause() {
	}
	public static void onDestroy() {
	}
	public static void onStop() {
	}
	public static void onStart() {
	}
}
