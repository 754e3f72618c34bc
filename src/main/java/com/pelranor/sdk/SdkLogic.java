/*
 * Routes the game's SDK calls and activity lifecycle events to Google Play billing and to the
 * Facebook wrapper. Ini must run before the other methods, since it sets up both services and
 * gives PookFaceBook the activity it needs.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.SdkLogicBase;

public class SdkLogic extends SdkLogicBase { 
	private Activity m_mainActivity = null;
	/**
	 * Order of setup: billing first, then the Facebook SDK, then the wrapper that registers its
	 * Facebook callbacks.
	 */
	public void Ini(Activity mainActivity){
		System.out.println("Ini in sdkLogic");
		m_mainActivity = mainActivity;
		GooglePlayPay.Init(mainActivity);
		FacebookSdk.sdkInitialize(m_mainActivity);
		PookFaceBook.GetInstance().Init(m_mainActivity);
	}
	public void sdkLogin(String strLoginType,String strParam2,String strParam3,String strParam4,String strParam5){
		System.out.println("sdkLogin in sdkLogic ----- "+strLoginType+" "+strParam2+" "+strParam3+" "+strParam4+" "+strParam5+":");
	}
	public void sdkPay(int iPayCode, String strOrderId, String strExtra, float fPayPrice, int iInfullType){
		System.out.println("sdkPay in sdkLogic ----- "+iPayCode+" "+strOrderId+" "+strExtra+" "+fPayPrice+" "+iInfullType);
		GooglePlayPay.Pay(iPayCode, strOrderId, strExtra, fPayPrice);
	}
	/**
	 * Only open_charge_web is handled here, and every other string goes to FBCommd, which reports
	 * later through a native notice. The returned "1" therefore means only that the call was
	 * passed on, not that it succeeded.
	 */
	public String sdkCommand(String strCommand,String strParam2,String strParam3,String strParam4,String strParam5){
		System.out.println("sdkCommand in sdkLogic ----- "+strCommand+" "+strParam2+" "+strParam3+" "+strParam4+" "+strParam5+":");
		if(strCommand.compareTo("open_charge_web") == 0){
			AndroidApi.OpenWebView(strParam2, strParam3, strParam4);
		}else{
			PookFaceBook.GetInstance().FBCommd(strCommand, strParam2, strParam3, strParam4, strParam5);
		}
		return "1";
	}
	public void closeGooglePay(String strResult,String strParam2,String strParam3,String strParam4,String strParam5){
		System.out.println("closeGooglePay in sdkLogic ----- "+strResult+" "+strParam2+" "+strParam3+" "+strParam4+" "+strParam5);
		GooglePlayPay.closeGooglePay(strResult);
	}
	public String getUnFinishedOrderStatus(String strParam1,String strParam2,String strParam3,String strParam4, String strParam5){
		return GooglePlayPay.getUnFinishedOrderStatus(strParam1, strParam2, strParam3, strParam4, strParam5);
	}
	public void onShareFacebook(){
		
	}
	/**
	 * App event logging starts and stops with the activity's resume and pause.
	 */
	public void onResume(){
		System.out.println("onResume in sdkLogic ----- ");
		GooglePlayPay.onResume();
		AppEventsLogger.activateApp(m_mainActivity);
	}
	public void onPause(){
		System.out.println("onPause in sdkLogic ----- ");
		GooglePlayPay.onPause();
		AppEventsLogger.deactivateApp(m_mainActivity);
	}
	public void onDestroy(){
		System.out.println("onDestroy in sdkLogic ----- ");
		GooglePlayPay.onDestroy();
		PookFaceBook.GetInstance().onDestroy();
	}
	public void onStop(){
		System.out.println("onStop in sdkLogic ----- ");
		GooglePlayPay.onStop();
	}
	public void onStart(){
		System.out.println("onStart in sdkLogic ----- ");
		GooglePlayPay.onStart();
	}
	/**
	 * Billing and then the Facebook wrapper each receive every activity result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		System.out.println("onActivityResult in sdkLogic ----- ");
		GooglePlayPay.onActivityResult(requestCode, resultCode, data);
		PookFaceBook.GetInstance().onActivityResult(requestCode, resultCode, data);
	}
}
