// Plain stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here):
// it only sets up the writable path as the engine does.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.sWritablePath = getFilesDir().getAbsolutePath();
	}
}
