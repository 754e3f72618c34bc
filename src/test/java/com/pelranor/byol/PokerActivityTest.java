/*
 * A Robolectric check that setting up PokerActivity leaves the bridge with a message handler and
 * this activity as its main context, and records a start request for PokerService.
 */
package com.pelranor.byol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.pelranor.common.AndroidApiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher sets up the bridge and asks for the push service. */
@RunWith(RobolectricTestRunner.class)
public class PokerActivityTest {
	@Test
	public void launcherSetsUpTheBridgeAndStartsThePushService() {
		PokerActivity activity = Robolectric.buildActivity(PokerActivity.class).setup().get();
		assertNotNull(AndroidApiSdk.handlerMsg);
		assertEquals(activity, AndroidApiSdk.m_MainContext);
		// Robolectric only records the start here; the service itself is not created.
		assertEquals(PokerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
