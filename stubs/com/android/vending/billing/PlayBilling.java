// Plain stand-in for Google Play billing, which is not rebuilt and can't be reached here.
// The purchase screen answers unpaid unless a test's own call to payNext() paid it first; a paid
// purchase (order id as developer payload, product, token), signed with a key of its own, is kept
// until consumed.
package com.android.vending.billing;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayBilling {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	private static final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();
	private static boolean paysNext = false;
	private static KeyPair keyPair;

	public static Intent getBuyIntent(String sku, String developerPayload) {
		return new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("developerPayload", developerPayload);
	}

	/** Only a test calls this: the next purchase screen is paid. */
	public static synchronized void payNext() {
		paysNext = true;
	}

	/** The purchase screen's answer to an intent from getBuyIntent. */
	public static synchronized Intent answer(Intent request) throws JSONException, GeneralSecurityException {
		if (!paysNext) return new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
		paysNext = false;
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("productId", request.getStringExtra("sku"))
				.put("developerPayload", request.getStringExtra("developerPayload"))
				.put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis()).toString();
		if (keyPair == null) keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keyPair.getPrivate());
		signer.update(data.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		purchases.put(token, new String[] {data, signature});
		return new Intent().putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, data).putExtra(INAPP_DATA_SIGNATURE, signature);
	}

	/** The paid purchases not yet consumed, each {purchase data, signature}. */
	public static synchronized List<String[]> getPurchases() {
		return new ArrayList<String[]>(purchases.values());
	}

	public static synchronized boolean consumePurchase(String purchaseToken) {
		return purchases.remove(purchaseToken) != null;
	}
}
