/*
 * Drives the in-app purchase flow through the bridge's static AndroidApiSdk calls and checks what
 * the engine is told in return. Each purchase runs in this order: sdkPay, then the purchase
 * activity started for result, then PlayBilling.answer fed back as that activity's result. Calling
 * payNext before the answer is what makes it paid. Engine calls are read from
 * ShadowAndroidApiSdk.calls, which BridgeTest's setup empties. The order number later passed to
 * closeGooglePay is the developerPayload that the purchase intent carried.
 */
package com.pelranor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.PlayBilling;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.BridgeTest;

import org.cocos2dx.lib.ShadowAndroidApiSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The SDK pay: the engine's order, the store's purchase screen, and the purchase settled by the engine. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest extends BridgeTest {
	@Test
	public void unpaidPurchaseEndsInFailure() throws Exception {
		buy("3", false);
		// The trailing 60 matches the fourth argument that buy gives sdkPay, and -1 marks the
		// unpaid answer.
		assertEquals("nativeCallBackSdkPay(-1,google pay not paid,60)", awaitCall("nativeCallBackSdkPay"));
		AndroidApiSdk.sdkPay("ios_check", "", "", "", "");
		IntentForResult check = await(() -> shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("pay_0", check.intent.getStringExtra("sku"));
	}

	@Test
	public void paidPurchaseReachesTheEngineUntilItIsClosed() throws Exception {
		String closed = buy("3", true);
		String kept = buy("4", true);
		String paid = awaitCall("nativeCallBackGooglePayData(" + closed + ",");
		assertTrue(paid, paid.contains("\"productId\":\"pay_3\""));
		assertEquals("1", AndroidApiSdk.closeGooglePay(closed, "", "", "", ""));
		ShadowAndroidApiSdk.calls.clear();
		// The first purchase is closed and the second is still unconsumed, so the status is 1. By
		// the time the call returns, exactly one engine call has been recorded.
		assertEquals("1", AndroidApiSdk.getUnFinishedOrderStatus("", "", "", "", ""));
		assertEquals(1, ShadowAndroidApiSdk.calls.size());
		// That single call carries the kept order. Closing it leaves nothing unfinished, so the
		// status drops to 0.
		awaitCall("nativeCallBackGooglePayData(" + kept + ",");
		AndroidApiSdk.closeGooglePay(kept, "", "", "", "");
		assertEquals("0", AndroidApiSdk.getUnFinishedOrderStatus("", "", "", "", ""));
	}

	/** Pays for the pay code through the bridge; answers the engine's order number. */
	private String buy(String payCode, boolean paid) throws Exception {
		AndroidApiSdk.sdkPay(payCode, "ann", "extra", "60", "6");
		IntentForResult purchase = await(() -> shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("pay_" + payCode, purchase.intent.getStringExtra("sku"));
		if (paid) PlayBilling.payNext();
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, PlayBilling.answer(purchase.intent));
		return purchase.intent.getStringExtra("developerPayload");
	}
}
