/*
 * Checks addNativeAd against the activity's own views: the ad's title and text fill R.id.title and
 * R.id.desc, the icon goes into the R.id.icon WebView, and R.id.logo is visible. A tap on the
 * logo's parent opens the ad's link and is reported. With no ad, only OnAdFailed comes, and the
 * same tap starts nothing.
 */
package com.cynevel.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void nativeAdIsShownReportedAndClicked() throws Exception {
		server = AppHost.startServer(AppHost.SAMPLE_INVENTORY);
		AdEntryActivity activity = AppHost.startActivity();
		activity.addNativeAd();
		assertTrue(AppHost.awaitMessage("OnAdRecieved"));
		assertEquals("Castle Builder", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("Build, defend and conquer", ((TextView) activity.findViewById(R.id.desc)).getText().toString());
		WebView icon = activity.findViewById(R.id.icon);
		// The icon is loaded as page data, not as a URL; that data holds AdServer's host plus
		// /files/icon.png.
		assertTrue(shadowOf(icon).getLastLoadData().data.contains("/files/icon.png"));
		View logo = activity.findViewById(R.id.logo);
		assertEquals(View.VISIBLE, logo.getVisibility());

		((View) logo.getParent()).performClick();
		assertEquals("http://www.example.com/icon.png?from=native",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(AppHost.await(() -> server.count("impression") == 1 && server.count("click") == 1));
	}

	@Test
	public void noAdFailsAndATapThenDoesNothing() throws Exception {
		// An empty temporary folder holds no ads, so the request fails.
		server = AppHost.startServer(folder.getRoot());
		AdEntryActivity activity = AppHost.startActivity();
		activity.addNativeAd();
		assertTrue(AppHost.awaitMessage("OnAdFailed"));
		assertEquals(Arrays.asList("OnAdFailed"), UnityPlayer.messages);
		((View) activity.findViewById(R.id.logo).getParent()).performClick();
		// With no ad received, the tap is ignored and no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
