/*
 * Runs as an Android Service that keeps one shared background poller, pushClient, which it creates
 * in onCreate unless one already exists and stops in onDestroy by clearing its run flag. The
 * poller calls GetUserInfo to reload saved login fields and ShowMsg to post notifications that
 * reopen the app's launcher activity. bmIcon and iCount are static, so the scaled large icon is
 * decoded once per process and notification numbering carries across service instances.
 * CheckIfNeedPush is a static gate that needs a launcher activity and a nonzero poker_update_gap
 * meta value.
 */
package com.pelranor.byol;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelranor.common.GlobalMethod;

import java.util.Random;

public class PokerService extends Service {
	public static TCPClientReadThread pushClient = null;
	public static Bitmap	bmIcon=null;
	/**
	 * Starts at 1 and rises after every ShowMsg call, including calls that fail, so notifications
	 * and their PendingIntents are numbered 1, 2, 3 and so on.
	 */
	static int iCount=1;
	Random rand=new Random();
	public int iUserID=0;
	public String strUserName = "";
	public String strPasswd = "";
	public int tmLastLogin = 0;
	public int iUserMoney=0;
	/**
	 * The poker_update_gap value checked here is the same one the poller uses as its throttle in
	 * seconds.
	 */
	public static boolean CheckIfNeedPush(Context context) {
		String strLaunchName=GlobalMethod.GetLaunchActivityName(context);
		if(strLaunchName==null) return false;
		int iUpdatePushTimeGap = GlobalMethod.getMetaIntValue(context, "poker_update_gap");
		if(iUpdatePushTimeGap==0){
			System.out.println(" YZDDZ-PushService  poker_update_gap----0 return false");
			return false;
		}
        return true;
    }
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	 public void onCreate() {
         super.onCreate();
         GlobalMethod.GetSDResPath(this);
         // Because bmIcon is static, a later onCreate in the same process reuses the icon that was
         // already scaled.
         if(bmIcon==null){
     		bmIcon = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("icon","drawable",getPackageName()));
     		bmIcon = GlobalMethod.createBitmapThumbnail(bmIcon);
         }
         System.out.println(" YZDDZ-PushService  onCreate----");
         // The TCPClientReadThread constructor starts its own thread, so constructing it is all
         // that is needed to begin polling.
         if(pushClient==null) {
        	 try
             {
        		 	System.out.println("YZDDZ- PushService  onCreate----start pushClient   no server--- ");
        		 	pushClient=new TCPClientReadThread(this);
             }
             catch(Exception e){System.out.println("connect error ");
             e.printStackTrace();
             }
         }else {
        	 System.out.println("YZDDZ- PushService  onCreate-  pushClient   no  null");
         }
	 }
	 public int onStartCommand(Intent intent, int flags, int startId) {
		 System.out.println("YZDDZ- PushService  onStartCommand ----");
         return super.onStartCommand(intent, START_STICKY, startId);
     }

	 public void onDestroy() {
         super.onDestroy();
         // The loop sees the cleared flag only after its current 90-second sleep and one more
         // check, because the thread is not interrupted.
         pushClient.m_bRun=false;
         pushClient=null;
         System.out.println(" PushService  onDestroy ----");
	 }
	 
	 /**
	  * Returns true only when the id is positive and the name, password and last-login time are
	  * all set. On failure it clears the id, name, password and money but keeps whatever
	  * tmLastLogin was read, and UnloginPush relies on that field. For example, id 5, name "a",
	  * empty password and time 100 gives false, and tmLastLogin stays 100.
	  */
	 public boolean GetUserInfo() {
		 boolean bRet=false;
		 iUserID = 0;
		 strUserName = "";
		 strPasswd = "";
		 tmLastLogin = 0;
		 iUserMoney = 0;
		try {
			String strPath = GlobalMethod.GetSDResPath(this) + "/mylogin.cf";
			PokerConf.ClearConfInfo(strPath);
			iUserID = PokerConf.GetValueInt("his_userid", strPath, "my_login_info");
			strUserName = PokerConf.GetValueStr("his_username", strPath, "my_login_info");
			strPasswd = PokerConf.GetValueStr("his_userpwd", strPath, "my_login_info");
			iUserMoney = PokerConf.GetValueInt("his_usermoney", strPath, "my_login_info");
			tmLastLogin = PokerConf.GetValueInt("his_logintime", strPath, "my_login_info");
		} catch (Exception e) {
			System.out.println("login.his ---  " + e.getMessage());
			iUserID = 0;
			strUserName = "";
			strPasswd = "";
			iUserMoney = 0;
			return bRet;
		}
		if (iUserID > 0 && strUserName.length() > 0 && tmLastLogin > 0
				&& strPasswd.length() > 0) {
			System.out.println("YZDDZ-login.his ---  " + iUserID + " " + strUserName
					+ " " + tmLastLogin + " " + iUserMoney);
			bRet=true;
		} else {
			System.out.println("YZDDZ-login.his -error--  " + iUserID + " " + strUserName
					+ " " + tmLastLogin);
			iUserID = 0;
			strUserName = "";
			strPasswd = "";
			iUserMoney = 0;
		}
		return bRet;
	}

	/**
	 * Returns without posting if no launcher activity name is found.
	 */
	public void ShowMsg(String strTitle, String strContent, String strUrl,
			String strMsg) {
		try {
			String strLaunchName = GlobalMethod.GetLaunchActivityName(this);
			if (strLaunchName == null)
				return;
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setAutoCancel(true)
					.setContentTitle(strTitle)
					.setContentText(
							strContent)
					.setDefaults(NotificationCompat.DEFAULT_ALL)
					.setLargeIcon(bmIcon)
					.setSmallIcon(
							getResources().getIdentifier(
									"lobby32", "drawable", getPackageName()))
					.setTicker(strTitle)
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(strContent));
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(getPackageName(),
					strLaunchName));
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			PendingIntent resultPendingIntent;
			System.out.println("YZDDZ-ShowPushMsg  " + iCount + " " + strMsg
					+ " " + strUrl + " " + strUserName + " "
					+ strTitle + " " + strContent);
			if (strMsg.length() > 0
					|| (strUrl.length() > 5 && strUrl.indexOf("http") == 0)) {
				Bundle bl = new Bundle();
				if (strMsg.length() > 0) {
					bl.putString("push_Msg", strMsg);
				}
				if (strUrl.length() > 5 && strUrl.indexOf("http") == 0) {
					bl.putString("push_IniUrl", strUrl);
				}
				if (strUserName.length() > 0) {
					bl.putString("push_UserName", strUserName);
				}
				if (strPasswd.length() > 0) {
					bl.putString("push_PassWd", strPasswd);
				}
				bl.putInt("push_Count", iCount);
				intent.putExtras(bl);
			}

			// Giving each PendingIntent its own request code keeps FLAG_UPDATE_CURRENT from
			// overwriting the extras of an earlier notification that is still showing.
			resultPendingIntent = PendingIntent.getActivity(this, iCount,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Using iCount as the id stacks a new notification instead of replacing the previous
			// one.
			manager.notify(iCount, mBuilder.build());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		iCount++;
	}
}
