// Plain stand-in for the Cocos2d-x engine's side of AndroidApiSdk's native methods: a Robolectric
// shadow that records and prints each call; the order request answers as the game server would.
package org.cocos2dx.lib;

import com.pelranor.common.AndroidApiSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(AndroidApiSdk.class)
public class ShadowAndroidApiSdk {
	/** Each native call as "name(arg,arg,...)", in order. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	private static final AtomicInteger orderNumber = new AtomicInteger();

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ",").append(args[i]);
		}
		calls.add(call.append(')').toString());
		System.out.println("engine <- " + call);
	}

	@Implementation
	protected static void navtiveNotice(int code, String msg) {
		record("navtiveNotice", code, msg);
	}

	@Implementation
	protected static void nativeCallBackSdkPay(int iResult, String strExtra, int iInfullType) {
		record("nativeCallBackSdkPay", iResult, strExtra, iInfullType);
	}

	@Implementation
	protected static String nativeCallBackGetOrderId(int price, int infullType, int thirdId, String extra, String strInfo) {
		record("nativeCallBackGetOrderId", price, infullType, thirdId, extra, strInfo);
		return "ok_" + orderNumber.incrementAndGet();
	}

	@Implementation
	protected static void nativeCallBackGooglePayData(String orderId, String purchaseData, String signature) {
		record("nativeCallBackGooglePayData", orderId, purchaseData, signature);
	}

	@Implementation
	protected static void nativeCallBackShowYeePay() {
		record("nativeCallBackShowYeePay");
	}
}
