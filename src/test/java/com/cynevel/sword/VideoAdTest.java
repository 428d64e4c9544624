/*
 * Checks the video path: requestVideo fetches the VAST ad and downloads its media file into
 * Constants.VIDEO_CACHE_DIR, then showVideo plays it in a dialog. ShadowMediaPlayer gives the
 * cached path a length in setUp so that playback can reach its end. The tests cover the full
 * message order, play before ready, closing early, a missing media file and a media name given as
 * a path.
 */
package com.cynevel.sword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnotra.utils.Constants;
import com.jalnotra.web.AdWebView.PrefsHelper;
import com.kyview.interfaces.AdViewVideoListener;
import com.kyview.manager.AdViewVideoManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;

	@Before
	public void setUp() {
		// the device's part: the cached clip plays for 1 s
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.VIDEO_CACHE_DIR + "clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void videoIsCachedPlayedToTheEndAndClosed() throws Exception {
		server = AppHost.startServer(AppHost.SAMPLE_INVENTORY);
		AdEntryActivity activity = AppHost.startActivity();
		activity.requestVideo();
		assertTrue(AppHost.awaitMessage("OnVideoAdReady"));
		// Equal lengths show the whole clip was written to the cache.
		assertEquals(new File(AppHost.SAMPLE_INVENTORY, "clip.mp4").length(),
				new File(Constants.VIDEO_CACHE_DIR + "clip.mp4").length());
		activity.showVideo();
		assertTrue(AppHost.awaitMessage("OnVideoAdClose"));
		assertEquals(Arrays.asList("OnVideoAdRecieved", "OnVideoAdReady", "OnVideoAdPlayStart", "OnVideoAdPlayEnd",
				"OnVideoAdClose"), UnityPlayer.messages);
		// AdServer counts display=1 as an impression and event=start or event=complete by the
		// event's name. All three come from the VAST document's report URLs.
		assertTrue(AppHost.await(() -> server.count("impression") == 1 && server.count("start") == 1
				&& server.count("complete") == 1));
	}

	@Test
	public void playBeforeReadyFailsAndClosingEarlyEndsUncompleted() throws Exception {
		server = AppHost.startServer(AppHost.SAMPLE_INVENTORY);
		AdEntryActivity activity = AppHost.startActivity();
		AdViewVideoManager manager = AdViewVideoManager.getInstance(activity);
		List<String> calls = new CopyOnWriteArrayList<String>();
		manager.requestAd(activity, "key", AppHost.recorder(AdViewVideoListener.class, calls));
		// Playing before the download ends fails at once, so the list holds exactly that one call
		// before any wait.
		manager.playVideo(activity, "key");
		assertEquals(Arrays.asList("onAdFailed[key]"), calls);
		assertTrue(AppHost.await(() -> calls.contains("onAdReady[key]")));
		manager.playVideo(activity, "key");
		assertTrue(AppHost.await(() -> calls.contains("onAdPlayStart[key]")));
		// Dismissing the player dialog ends playback early. The fifth and sixth calls must be
		// onAdPlayEnd with false, for not completed, then onAdClose.
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(AppHost.await(() -> calls.contains("onAdClose[key]")));
		assertEquals(Arrays.asList("onAdPlayEnd[key, false]", "onAdClose[key]"), calls.subList(4, 6));
	}

	@Test
	public void missingMediaFileFails() throws Exception {
		// missing.mp4 is absent from the folder, so its /files/ URL answers 404. The VAST document
		// itself is still served, hence OnVideoAdRecieved comes before OnVideoAdFailed.
		Files.writeString(folder.newFile("video.properties").toPath(), "video=missing.mp4\n");
		server = AppHost.startServer(folder.getRoot());
		AppHost.startActivity().requestVideo();
		assertTrue(AppHost.awaitMessage("OnVideoAdFailed"));
		assertEquals(Arrays.asList("OnVideoAdRecieved", "OnVideoAdFailed"), UnityPlayer.messages);
	}

	@Test
	public void mediaFileNamedAsAPathIsCachedInTheCacheDir() throws Exception {
		File inventory = folder.newFolder("inventory");
		Files.copy(new File(AppHost.SAMPLE_INVENTORY, "clip.mp4").toPath(), new File(inventory, "clip.mp4").toPath());
		// The escapes stay in the value, so the media URL ends in ..%2Finventory%2Fclip.mp4. The
		// server decodes it to ../inventory/clip.mp4, back into this folder.
		Files.writeString(new File(inventory, "video.properties").toPath(), "video=..%2Finventory%2Fclip.mp4\n");
		server = AppHost.startServer(inventory);
		AdEntryActivity activity = AppHost.startActivity();
		activity.requestVideo();
		assertTrue(AppHost.awaitMessage("OnVideoAdReady"));
		// The download is recorded in local_dw_video under the last path segment, clip.mp4.
		assertNotNull(PrefsHelper.getValue(activity, "local_dw_video", "clip.mp4"));
	}
}
