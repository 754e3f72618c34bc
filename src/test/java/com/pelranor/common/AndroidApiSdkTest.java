/*
 * Each test calls one of AndroidApiSdk's static entry points, then uses BridgeTest's await helpers
 * to wait for the dialog, page, started activity or native callback it should cause. awaitCall
 * returns a native callback as "name(args)". ShadowAndroidApiSdk.calls is expected to stay empty
 * when a command causes no callback.
 */
package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pelranor.sdk.SdkLogic;

import org.cocos2dx.lib.ShadowAndroidApiSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AndroidApiSdkTest extends BridgeTest {
	@Test
	public void iniReadsTheAgentFile() {
		// These are the values the test agent file gives after Ini: agent 1, third pay type 60,
		// sms type 0, and app id "wx".
		assertEquals(1, AndroidApiSdk.m_iAgentID);
		assertEquals(60, AndroidApiSdk.m_iThirdInfullType);
		assertEquals(0, AndroidApiSdk.m_iSmsInfullType);
		assertEquals("wx", AndroidApiSdk.m_strWXAppId);
	}

	@Test
	public void sdkLoginReachesSdkLogic() throws Exception {
		final List<String> logins = new ArrayList<String>();
		SdkLogic sdkLogic = AndroidApiSdk.m_pSdkLogic;
		// An anonymous SdkLogic records each login. The original is put back in finally so later
		// tests see it.
		AndroidApiSdk.m_pSdkLogic = new SdkLogic() {
			@Override
			public void sdkLogin(String strLoginType, String strParam2, String strParam3, String strParam4, String strParam5) {
				logins.add(strLoginType + " " + strParam2);
			}
		};
		try {
			// sdkLogin answers "1" at once, but reaches SdkLogic later, hence the await.
			assertEquals("1", AndroidApiSdk.sdkLogin("facebook", "ann", "sign", "1", "0"));
			assertEquals("facebook ann", await(() -> logins.isEmpty() ? null : logins.get(0)));
		} finally {
			AndroidApiSdk.m_pSdkLogic = sdkLogic;
		}
	}

	@Test
	public void payWithoutItsPayModeEndsInAHintAndFailure() throws Exception {
		// With third pay type 0 the call shows the "no pay mode" hint, then reports -1 and Fail.
		AndroidApiSdk.m_iThirdInfullType = 0;
		AndroidApiSdk.sdkPay("3", "ann", "extra", "0", "6");
		assertEquals("no pay mode", confirmHint());
		assertEquals("nativeCallBackSdkPay(-1,Fail,0)", awaitCall("nativeCallBackSdkPay"));
		// With third pay set and the agent file's sms type of 0, a call whose first argument is
		// "5" ends in the sms hint.
		AndroidApiSdk.m_iThirdInfullType = 60;
		AndroidApiSdk.sdkPay("5", "ann", "extra", "0", "6");
		assertEquals("no sms pay mode", confirmHint());
	}

	@Test
	public void smsPayAsksTheEngineForAnOrderWithTheSmsType() throws Exception {
		AndroidApiSdk.m_iSmsInfullType = 7;
		AndroidApiSdk.sdkPay("9", "ann", "extra", "0", "6");
		// The expected arguments map as follows: 6 is the last call argument, 7 the sms type, and
		// 9 the first argument.
		assertEquals("nativeCallBackGetOrderId(6,7,9,null,)", awaitCall("nativeCallBackGetOrderId"));
	}

	@Test
	public void thirdPayDialogOffersThePayTypesInOrderAndCancels() throws Exception {
		Dialog dialog = openThirdPayDialog();
		// The expected words are the caution text, then the four pay buttons in the order the
		// bridge asks for, then Cancel.
		assertEquals("[please choose pay mode, YeePay, WeChat, Alipay, Web, Cancel]", words(dialog).toString());
		click(dialog, "Cancel");
		// Cancel reports -1 to the engine.
		assertEquals("nativeCallBackSdkPay(-1,1,99999999)", awaitCall("nativeCallBackSdkPay"));
	}

	@Test
	public void webPayOpensThePayPageAndReportsTheAnswer() throws Exception {
		click(openThirdPayDialog(), "Web");
		WebView page = await(() -> webView(ShadowDialog.getLatestDialog()));
		// The loaded page's query carries the call's arguments: the third as nickName, the first
		// as propType, the fourth as propId.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
				"http://pay.example/bydr/carrier_card.html?nickName=extra&propType=3&propId=0&"));
		// Confirming the alert the page flow shows reports result 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("nativeCallBackSdkPay(1,充值成功,10000000)", awaitCall("nativeCallBackSdkPay"));
	}

	@Test
	public void thirdPayChoicesReachYeePayOrEndInHints() throws Exception {
		click(openThirdPayDialog(), "YeePay");
		awaitCall("nativeCallBackShowYeePay()");
		click(openThirdPayDialog(), "WeChat");
		assertTrue(confirmHint().startsWith("请添加微信公众号"));
		// With no active network, the pay choice made next must end in the network hint.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(openThirdPayDialog(), "Alipay");
		assertEquals("please open your network and try again", confirmHint());
	}

	@Test
	public void orderAnswersFromTheEngine() throws Exception {
		// The prefix picks the outcome. "er_" shows the rest as a hint, "xe_" shows it as the
		// first text of a dialog, "ok_" with nothing after it shows the try-later error, and an
		// unknown prefix shows the network error.
		AndroidApiSdk.handleOLPayMsg("er_server busy");
		assertEquals("server busy", confirmHint());
		AndroidApiSdk.handleOLPayMsg("xe_mind the limit");
		assertEquals("mind the limit", words(ShadowDialog.getLatestDialog()).get(0));
		AndroidApiSdk.handleOLPayMsg("ok_");
		assertEquals("Get charge order error,please try later", confirmHint());
		AndroidApiSdk.handleOLPayMsg("no_answer");
		assertEquals("Get charge order error,please check the network", confirmHint());
	}

	@Test
	public void commandsDialOpenTheChargePageOrGoToTheSdk() throws Exception {
		// sdkCommand answers "1" for each of these commands, the unknown one included.
		assertEquals("1", AndroidApiSdk.sdkCommand("open_telephone", "4001234", "", "", ""));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234", dial.getDataString());
		assertEquals("1", AndroidApiSdk.sdkCommand("open_charge_web", "http://pay.example/charge", "Charge", "0", ""));
		WebView page = await(() -> webView(ShadowDialog.getLatestDialog()));
		assertEquals("http://pay.example/charge", shadowOf(page).getLastLoadedUrl());
		assertEquals("1", AndroidApiSdk.sdkCommand("no_such_command", "", "", "", ""));
		AndroidApiSdk.sdkExtraCommond("no_such_command", null);
		// Unknown commands in either entry point must not reach the engine.
		assertTrue(ShadowAndroidApiSdk.calls.isEmpty());
	}

	private Dialog openThirdPayDialog() throws Exception {
		// THIRD_PAY_TYPE routes sdkPay to the third-party pay dialog.
		AndroidApiSdk.m_iThirdInfullType = AndroidApiSdk.THIRD_PAY_TYPE;
		AndroidApiSdk.sdkPay("3", "ann", "extra", "0", "6");
		// Polling stops once the latest dialog is a showing ThirdPaymentDlg.
		return await(() -> ShadowDialog.getLatestDialog() instanceof ThirdPaymentDlg && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog() : null);
	}

	private static List<String> words(Dialog dialog) {
		List<String> words = new ArrayList<String>();
		for (View view : views(dialog.getWindow().getDecorView())) {
			// Buttons are TextViews, so their labels appear too, in view-tree order after the
			// caution text.
			if (view instanceof TextView && ((TextView) view).length() > 0) words.add(((TextView) view).getText().toString());
		}
		return words;
	}

	private static void click(Dialog dialog, String word) {
		for (View view : views(dialog.getWindow().getDecorView())) {
			// Every button whose label matches exactly is clicked.
			if (view instanceof Button && word.equals(((Button) view).getText().toString())) view.performClick();
		}
	}

	private static WebView webView(Dialog dialog) {
		for (View view : views(dialog.getWindow().getDecorView())) {
			if (view instanceof WebView) return (WebView) view;
		}
		return null;
	}

	/** The hint that shows, after its OK. */
	private static String confirmHint() throws Exception {
		AlertDialog hint = await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() ? dialog : null;
			}
		});
		String message = shadowOf(hint).getMessage().toString();
		// The hint is confirmed and then dismissed, so a later confirmHint waits for a new dialog
		// rather than seeing this one still showing.
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		hint.dismiss();
		return message;
	}
}
