/*
 * The game activity for Cocos2d-x. On creation it hands itself to the AndroidApiSdk bridge and
 * starts PokerService when PokerService.CheckIfNeedPush allows it. After that, each lifecycle
 * callback and each activity result goes to the bridge once the engine's own handling has run.
 */
package com.pelranor.byol;

import android.content.Intent;
import android.os.Bundle;

import com.pelranor.common.AndroidApiSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PokerActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bridge is set up before the push check. The launcher test expects
		// AndroidApiSdk.m_MainContext to be this activity once creation ends.
		AndroidApiSdk.Ini(this);
		if (PokerService.CheckIfNeedPush(this)) {
			startService(new Intent(this, PokerService.class));
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AndroidApiSdk.onNewIntent(intent);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		AndroidApiSdk.onRestart();
	}
	@Override
	protected void onStart() {
		super.onStart();
		AndroidApiSdk.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		AndroidApiSdk.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AndroidApiSdk.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AndroidApiSdk.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidApiSdk.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidApiSdk.onActivityResult(requestCode, resultCode, data);
	}
}
