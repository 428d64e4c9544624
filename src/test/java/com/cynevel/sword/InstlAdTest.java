/*
 * Checks the interstitial flow through AdEntryActivity: requestInstl must bring OnReceivedAd
 * before showInstl shows the ad in a dialog. Calling showInstl earlier reports OnReceivedAdFailed
 * and opens no dialog. A fresh server is started before each test and stopped after it.
 */
package com.cynevel.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InstlAdTest {

	private AdServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer(AppHost.SAMPLE_INVENTORY);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void interstitialIsReceivedShownClickedAndDismissed() {
		AdEntryActivity activity = AppHost.startActivity();
		activity.requestInstl();
		assertTrue(AppHost.awaitMessage("OnReceivedAd"));
		activity.showInstl();
		assertTrue(AppHost.awaitMessage("OnDisplayAd"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertEquals("http://www.example.com/instl.png?from=instl",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(AppHost.await(() -> server.count("impression") == 1 && server.count("click") == 1));

		// Back dismisses the dialog, and one looper step delivers OnAdDismiss, which completes the
		// exact four-message order.
		dialog.onBackPressed();
		AppHost.step();
		assertEquals(Arrays.asList("OnReceivedAd", "OnDisplayAd", "OnClickAd", "OnAdDismiss"), UnityPlayer.messages);
	}

	@Test
	public void showBeforeTheAdIsReceivedFails() {
		AdEntryActivity activity = AppHost.startActivity();
		activity.requestInstl();
		// The ad cannot have arrived yet, so the failure is already in the messages without any
		// await.
		activity.showInstl();
		assertEquals(Arrays.asList("OnReceivedAdFailed"), UnityPlayer.messages);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
