/*
 * Polls in its own thread, started by the constructor: every 90 seconds while m_bRun holds, it
 * runs CheckLocalPushInfo, which is throttled by poker_update_gap seconds. Each check that gets
 * through reloads login info from the service, may post a daily evening reminder, refreshes
 * local_push.cf from a remote URL at most every 6 hours, and then shows the push described in that
 * file once for each new push_id. The download runs before ServerLocalPush, so a newly fetched
 * file is used in the same pass. The static fields hold timing state in memory, while the last
 * reminder time, last download time and last shown push id persist in shared preferences through
 * GlobalMethod.
 */
package com.pelranor.byol;

import com.pelranor.common.GlobalMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class TCPClientReadThread implements Runnable {
	private PokerService service=null;
	ByteBuffer m_bufferSend = ByteBuffer.allocateDirect(4096); 
	ByteBuffer m_bufferRead = ByteBuffer.allocate(4096); 
	byte []m_byteRead=new byte[4096];
	int	m_iByteLen=0;
	Random rand=new Random();
	boolean m_bNeedMoreUserPushMsg=false;
	/**
	 * The service thread writes this flag and the loop thread reads it, which is why it is
	 * volatile.
	 */
	public volatile boolean m_bRun=true;
	/**
	 * Holds epoch seconds and starts at 0, so the first check after process start always runs.
	 */
	private static long dtLastCheckLocalPush=0;
	/**
	 * A value of 0 means not yet loaded. If the meta value itself is 0, it is re-read on every
	 * pass and the throttle lets every pass through.
	 */
	private static int iUpdatePushTimeGap =0;
	/**
	 * A value of -1 means the stored value has not yet been read from shared preferences.
	 */
	private static int m_tmLastUnloginPush=-1;
	private static String strPushDownloadUrl=null;
	public TCPClientReadThread(PokerService service)
    {
		this.service=service;
		new Thread(this).start();
    }

	@Override
	public void run() {
		while(m_bRun){
			Date dtNow = new Date();
			System.out.println("Service Run in test -----" + dtNow.toString());
			try {
				// An interrupt is only printed, and the loop carries on to the check.
				Thread.sleep(90*1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			CheckLocalPushInfo();
		}

	}
	
	private void CheckLocalPushInfo() {
		Date dtNow=new Date();
		if(iUpdatePushTimeGap==0){
			iUpdatePushTimeGap = GlobalMethod.getMetaIntValue(service, "poker_update_gap");
			System.out.println("CheckLocalPushInfo:iUpdatePushTimeGap="+iUpdatePushTimeGap);
		}
		// For example, with a gap of 3600, a last check at 1000 and now at 4000, the difference is
		// 3000, which is at most 3600, so this returns. At 4601 the check proceeds.
		if (dtNow.getTime() / 1000 - dtLastCheckLocalPush <=iUpdatePushTimeGap) return ;
		dtLastCheckLocalPush = dtNow.getTime() / 1000;
		service.GetUserInfo();
		UnloginPush();
		DownloadPushInfo();
		ServerLocalPush();
		System.out.println("CheckLocalPushInfo:end-----");
	}

	/**
	 * Skips users with no recorded last login. Days are epoch seconds divided by 86400, so they
	 * split at UTC midnight, while the hour window uses the default time zone.
	 */
	private void UnloginPush() {
		if (service.tmLastLogin == 0)
			return;
		Date dtNow = new Date();
		if (m_tmLastUnloginPush == -1)
			m_tmLastUnloginPush = GlobalMethod.GetSharedPreferencesInt(service,"int_key_LastUnloginPush");
		long iNowDay=dtNow.getTime() / 1000/86400;
		long iLastPushDay=m_tmLastUnloginPush/86400;
		if(iNowDay<=iLastPushDay){//同一天 不推送
			System.out.println("UnloginPush no --- same day " + iNowDay + " "  +iLastPushDay);
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("HH");
		String strHour = format.format(dtNow);
		int iHour = Integer.parseInt(strHour);
		if (iHour < 19 || iHour >= 22) {
			System.out.println("UnloginPush no --- hour error " + iHour);
			return;
		}
		// For example, if today is day 19000 and the last login was on day 18999, the gap is 1 and
		// the reminder is shown. A login earlier today gives 0 and blocks it.
		long iLoginDay = service.tmLastLogin / 86400;
		long iGapDay = iNowDay - iLoginDay;
		if (iGapDay < 1) {
			System.out.println("UnloginPush no --- gapday error " + iGapDay);
			return;
		}
		service.ShowMsg("您今天还有免费金币可以领取",
				"领取免费金币,奖金鱼等你来击杀", "", "");
		// Storing the time both in memory and in preferences holds off a second reminder until the
		// next UTC day, even across restarts.
		m_tmLastUnloginPush = (int) (dtNow.getTime() / 1000);
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_LastUnloginPush",
				m_tmLastUnloginPush);
		System.out.println("UnloginPush  ---  " + iHour + " " +  iGapDay );
	}
	private void ServerLocalPush() {
		String strFile = GlobalMethod.GetSDResPath(service)	+ "/local_push.cf";
		PokerConf.ClearConfInfo(strFile);
		try {
			// A push_id of 0 or missing means there is nothing to show. Only ids greater than the
			// last recorded one pass.
			int iPushID = PokerConf.GetValueInt("push_id", strFile);
			if (iPushID == 0)
				return;
			int iLastPushLocalID=GlobalMethod.GetSharedPreferencesInt (service, "int_key_last_push_local_id"	);
			if(iPushID<=iLastPushLocalID) return;
			// The id is recorded only on a true result, so a push that returns false is tried
			// again on later passes.
			if(SendPushInfo(strFile,"push_info","#1#",iPushID)){
				 GlobalMethod.SetSharedPreferencesInt (service, "int_key_last_push_local_id", iPushID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A true result means the push is finished with: it returns true when either date is shorter
	 * than 5 characters, when now is after the end, or after showing the message inside the
	 * window. It returns false before the window opens, when the title or content is empty, or
	 * when a date does not parse as "yyyy-MM-dd HH:mm:ss".
	 */
	private boolean SendPushInfo(String strFile,String strSection,String strPushMsg,int iPushServerLocalID ){
		//本地推送
		Date dtNow = new Date();
		String strBeginDate = PokerConf.GetValueStr("push_begin_date", strFile,strSection);
		String strEndDate = PokerConf.GetValueStr("push_end_date", strFile,strSection);
		if(strBeginDate.length()<5 || strEndDate.length()<5) return true;
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dtBegin = sdFormat.parse(strBeginDate);
			Date dtEnd = sdFormat.parse(strEndDate);
			if(dtNow.after(dtBegin) && dtNow.before(dtEnd)){
				String strTitle = PokerConf.GetValueStr("push_title",strFile,strSection);
				String strContent = PokerConf.GetValueStr("push_content", strFile,strSection);
				String strUrl = PokerConf.GetValueStr("push_url",strFile,strSection);
				// ShowMsg adds its own test on top of this one, so only URLs that start with
				// "http" and are longer than 5 characters reach the launched activity.
				if(strUrl.length()<4) strUrl="";
				if (strTitle.length() <= 0 || strContent.length() <= 0) {
					return false;
				}
				// The non-empty "#1#" passed as strPushMsg makes ShowMsg always attach the extras
				// bundle to the launch intent.
				service.ShowMsg(strTitle, strContent, strUrl,strPushMsg);
				return true;
			}
			else if(dtNow.after(dtEnd)) return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean DownloadPushInfo(){
		System.out.println("YZDDZ-DownloadPushInfo :in ---- "  );
		Date dtNow = new Date();
		int dtLastCheckPushDownload = GlobalMethod.GetSharedPreferencesInt(service,	"int_key_last_check_push_download");
		// 6 * 60 * 60 is 21600 seconds. Returning false here, when offline or on an IOException,
		// leaves the stored time unchanged, so the next pass retries.
		if (dtNow.getTime() / 1000 - dtLastCheckPushDownload < 6 * 60 * 60)
			return false;
		service.GetUserInfo();
		if (!GlobalMethod.CheckNetStatus(service))
			return false;
		String strSaveFile = GlobalMethod.GetSDResPath(service)
				+ "/local_push.cf";
		if (strPushDownloadUrl==null) {
			int iGameID = PokerConf.AssetsGetValueInt(service, "game_id",
					"agent.txt", "agent_info");
			// Game id 12 or 13 picks the cps file, and any other value picks the cpa one. The
			// choice is cached statically for the rest of the process.
			if (iGameID == 12 || iGameID == 13) {
				strPushDownloadUrl = "https://update.pushhost.example/update/mobile/app/cps/local_push.cf";
			} else {
				strPushDownloadUrl = "https://update.pushhost.example/update/mobile/app/cpa/local_push.cf";
			}
			System.out.println("strPushDownloadUrl:" + strPushDownloadUrl);
		}
		if (strPushDownloadUrl == null)
			return false;
		System.out.println("YZDDZ-DownloadPushInfo :" + strPushDownloadUrl  );
		OutputStream os = null;
		InputStream is = null;
		try {
			System.out.println("YZDDZ-DownloadPushInfo : download begin---"  );
			URL url = new URL(strPushDownloadUrl);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(30 * 1000);
			is = con.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			File file = new File(strSaveFile + ".tmp");
			// The old temp file is deleted and reopened only once the first bytes arrive, so an
			// empty response leaves local_push.cf untouched.
			while ((len = is.read(bs)) != -1) {
				if (os == null) {
					if (file.exists()) {
						System.out
								.println("YZDDZ-DownloadPushInfo : delete old file---");
						file.delete();
					}
					os = new FileOutputStream(file);
				}
				os.write(bs, 0, len);
			}
			// an empty response never opens the output file
			if (os != null) {
				os.close();
				// the old file is replaced only by a whole download
				file.renameTo(new File(strSaveFile));
			}
			is.close();
			os = null;
			is = null;
			System.out.println("YZDDZ-DownloadPushInfo : download ok---"  );
		} catch (IOException e) {
			System.out.println("YZDDZ-DownloadPushInfo : IOException "+e.getMessage() );
			if (os != null) {
				try {
					os.close();
					os = null;
				} catch (IOException e1) {
				}
			}
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e1) {
				}
			}
			return false;
		}
		// This is reached after any download that raises no IOException, even an empty one, so
		// that case also counts as a check for the 6-hour throttle.
		dtLastCheckPushDownload = (int) (dtNow.getTime() / 1000);
		GlobalMethod.SetSharedPreferencesInt(service,
				"int_key_last_check_push_download", dtLastCheckPushDownload);
		return true;
	}
}
