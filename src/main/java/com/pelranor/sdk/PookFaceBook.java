/*
 * Bridges game commands to the Facebook SDK one at a time and reports each outcome back to native
 * code as a coded notice. FBCommd posts a Message to PkFbHandler, which records it in m_curDoMsg,
 * starts a login when no token is held, and otherwise runs the matching Graph request or dialog.
 * After a successful login, LoginCallBack resends the recorded message, so the command resumes
 * without the caller asking again. The success, cancel and error paths end in FBCommdResult, which
 * sends the notice and clears m_curDoMsg so the next command can run. Init must run first, since
 * it creates the callback manager, token tracker and handler the rest depends on.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pelranor.common.AndroidApiSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PookFaceBook {
	/**
	 * Created on the first GetInstance call and shared after that.
	 */
	private static PookFaceBook g_PookfaceBook = null;
	/**
	 * Message.what codes for the five commands; FBCommdResult maps them, in this order, to notice
	 * codes 203, 202, 201, 200 and 204.
	 */
	private static int MSG_GET_GAME_FRIENDS = 1;
	private static int MSG_GET_OUT_FRIENDS 	= 2;
	private static int MSG_GET_SEL_INFO 	= 3;
	private static int MSG_FB_SHARE 	    = 4;
	private static int MSG_FB_INVITE_FRIEND 	    = 5;
	private Activity         m_mainActivity       = null;
	private CallbackManager  m_callbackManager    = null;
	private AccessTokenTracker m_accTokenTracker  = null;
	/**
	 * Token used by the Graph requests. LoginCallBack sets it on a successful login, and
	 * TokenTracker sets it whenever the SDK's current token changes; while it is null, the handler
	 * logs in before running a command.
	 */
	private AccessToken      m_curToken = null;
	private AppInviteDialog  m_appInviteDlg       = null;
	private Handler    m_pkFbHandler = null;
	/**
	 * Copy of the command in flight. While it is non-null, FBCommd and PkFbHandler drop new
	 * commands, and only FBCommdResult sets it back to null.
	 */
	private Message    m_curDoMsg   = null;
	public static PookFaceBook GetInstance(){
		if(g_PookfaceBook == null){
			g_PookfaceBook = new PookFaceBook();
		}
		return g_PookfaceBook;
	}
	/**
	 * Must run before any other method. The handler is created here, so it binds to the calling
	 * thread's Looper and handleMessage runs on that thread. The login callback and the
	 * AppInviteDialog callback share one CallbackManager, which onActivityResult feeds.
	 */
	public void Init(Activity mainActivity){
		m_mainActivity = mainActivity;
		FacebookSdk.sdkInitialize(m_mainActivity);
		m_callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(m_callbackManager, new LoginCallBack());
		m_accTokenTracker = new TokenTracker();
		m_appInviteDlg    = new AppInviteDialog(m_mainActivity);
		m_appInviteDlg.registerCallback(m_callbackManager, new MyInviteCallBack());
		m_pkFbHandler     = new PkFbHandler();

	}
	
	/**
	 * Forwarding activity results is what lets the CallbackManager deliver login, share and
	 * request outcomes. Before Init the manager is null, and results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(m_callbackManager != null){
			System.out.println("PookFaceBook.onActivityResult()==== "+requestCode+","+resultCode);
			m_callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	public void onDestroy(){
		m_accTokenTracker.stopTracking();
	}
	/**
	 * compareTo == 0 means an exact match. Unknown command strings fall through every branch and
	 * are ignored, with no result notice. The four parameters are wrapped in an FbParam that
	 * travels in msg.obj to the handler and to FBCommdResult.
	 */
	public void FBCommd(String strCommand,String strParam2,String strParam3,String strParam4,String strParam5){
		System.out.println("FBCommd:"+strCommand+","+strParam2);
		// only one command is handled at a time; others are dropped until it finishes
		if(m_curDoMsg != null){
			System.out.println("PookFaceBook sdkCommd m_curDoMsg.what = "+m_curDoMsg.what);
			return;
		}else if(strCommand.compareTo("fb_get_gamefriends") == 0){
			Message msg = new Message();
			msg.what    = MSG_GET_GAME_FRIENDS;
			msg.obj     = new FbParam(strCommand,strParam2,strParam3,strParam4,strParam5); 
			m_pkFbHandler.sendMessage(msg);
		}else if(strCommand.compareTo("fb_get_outfriends") == 0){
			Message msg = new Message();
			msg.what    = MSG_GET_OUT_FRIENDS;
			msg.obj     = new FbParam(strCommand,strParam2,strParam3,strParam4,strParam5);
			m_pkFbHandler.sendMessage(msg);
		}else if(strCommand.compareTo("fb_get_sel_info") == 0){
			Message msg = new Message();
			msg.what    =  MSG_GET_SEL_INFO;	
			msg.obj     = new FbParam(strCommand,strParam2,strParam3,strParam4,strParam5);
			m_pkFbHandler.sendMessage(msg);
		}else if(strCommand.compareTo("fb_share") == 0){
			Message msg = new Message();
			msg.what  = MSG_FB_SHARE;
			msg.obj   = new FbParam(strCommand,strParam2,strParam3,strParam4,strParam5);	
			m_pkFbHandler.sendMessage(msg);
		}else if(strCommand.compareTo("fb_invite_friend") == 0){
			Message msg = new Message();
			msg.what  = MSG_FB_INVITE_FRIEND;
			msg.obj   = new FbParam(strCommand,strParam2,strParam3,strParam4,strParam5);	
			m_pkFbHandler.sendMessage(msg);
		}
	}
	
	
	private class PkFbHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// a command queued before the one in flight finished is dropped; only its own resend goes on
			if(m_curDoMsg != null && m_curDoMsg != msg) return;
			// A fresh copy is kept because the Looper recycles the posted Message after
			// handleMessage returns. LoginCallBack later resends this same copy, which the
			// identity check above lets through.
			m_curDoMsg = new Message();
			m_curDoMsg.copyFrom(msg);
			// With no token, the command waits for LoginCallBack to resend it; a cancelled or
			// failed login ends it through FBCommdResult instead.
			if(m_curToken == null){
				Login();
			}else{
				FbParam param = (FbParam)msg.obj;
				if(msg.what == MSG_GET_GAME_FRIENDS){
					GetGameFriends();
				}else if(msg.what == MSG_GET_OUT_FRIENDS){
					GetOutGameFriends();
				}else if(msg.what == MSG_GET_SEL_INFO){
					GetSelfInfo();
				}else if(msg.what == MSG_FB_SHARE){
					OpenFaceBookShareDlg();
				}else if(msg.what == MSG_FB_INVITE_FRIEND){
					// The recipient comes from the command's FbParam, and FBCommdResult echoes the
					// same value as invite_userid.
					InviteFriends(param.P2);
				}
			}
		}
	}
	
	/**
	 * A new dialog and callback are made on every share. If the share dialog cannot show, the
	 * command ends with an error.
	 */
	private void OpenFaceBookShareDlg(){
		ShareDialog shareDialog = new ShareDialog(m_mainActivity);
		// Result codes follow the shared scheme: 1 for success, -2 for cancelled, -1 for error.
		// The second argument is not read for a share notice.
		shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
		    @Override
		    public void onSuccess(Sharer.Result result) {
		        System.out.println("handleSdkFacebookShare onSuccess");
		        FBCommdResult("1","1");
		    }

		    @Override
		    public void onCancel() {
		    	System.out.println("handleSdkFacebookShare onCancel");
		    	FBCommdResult("-2","1");
		    }

		    @Override
		    public void onError(FacebookException error) {
		    	System.out.println("handleSdkFacebookShare onError:"+error.toString());
		    	FBCommdResult("-1","1");
		    }
		});
		//使用Facebook自带的分享的页面
		//打开
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            //标题
		            .setContentTitle("捕鱼达人千炮")
		            //内容
		            .setContentDescription("快来捕鱼")
		            .setContentUrl(Uri.parse("http://www.app.example/facebook_share.html"))
		            .build();
		    // The outcome arrives later through the callback registered above, once
		    // onActivityResult is forwarded.
		    shareDialog.show(linkContent);
		}else{
			// Reporting here ends the command, because no callback fires when the dialog is not
			// shown.
			FBCommdResult("-1","1");
		}
	}
	/**
	 * Registered once in Init with LoginManager. On success it stores the token and replays the
	 * in-flight command through the handler. On cancel it reports -2 with empty data, and on error
	 * -1 with the exception text; either one ends the command.
	 */
	private class LoginCallBack implements FacebookCallback<LoginResult>{
		public void onSuccess(LoginResult loginResult) {
			m_curToken = loginResult.getAccessToken();
			System.out.println("LoginCallBack--onSuccess-----");
			if(m_curToken != null){
				System.out.println("LoginCallBack--onSuccess["+m_curToken.toString()+"]");
			}
			// resume the command that triggered the login
			if(m_curDoMsg != null){
				m_pkFbHandler.sendMessage(m_curDoMsg);
			}
		}
		public void onCancel() {
			System.out.println("LoginCallBack--onCancel");
			FBCommdResult("-2","");
		}
		public void onError(FacebookException error) {
			System.out.println("LoginCallBack--onError:"+error.toString());
			FBCommdResult("-1",error.toString());
		}
	}
	/**
	 * Keeps m_curToken in step with the SDK's current token, including a change to null, which
	 * makes the next command log in again. onDestroy stops it.
	 */
	private class TokenTracker extends AccessTokenTracker{
		@Override
		protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
				AccessToken currentAccessToken) {
			m_curToken = currentAccessToken;
			if(m_curToken != null){
				System.out.println("TokenTracker:"+currentAccessToken.toString());
			}
		}
	}

	/**
	 * Asks for the read permissions user_friends and basic_info; the outcome arrives through
	 * LoginCallBack.
	 */
	private void Login(){
		System.out.println("PookFaceBook Login**********");
		List<String> listPermission = new ArrayList<String>();
		listPermission.add("user_friends");
		listPermission.add("basic_info");
		LoginManager.getInstance().logInWithReadPermissions(m_mainActivity, listPermission);
	}
	
	/**
	 * Fetches id, name and picture, and saves them as a [self_info] section of key = value lines,
	 * for example name = A, user_id = 42, picture_url = ..., then reports the file path. A null
	 * object or a missing field reports -1 with empty data.
	 */
	private void GetSelfInfo(){
		if(m_curToken != null){
			GraphRequest requestMe = GraphRequest.newMeRequest(m_curToken,new GraphRequest.GraphJSONObjectCallback(){
				@Override
				public void onCompleted(JSONObject object,GraphResponse response){
					if(object == null){
						FBCommdResult("-1","");
						return;
					}
					String strSaveBuff = "[self_info]\n";
					try{
						String strName   = object.getString("name");
						String strUserID = object.getString("id");
						String strPictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
						strPictureUrl.replaceAll("\\/", "/");
						System.out.println("name:"+ strName);
						System.out.println("id:"+strUserID);
						System.out.println("pictureUrl:"+strPictureUrl);
						System.out.println("");
						strSaveBuff += ("name = "+strName+"\n");
						strSaveBuff += ("user_id = "+strUserID+"\n");
						strSaveBuff += ("picture_url = "+strPictureUrl+"\n");
						// WriteDataToFile returns an empty path when writing fails, and that empty
						// path is still reported with result 1.
						String strSaveFile = WriteDataToFile("fb_sel_info.pk",strSaveBuff);
						FBCommdResult("1",strSaveFile);
					}catch(JSONException e){
						e.printStackTrace();
						FBCommdResult("-1","");
					}
				}
			});
			Bundle param = new Bundle();
			param.putString("fields", "id,name,picture");
			requestMe.setParameters(param);
			requestMe.executeAsync();
		}
	}
	
	/**
	 * Writes one [friend_i] section per entry, with i counting from 0. An entry that cannot be
	 * read stops the loop. A missing field leaves that section partial and the loop goes on. In
	 * both cases the text built so far is saved and reported with result 1. An empty list saves an
	 * empty file, and a null array reports -1.
	 */
	private void GetGameFriends(){
		if(m_curToken != null){
			GraphRequest requestFriend = GraphRequest.newMyFriendsRequest(m_curToken, new GraphRequest.GraphJSONArrayCallback(){
				@Override
				public void onCompleted(JSONArray jsonArray, GraphResponse response){
					String strSaveBuff = "";
					if(jsonArray != null){
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject objFriendTemp = null;
							try{
								objFriendTemp = jsonArray.getJSONObject(i);
							}catch(JSONException e){
								e.printStackTrace();
								break;
							}

							if(objFriendTemp != null){
								strSaveBuff += ("[friend_"+i+"]\n");
								try {
									strSaveBuff+= ("name = "+objFriendTemp.getString("name")+"\n");
									strSaveBuff += ("user_id = "+objFriendTemp.getString("id")+"\n");
									
									String strPictureUrl = objFriendTemp.getJSONObject("picture").getJSONObject("data").getString("url");
									strPictureUrl.replaceAll("\\/", "/");
									strSaveBuff += ("picture_url = "+strPictureUrl+"\n");
								}catch(JSONException e){
									e.printStackTrace();
								}
								System.out.println("GetGameFriends <"+i+"> "+objFriendTemp.toString());
							}
						}
						String strSaveFile= WriteDataToFile("fb_game_friend.pk",strSaveBuff);
						FBCommdResult("1",strSaveFile);
					}else{
						FBCommdResult("-1","1");
					}
				}
			});
			Bundle param = new Bundle();
			param.putString("fields", "id,name,picture");
			requestFriend.setParameters(param);
			requestFriend.executeAsync();
		}
	}
	
	/**
	 * Uses the same file layout as GetGameFriends, but takes entries from the data array of the
	 * me/invitable_friends response. optJSONArray returns null for a missing array, and that null,
	 * like a null body, reports -1. The method relies on the handler calling it only when
	 * m_curToken is set.
	 */
	private void GetOutGameFriends(){
		GraphRequest reqInviFriends = GraphRequest.newGraphPathRequest(m_curToken, "me/invitable_friends", new GraphRequest.Callback(){
			@Override
			public void onCompleted(GraphResponse response){
				JSONObject result = response.getJSONObject();
				JSONArray dataAr = null;
				if(result != null){
					dataAr = result.optJSONArray("data");
				}
				
				if(dataAr != null){
					String strSaveBuff = "";
					for(int i = 0; i < dataAr.length(); i++){
						JSONObject objFriendTemp = null;
						try{
							objFriendTemp = dataAr.getJSONObject(i);
						}catch(JSONException e){
							e.printStackTrace();
							break;
						}

						if(objFriendTemp != null){
							strSaveBuff += ("[friend_"+i+"]\n");
							try {
								strSaveBuff+= ("name = "+objFriendTemp.getString("name")+"\n");
								strSaveBuff += ("user_id = "+objFriendTemp.getString("id")+"\n");
								String strPictureUrl = objFriendTemp.getJSONObject("picture").getJSONObject("data").getString("url");
								strPictureUrl.replaceAll("\\/", "/");
								strSaveBuff += ("picture_url = "+strPictureUrl+"\n");
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
					}
					String strSaveFile= WriteDataToFile("fb_out_friend.pk",strSaveBuff);
					FBCommdResult("1",strSaveFile);
				}else{
					FBCommdResult("-1","1");
				}

				
			}
			
		});
		Bundle param = new Bundle();
		param.putString("fields", "id,name,picture");
		reqInviFriends.setParameters(param);
		reqInviFriends.executeAsync();
	}
	
	/**
	 * Shows a game request dialog addressed to the given user id; success, cancel and error report
	 * 1, -2 and -1.
	 */
	private void InviteFriends(String strUserID){
		GameRequestDialog requestDialog = new GameRequestDialog(m_mainActivity);
		requestDialog.registerCallback(m_callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
		    public void onSuccess(GameRequestDialog.Result result) {
		    	System.out.println("InviteFriends onSuccess:"+result.toString());
		    	FBCommdResult("1","1");
		    }

		    public void onCancel() {
		    	System.out.println("InviteFriends onCancel");
		    	FBCommdResult("-2","1");
		    }

		    @Override
		    public void onError(FacebookException error) {
		    	System.out.println("InviteFriends onError:"+error.toString());
		    	FBCommdResult("-1","1");
		    }

		});
		GameRequestContent content = new GameRequestContent.Builder()
		        .setMessage("我正在玩超好玩的 捕鱼游戏哦，一起来吧")
		        .setTo(strUserID)
		        .build();

		requestDialog.show(content);
	}
	/**
	 * Builds the notice text as result(code) plus a part chosen by the in-flight command. For
	 * example, a successful self-info fetch sends code 201 with result(1),datafile(<writable
	 * path>/fb_sel_info.pk). With no command in flight it does nothing, so late or repeated
	 * callbacks are dropped.
	 */
	private void FBCommdResult(String strResult,String strData){
		if(m_curDoMsg != null){
			System.out.println("FBCommdResult:what = "+m_curDoMsg.what+"  strData = "+strData);
			FbParam paramTemp = (FbParam)(m_curDoMsg.obj);
			String strCallBack = "";
			strCallBack += "result("+strResult+")";
			if(m_curDoMsg.what == MSG_GET_GAME_FRIENDS){
				strCallBack += ",datafile("+strData+")";
				AndroidApiSdk.navtiveNotice(203, strCallBack);
			}else if(m_curDoMsg.what == MSG_GET_OUT_FRIENDS){
				strCallBack += ",datafile("+strData+")";	
				AndroidApiSdk.navtiveNotice(202, strCallBack);
			}else if(m_curDoMsg.what == MSG_GET_SEL_INFO){
				strCallBack += ",datafile("+strData+")";
				AndroidApiSdk.navtiveNotice(201, strCallBack);
			}else if(m_curDoMsg.what == MSG_FB_SHARE){
				AndroidApiSdk.navtiveNotice(200, strCallBack);
			}else if(m_curDoMsg.what == MSG_FB_INVITE_FRIEND){
				strCallBack += ",invite_userid("+paramTemp.P2+")";
				AndroidApiSdk.navtiveNotice(204, strCallBack);
			}
			// Clearing the in-flight command is what lets FBCommd accept the next one.
			m_curDoMsg = null;
		}

	}
	
	/**
	 * Writes the text as UTF-8 into the Cocos2d-x writable directory, replacing any earlier
	 * contents, and returns the full path. On IOException it returns an empty string.
	 */
	private String WriteDataToFile(String strFileName,String strData){
		String strSaveFile = Cocos2dxHelper.getCocos2dxWritablePath()+"/"+strFileName;
		System.out.println("WriteDataToFile:"+strSaveFile);
		File file = new File(strSaveFile);
		
		try{
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file,false);
			byte[] bData = strData.getBytes("UTF-8");
			out.write(bData);
			out.flush();
			out.close();
		}catch(IOException e){
			System.out.println("!!!!写入文本失败");
			e.printStackTrace();
			strSaveFile = "";
		}
		return strSaveFile;
	}
	
	
	/**
	 * Callback for the AppInviteDialog created in Init; it reports through FBCommdResult with the
	 * same 1, -2 and -1 codes.
	 */
	private class MyInviteCallBack implements FacebookCallback<AppInviteDialog.Result>{
		@Override
		public void onSuccess(AppInviteDialog.Result result) {
			System.out.println("MyInviteCallBack1:"+result.toString());
			FBCommdResult("1","1");
		}

		@Override
		public void onCancel() {
			System.out.println("MyInviteCallBack2: onCancel");
			FBCommdResult("-2","1");
		}

		@Override
		public void onError(FacebookException error) {
			System.out.println("MyInviteCallBack3:"+error.toString());
			FBCommdResult("-1","1");
		}
	}
}
