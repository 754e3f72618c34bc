// Plain stand-in for the Cocos2d-x engine's side of AndroidApi's native method: a Robolectric
// shadow that records the call in ShadowAndroidApiSdk.calls.
package org.cocos2dx.lib;

import com.pelranor.common.AndroidApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidApi.class)
public class ShadowAndroidApi {
	@Implementation
	protected static void nativeSendShareLogByPlatformType(int iPlatformType, int iResult) {
		ShadowAndroidApiSdk.record("nativeSendShareLogByPlatformType", iPlatformType, iResult);
	}
}
