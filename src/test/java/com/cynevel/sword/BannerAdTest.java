/*
 * Drives the banner path end to end: addBannerAd asks the local AdServer for an ad, and the shown
 * banner sits in a layout tagged AdEntryActivity.key1. In that layout, child 0 opens the ad and
 * child 1 closes it. Each check reads either UnityPlayer.messages or the server's report counts. A
 * test that never starts a server leaves server null, which is why stopServer tests for it.
 */
package com.cynevel.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.kyview.AdviewWebView;
import com.kyview.interfaces.AdViewBannerListener;
import com.kyview.manager.AdViewBannerManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void bannerIsShownReportedClickedClosedAndReplaced() throws Exception {
		server = AppHost.startServer(AppHost.SAMPLE_INVENTORY);
		AdEntryActivity activity = AppHost.startActivity();
		activity.addBannerAd();
		assertTrue(AppHost.awaitMessage("OnBannerAdDisplay"));
		// onCreate's set-up: RunMode.TEST asks the test agent, BannerSwitcher.CANCLOSED gives the close control
		assertEquals(1, server.count("test request"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup layout = content.findViewWithTag(AdEntryActivity.key1);

		// Tapping the ad opens AdviewWebView on the ad's link. The impression and click reports
		// arrive over HTTP apart from this thread, so their counts are polled with await instead
		// of read at once.
		layout.getChildAt(0).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdviewWebView.class.getName(), opened.getComponent().getClassName());
		// This is the inventory ad's click value, which AdServer sends as adlink. Its & is escaped
		// as &amp; in the answer XML, so it comes back whole.
		assertEquals("http://www.example.com/banner.png?from=banner&slot=top", opened.getDataString());
		assertTrue(AppHost.awaitMessage("OnBannerAdClick"));
		assertTrue(AppHost.await(() -> server.count("impression") == 1 && server.count("click") == 1));

		// Closing removes the tagged layout at once, so the message and the missing tag can be
		// checked without a wait.
		layout.getChildAt(1).performClick();
		assertTrue(UnityPlayer.messages.contains("OnBannerAdClosed"));
		assertNull(content.findViewWithTag(AdEntryActivity.key1));

		// A new request after closing brings a second impression. The layout object held from
		// before still has its two children.
		activity.addBannerAd();
		assertTrue(AppHost.await(() -> server.count("impression") == 2));
		assertEquals(2, layout.getChildCount());
	}

	@Test
	public void imageNamedAsAPathIsCachedInTheCacheDir() throws Exception {
		File inventory = folder.newFolder("inventory");
		Files.copy(new File(AppHost.SAMPLE_INVENTORY, "banner.png").toPath(), new File(inventory, "banner.png").toPath());
		// The percent escapes stay in the properties value, so the image URL ends in
		// /files/..%2Finventory%2Fbanner.png. The server's decoded path is
		// ../inventory/banner.png, which leads back into this same folder named inventory. The
		// size must match the banner's requested 320x50 for answer to pick it.
		Files.writeString(new File(inventory, "banner.properties").toPath(),
				"size=320x50\nadtype=3\nimage=..%2Finventory%2Fbanner.png\n");
		server = AppHost.startServer(inventory);
		AdEntryActivity activity = AppHost.startActivity();
		activity.addBannerAd();
		assertTrue(AppHost.awaitMessage("OnBannerAdDisplay"));
		// Although the URL names a path, the cached copy must be named by its last segment,
		// banner.png.
		assertTrue(new File(activity.getCacheDir(), "banner.png").isFile());
	}

	@Test
	public void noAdOrNoServerFails() throws Exception {
		AdEntryActivity activity = AppHost.startActivity();
		AdViewBannerManager manager = AdViewBannerManager.getInstance(activity);
		List<String> noServer = new CopyOnWriteArrayList<String>();
		// No server is listening yet, so the request fails with the key passed back.
		manager.requestAd(activity, "key", AppHost.recorder(AdViewBannerListener.class, noServer));
		assertTrue(AppHost.await(() -> noServer.contains("onAdFailed[key]")));

		// The empty temporary root has no .properties files, so answer returns a response with no
		// ad, which also fails.
		server = AppHost.startServer(folder.getRoot());
		List<String> noAd = new CopyOnWriteArrayList<String>();
		manager.requestAd(activity, "key", AppHost.recorder(AdViewBannerListener.class, noAd));
		assertTrue(AppHost.await(() -> noAd.contains("onAdFailed[key]")));
		// A single failure call and a single test request show this request was made once and
		// failed once. AdServer counts only POSTs whose path ends in _test.php as a test request.
		assertEquals(1, noAd.size());
		assertEquals(1, server.count("test request"));
	}
}
