package com.pelranor.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelranor.byol.PokerActivity;

import org.cocos2dx.lib.ShadowAndroidApiSdk;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The bridge as PokerActivity sets it up; the engine's answers read from its stand-in's record. */
public abstract class BridgeTest {
	protected PokerActivity activity;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume, so the bridge is in place
		// before any test step runs.
		activity = Robolectric.buildActivity(PokerActivity.class).setup().get();
		// a device names its connection; the host's stand-in connection has no name
		ReflectionHelpers.setField(((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo(), "mTypeName", "WIFI");
		// the device has Facebook's share screen
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.facebook.SHARE"), share);
		// Cleared last, so whatever the engine was told while the activity started never reaches a
		// test's record.
		ShadowAndroidApiSdk.calls.clear();
	}

	/** Runs the main looper, with the bridge's own threads, until the probe answers. */
	protected static <T> T await(Callable<T> probe) throws Exception {
		// 500 rounds with 10 ms sleeps give the probe roughly five seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T answer = probe.call();
			// Null or Boolean.FALSE means "not yet", so a probe can be a plain condition; any
			// other answer, Boolean.TRUE included, ends the wait and is returned.
			if (answer != null && !Boolean.FALSE.equals(answer)) return answer;
			// The sleep gives threads off the main looper time to post their results.
			Thread.sleep(10);
		}
		fail("nothing came; the engine got " + ShadowAndroidApiSdk.calls);
		// fail always throws, so this return is never reached.
		return null;
	}

	/** The engine call that starts so, once made. */
	protected static String awaitCall(final String start) throws Exception {
		return await(new Callable<String>() {
			public String call() {
				// The first matching call in record order wins, so a later call with the same
				// start is hidden.
				for (String call : ShadowAndroidApiSdk.calls) {
					if (call.startsWith(start)) return call;
				}
				return null;
			}
		});
	}

	/** A view and all that it holds, in order. */
	protected static List<View> views(View root) {
		// Depth first, each parent ahead of its children.
		List<View> all = new ArrayList<View>();
		all.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return all;
	}
}
