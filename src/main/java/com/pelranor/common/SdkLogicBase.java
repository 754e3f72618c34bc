package com.pelranor.common;

import android.content.Intent;
import android.os.Bundle;

/**
 * Defaults of an SDK flavour; SdkLogic overrides what its SDK needs.
 */
public class SdkLogicBase {
	public void onNewIntent(Intent newIntent) {
	}
	public void onRestart() {
	}
	public void sdkExtraCommond(String strCommond, Bundle bundle) {
		System.out.println("sdkExtraCommond in sdkLogicBase ----- " + strCommond);
	}
	/**
	 * 0: no login to wait for, 1: logging in, 2: logged in, 3: login failed.
	 */
	public int checkMustLoginStatus(boolean bChecking) {
		// Answers 0 because the base flavour has no login to wait for.
		return 0;
	}
	public String getOrderReqChargeSource(int iPayCode, float fPayPrice) {
		// Answers the text "null", not a null reference.
		return "null";
	}
	public String getOrderReqThirdId() {
		return "";
	}
}
