/*
 * Bridges the game's native code to platform SDK login, payment and sharing through one static
 * facade. Calls from native code are turned into messages on a Handler created in Ini, so login,
 * pay and Facebook share work runs on that Handler's thread. A pay request picks a channel from
 * agent config, may wait on a background poll of login status, then a worker thread asks native
 * code for an order id. The reply comes back as OL_PAY_MSG and is routed to a web page, a native
 * dialog or SdkLogic.sdkPay. Results always return through CallBackPayResult. All state is static
 * and is shared by the handler and the worker threads.
 */
package com.pelranor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelranor.byol.PokerConf;
import com.pelranor.sdk.SdkLogic;

public class AndroidApiSdk
{
   public static final int SDK_LOGIN_MSG = 1;
   public static final int SDK_PAY_MSG = 2;
   public static final int SDK_FACEBOOK_SHARE_MSG = 3;
   
   public static final int INNER_PAY_MSG = 160;	
   public static final int OL_PAY_MSG = 161;

   public static final int INFULL_TYPE_ZFB = 21;
   public static final int INFULL_TYPE_WX = 39;
	public static final int INFULL_TYPE_YEEPAY = 41;
   public static final int INFULL_TYPE_WEB = 10000000;
   public static final int THIRD_PAY_TYPE = 99999999;
   
   /**
    * Current pay channel for the request in progress; it is set in handleSdkPayMsg or by the
    * channel dialog and read later by worker threads and CallBackPayResult.
    */
   public static int m_iInFullType = 0;
   public static int m_iAgentID = 0;
   public static int m_iThirdInfullType = 0;
   public static int m_iSmsInfullType = 0;
   public static String m_strWXAppId = "";
   
   /**
    * Created when the class loads, but Ini must still pass it the activity before any forwarded
    * call.
    */
   public static SdkLogic m_pSdkLogic= new SdkLogic();
   
   public static Activity m_MainContext = null;
   public static Handler handlerMsg = null;
   /**
    * Created once when the class loads and never reassigned, so the null test in onActivityResult
    * always passes.
    */
   public static CallbackManager m_callbackManager =CallbackManager.Factory.create();
   
   public static int m_iPayCode = 0;
   public static String m_strOrderId = null;
   public static String m_strUserName = null;
   public static String m_strExtra = null;
   public static float m_fPayPrice = 0.0F;
   
   /**
    * Must run before any sdk* call, because handlerMsg stays null until then. The no-argument
    * Handler binds to the Looper of the thread calling Ini, and every queued message is handled
    * there.
    */
   public static void Ini(Activity activity)
   {
   	m_MainContext = activity;
   	m_pSdkLogic.Ini(m_MainContext);
   	handlerMsg=new SdkMsgHandler();
   	m_iAgentID       = PokerConf.AssetsGetValueInt(m_MainContext, "agent_id", "agent.txt", "agent_info");
   	m_iThirdInfullType = PokerConf.AssetsGetValueInt(m_MainContext, "charge_third_infull_type", "agent.txt");
   	// The key carries the current network operator, so each operator can have its own SMS channel
   	// in agent.txt.
   	m_iSmsInfullType = PokerConf.AssetsGetValueInt(m_MainContext, "sms_infull_type_" + GlobalMethod.GetNetWorkOperator(m_MainContext),"agent.txt");
   	m_strWXAppId = PokerConf.AssetsGetValueStr(m_MainContext, "wx_appid", "agent.txt", "agent_info", "wx");
   }   

   public static void onNewIntent(Intent newIntent)
   {
   	m_pSdkLogic.onNewIntent(newIntent);
   }
   
   public static void onRestart()
   {
   	m_pSdkLogic.onRestart();
   }
   
   public static void onStart()
   {
   	m_pSdkLogic.onStart();
   }
   
   public static void onStop()
   {
   	m_pSdkLogic.onStop();
   }
   
   public static void onResume() {
       m_pSdkLogic.onResume();
   }
   
   // onPause
   public static void onPause() {

       m_pSdkLogic.onPause();
   }

   // onDestroy
   public static void onDestroy() {
       m_pSdkLogic.onDestroy();
   }
   

   // sdk function list below------------------------------------------
   // onActivityResult	
   public static void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
       // SdkLogic sees the result first. The callback manager then delivers share-dialog results
       // to the callback registered in handleSdkFacebookShare.
       m_pSdkLogic.onActivityResult(requestCode, resultCode, data);
       if (null != m_callbackManager)
       {
       	System.out.println("m_callbackManager onActivityResult----- ");
       	m_callbackManager.onActivityResult(requestCode, resultCode, data);
       }
   }
   
   // sdk login
   public static String sdkLogin(String callback, String userName, String signInfo, 
    		String mustLogin, String isSwitchOut) 
   {
   	System.out.println("sdkLogin in----- " + callback);
   	// Only queues the request and returns "1" at once; the login itself runs later on the handler
   	// thread.
   	Message msg=new Message();
	   msg.what=AndroidApiSdk.SDK_LOGIN_MSG;
	   msg.obj=new ParamInfo(callback,userName,signInfo,mustLogin,isSwitchOut);
	   handlerMsg.sendMessage(msg);
   	return "1";
	} 
   
	// sdk pay 
   public static String sdkPay(String payCode, String userId, String extra, String strInfullType, String strPayAmount)
   {
   	// Clears the previous channel so a stale value from an earlier purchase cannot leak into this
   	// one before handleSdkPayMsg sets it.
   	m_iInFullType = 0;//third infull type

      System.out.println("sdkPay in----- " + payCode + " " + userId + " " + extra + " " + strInfullType + " " + strPayAmount);

      Message msg=new Message();
      msg.what=AndroidApiSdk.SDK_PAY_MSG;
      msg.obj=new ParamInfo(payCode,userId,extra,strInfullType,strPayAmount);
      handlerMsg.sendMessage(msg);
  
   	return "1";
   }

   /**
    * Returns "1" for the two commands handled here; any other command returns whatever
    * SdkLogic.sdkCommand returns.
    */
   public static String sdkCommand(String command, String p2, String p3, String p4, String p5)
   {
   	String strRet = "1";

   	if (command.equalsIgnoreCase("open_telephone"))
   	{
   		System.out.println("sdkCommand open_telephone:" + p2);
   	   Intent telephone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + p2));
   	   // NEW_TASK is set because the dial screen is started from the stored activity reference and
   	   // not from a result flow.
   	   telephone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	   m_MainContext.startActivity(telephone);
   	}
   	else if (command.equalsIgnoreCase("sharefacebook"))
   	{
   		Message msg=new Message();
   		msg.what=AndroidApiSdk.SDK_FACEBOOK_SHARE_MSG;
   		msg.obj=new ParamInfo(command,p2,p3,p4,p5);
   		handlerMsg.sendMessage(msg);
   				
   	}
   	else
   	{
   		strRet =	m_pSdkLogic.sdkCommand(command, p2, p3, p4, p5);	
   	}

   	
   	
   	return strRet;
   }
   
   public static void sdkExtraCommond(String commond, Bundle bundle)
   {
   	m_pSdkLogic.sdkExtraCommond(commond, bundle);
   }
   
   public static String closeGooglePay(String orderId, String signatureData, String receipt, String availableThirdId, String playerId)
   {
   	m_pSdkLogic.closeGooglePay(orderId, signatureData, receipt, availableThirdId, playerId);	
   	return "1";
   }
   
	public static String getUnFinishedOrderStatus(String paramNum1, String paramNum2, String paramStr1, String paramStr2, String paramStr3)
	{
		return m_pSdkLogic.getUnFinishedOrderStatus(paramNum1, paramNum2, paramStr1, paramStr2, paramStr3);
	}
    
   //-------------------------------------PROMPT-------------------------------------------------
	public static native void navtiveNotice(int code, String msg);
	
   public static native void nativeCallBackSdkLogin(int  uid, String userName, String userThirdId, String signKey, int signType);
   public static native void nativeCallBackSdkPay(int iResult, String strExtra, int iInfullType);
   public static native String nativeCallBackGetOrderId(int price, int infullType, int thirdId, String extra, String strInfo);
   public static native void nativeCallBackGooglePayData(String orderId, String purchaseData, String signature);
	public static native void nativeCallBackShowYeePay();
	// ------------------------------------------------------------------------------------------
	// sdk message handler
	@SuppressWarnings("HandlerLeak")
	static class SdkMsgHandler extends Handler
	{
		/**
		 * Unknown message codes fall through to the base Handler and do nothing here.
		 */
		public void handleMessage(Message msg) 
		{				
			if(msg.what == SDK_LOGIN_MSG)
			{
				handleLoginMsg(msg);				
			}
			else if(msg.what == SDK_PAY_MSG)
			{	
				handleSdkPayMsg(msg);
			}
			else if(msg.what == INNER_PAY_MSG)
			{	
				handleInnerPayMsg(msg);
			}
			else if(msg.what == OL_PAY_MSG)
			{	
				String strOrderId = (String) msg.obj;
				handleOLPayMsg(strOrderId);
			}
			else if(msg.what == SDK_FACEBOOK_SHARE_MSG)
			{
				handleSdkFacebookShare(msg);
			}
			
			super.handleMessage(msg);
		}
	}
	
	public static void handleLoginMsg(Message msg)
	{
		ParamInfo info = (ParamInfo)msg.obj;
		m_pSdkLogic.sdkLogin(info.P1,info.P2,info.P3, info.P4, info.P5);
	}

	public static void handleSdkFacebookShare(Message msg)
	{
		System.out.println("---handleSdkFacebookShare-");

		ShareDialog shareDialog = new ShareDialog(m_MainContext);
		// The same native log call runs on success, cancel and error, so the native side cannot
		// tell the three outcomes apart.
		shareDialog.registerCallback(	m_callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(Sharer.Result result)
			{
				System.out.println("handleSdkFacebookShare onSuccess");
				AndroidApi.nativeSendShareLogByPlatformType(4,0);
			}

			@Override
			public void onCancel()
			{
				System.out.println("handleSdkFacebookShare onCancel");
				AndroidApi.nativeSendShareLogByPlatformType(4,0);
			}

			@Override
			public void onError(FacebookException error) {
				System.out.println("handleSdkFacebookShare onError:"+error.toString());
				AndroidApi.nativeSendShareLogByPlatformType(4,0);

			}
		}
		);

		// If the share dialog cannot show link content, nothing is shown, although the callback
		// above is already registered.
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			ParamInfo info = (ParamInfo)msg.obj;
			System.out.println("info.p2" + info.P2);
			System.out.println("info.p3" + info.P3);
			System.out.println("info.p4" + info.P4);
			System.out.println("info.p5" + info.P5);
			
			// Title and description come from the third and fourth sdkCommand arguments; the link
			// itself is fixed.
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(info.P3)
					.setContentDescription(info.P4)
					.setContentUrl(Uri.parse("http://lobby.example/facebook_share.html"))
					.build();
			
			shareDialog.show(linkContent);
		}
	}
	
	public static void handleSdkPayMsg(Message msg)
	{
			ParamInfo info = (ParamInfo)msg.obj;
			
			if (info.P1.equals("ios_check"))
			{
				// This branch makes a fixed-argument sdkPay call and skips every channel check
				// below.
				m_pSdkLogic.sdkPay(0,"1","2",1f,1);
			}
			else
			{
				// parseInt and parseFloat throw NumberFormatException on non-numeric input, and
				// the exception rises on the handler thread.
				m_iPayCode = Integer.parseInt(info.P1);		
				m_strUserName = info.P2;
				// Placeholder order id built from the agent id, so agent 12 gives "WW12". It is
				// replaced when an "ok_" reply arrives in handleOLPayMsg.
				m_strOrderId = "WW" + m_iAgentID;
				
				m_strExtra = info.P3;
				m_fPayPrice = Float.parseFloat(info.P5);
				System.out.println("handleSdkPayMsg in --" + m_iPayCode + " " + m_strOrderId + " " + m_fPayPrice
						+ " m_strExtra:" + m_strExtra + " m_strUserName:" + m_strUserName );
				// With neither a third-party nor an SMS channel configured, the request fails at
				// once and shows a dialog.
				if (m_iThirdInfullType == 0 && m_iSmsInfullType == 0)
				{
					CallBackPayResult(-3, "no pay mode");
				}
				else
				{
					if (m_iPayCode == 5 || m_iPayCode == 6 || m_iPayCode == 9)//sms
					{				
						if (m_iSmsInfullType == 0)
						{
							CallBackPayResult(-3, "no sms pay mode");
							return;
						}
						else
						{
							m_iInFullType = m_iSmsInfullType;
						}
						
					}
					else
					{		
						m_iInFullType = m_iThirdInfullType;
						// A status of 1 defers the payment until the poll below sees the result.
						// Any other status goes straight on to handleInnerPayMsg.
						if (m_pSdkLogic.checkMustLoginStatus(false) == 1)// getting login status
						{
							// poll the login status until it succeeds or fails
							Thread t=new Thread(new Runnable() 
							{
								@Override
								public void run() 
								{
									// Checks every 200 ms. It may call checkMustLoginStatus(true)
									// twice per pass, and it keeps looping as long as the status
									// is neither 2 nor 3.
									while(true)
									{
										try
										{
											Thread.sleep(200);
										} 
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
										
										if (m_pSdkLogic.checkMustLoginStatus(true) == 2)// login done, go to pay
										{
											System.out.println("checkMustLoginStatus thread to innerpay------------");
											// Posts to the handler instead of calling
											// handleInnerPayMsg directly, so that dialogs are
											// built on the handler thread and not on this worker
											// thread.
											Message msg=new Message();
											msg.what = INNER_PAY_MSG;
											handlerMsg.sendMessage(msg);		

											break;
										}
										else if (m_pSdkLogic.checkMustLoginStatus(true) == 3)// login error
										{
											System.out.println("checkMustLoginStatus thread login error------------");											
											break;
										}
									}
								}
							});
									
							t.start();
							return;
						}
					}
					
					// Passing null skips the network check, which applies only to INNER_PAY_MSG
					// requests.
					handleInnerPayMsg(null);					
				}
			}    	
	}
	
	public static void handleInnerPayMsg(Message msg)
	{
		// Runs before the branches below, so any progress dialog is closed whichever way the
		// payment goes.
		GlobalMethod.dismissProgressDialog();

		if (msg != null && msg.what == INNER_PAY_MSG)
		{
			if (AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK"))
			{
				CallBackPayResult(-3, "please open your network and try again");
				return;
			}			
		}        						

		// THIRD_PAY_TYPE asks the user to choose a channel. The choice comes back through
		// ThirdPaymentDlgOnBtnPay as a new INNER_PAY_MSG.
		if (m_iInFullType == THIRD_PAY_TYPE)
		{
			showThirdPayDialog("please choose pay mode");
		}
		else
		{
			// A WeChat app id shorter than five characters counts as unconfigured, and its message
			// is shown through the -3 dialog path.
			if (m_iInFullType == INFULL_TYPE_WX && m_strWXAppId.length() < 5)
			CallBackPayResult(-3, "请添加微信公众号\"samplegame\",通过公众号进行微信支付，还可领取免费兑换码哦");
			else			
			{
				// Gets the order id off the handler thread because the native call may block. The
				// result returns as OL_PAY_MSG.
				Thread t=new Thread(new Runnable() {
						@Override
						public void run()
						{
							String strRt;							

							if(m_iInFullType == INFULL_TYPE_WEB)
							{							
								// Web and Yeepay use fixed strings with the "ok_" prefix, so
								// handleOLPayMsg takes its success branch without asking native
								// code for an order.
								strRt = "ok_WEBCHAREGEREQHAHAHA";							
							}
							else if (m_iInFullType == INFULL_TYPE_WX)
							{
								// The price is cast to int, which truncates it, so 6.99 is sent as
								// 6. The string "null" is sent as the extra argument.
								strRt = nativeCallBackGetOrderId((int)m_fPayPrice, m_iInFullType, m_iPayCode, "null", m_strWXAppId);	
							}
							else if (m_iInFullType == INFULL_TYPE_YEEPAY)
							{
								strRt = "ok_YEECHAREGEREQHAHAHA";		
							}
							else
							{
							    // Computed here only for the log line; the call below computes the
							    // charge source again.
							    String strSource = m_pSdkLogic.getOrderReqChargeSource(m_iPayCode, m_fPayPrice);
	         				System.out.println("Thread --  handleInnerPayMsg nativeCallBackGetOrderId   source:"+strSource+" thirdId:" + m_pSdkLogic.getOrderReqThirdId());

							    strRt = nativeCallBackGetOrderId((int)m_fPayPrice, m_iInFullType, m_iPayCode
							    		, m_pSdkLogic.getOrderReqChargeSource(m_iPayCode, m_fPayPrice)
							    		, m_pSdkLogic.getOrderReqThirdId());							
							}	
												
							System.out.println("Thread --  handleInnerPayMsg nativeCallBackGetOrderId   rt:"+strRt);
							Message msg=new Message();
							msg.what = OL_PAY_MSG;
							msg.obj = strRt;
							handlerMsg.sendMessage(msg);					
						}					
					});
				t.start();
		
			}		
		}
	}
	
	public static void handleOLPayMsg(String strOrderId)
	{			
		System.out.println("handleOLPayMsg  ---------m_iInFullType:" + m_iInFullType 
				+ "  PayPrice:" + m_fPayPrice
				+ " strOrderId:" + strOrderId 
				+ "  ");
		
		// A reply of three characters or fewer, such as a bare "ok_", cannot hold a prefix and a
		// payload, so it is treated as a failed order.
		if (strOrderId.length() <= 3)
		{
			CallBackPayResult(-3, "Get charge order error,please try later");
			return;
		}
		
		String strSub = strOrderId.substring(0, 3);

		if(strSub.equalsIgnoreCase("er_"))
		{
			// Everything after "er_" is the message shown to the user.
			CallBackPayResult(-3, strOrderId.substring(3));
		}
		else if(strSub.equalsIgnoreCase("xe_"))//warning
		{
			String strCaution = strOrderId.substring(3);
			showThirdPayDialog(strCaution);
		}
		else if(strSub.equalsIgnoreCase("ok_"))
		{
			// "ok_12345" stores the order id "12345", which replaces the placeholder set in
			// handleSdkPayMsg.
			m_strOrderId = strOrderId.substring(3);
		
			if(m_iInFullType == INFULL_TYPE_WEB)
			{
				webPay(m_iPayCode, m_strOrderId, m_strExtra, (int)m_fPayPrice, m_iInFullType);
			}
			else if (m_iInFullType == INFULL_TYPE_YEEPAY)
			{
				nativeCallBackShowYeePay();
			}
			else
			{
				m_pSdkLogic.sdkPay(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
			}
		}
		else
		{
			CallBackPayResult(-3, "Get charge order error,please check the network");
		}			
	}
	
	/**
	 * The dialog cannot be dismissed except by one of its buttons. The positive button reports 1
	 * and the negative button reports -1. Either way the result is the user's own claim; nothing
	 * is checked with a server here.
	 */
	public static void webPay(int iPayCode, String strOrderId, String strExtra, int iPrice, int iInfullType)
	{
		// Each parameter adds a trailing "&". The extra string goes into the URL as it is.
		String strUrl = "http://pay.example/bydr/carrier_card.html?";
		strUrl += "nickName="+strExtra+"&";
		strUrl += "propType="+iPayCode+"&";
		strUrl += "propId=0&";
		strUrl += "mac="+AndroidApi.GetMacAddr()+"&";
		strUrl += "imsi="+AndroidApi.GetIMSI()+"&";
		strUrl += "infullAmount="+iPrice+"&";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(m_MainContext);
		builder.setCancelable(false)
		.setTitle("提示")		
		.setMessage("请在网页中完成充值,充值成功前请勿关闭此对话框")
		.setPositiveButton("我已成功完成充值", new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface dialog, int which) 
			{
				CallBackPayResult(1, "充值成功");
			}
		})
		.setNegativeButton("我已取消充值",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
			    CallBackPayResult(-1, "取消充值");
			}
		}).show();
		
		// Opened after the dialog is shown, so the confirm dialog is already up when the web view
		// appears.
		AndroidApi.OpenWebView(strUrl, "充值中心", "0");
	}
	
	public static void ThirdPaymentDlgOnBtnPay(int iPayType)
	{
		System.out.println("ThirdPaymentDlg OnBtnPay iPayType = " + iPayType);
		// Maps button numbers 1 to 4 to channels. For example, iPayType 3 reads arrayWay[2], which
		// is INFULL_TYPE_WX (39). A value outside 1 to 4 throws ArrayIndexOutOfBoundsException.
		int[] arrayWay = {INFULL_TYPE_ZFB,INFULL_TYPE_YEEPAY,INFULL_TYPE_WX,INFULL_TYPE_WEB};		
		m_iInFullType = arrayWay[iPayType - 1];
		Message msg=new Message();
		msg.what=INNER_PAY_MSG;
		handlerMsg.sendMessage(msg);
	}
	
	/**
	 * Used both for the first channel choice and for "xe_" warnings. Cancel reports -1, and
	 * picking a channel sends a new pay request.
	 */
	public static void showThirdPayDialog(String strCaution)
	{
		String strBtnOrder = "2314";
		ThirdPaymentDlg dlg = new ThirdPaymentDlg(m_MainContext, strBtnOrder, strCaution,
				new ThirdPaymentDlg.PayDlgListener()
				{
					@Override
					public void OnBtnCancel() 
					{
						CallBackPayResult(-1, "1");
					}

					@Override
					public void OnBtnPay(int iPayType)
					{
						ThirdPaymentDlgOnBtnPay(iPayType);
					}
				});
		dlg.show();
	}
	
	/**
	 * Only 1 and -1 go straight to native code. Any other code, such as -3, first shows strExtra
	 * in a dialog that cannot be dismissed without a button, and OK then reports -1 with "Fail".
	 * The channel passed on is whatever m_iInFullType holds when the report is sent.
	 */
	public static void CallBackPayResult(int iResult, String strExtra)
	{
		System.out.println("CallBackPayResult " + iResult + " strExtra " + strExtra + " " + m_iInFullType);
		if (iResult == -1 || iResult == 1)
		{
			nativeCallBackSdkPay(iResult, strExtra, m_iInFullType);
		}
		else
		{
			new AlertDialog.Builder(m_MainContext).setCancelable(false)
			.setTitle("Hint")		
			.setMessage(strExtra)			
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{			
				public void onClick(DialogInterface dialog, int which) 
				{
					nativeCallBackSdkPay(-1, "Fail", m_iInFullType);
				}
			})
			.show();
		}
	}
	
	/**
	 * Passes the data to native code without checking it.
	 */
	public static void CallBackGooglePayData(String strOrderId, String purchaseData, String signature)
	{
		nativeCallBackGooglePayData(strOrderId, purchaseData, signature);
	}
 }
