/*
 * Tests VideoCacheCallback's bookkeeping of the video cache: the files in
 * Constants.VIDEO_CACHE_DIR, plus the local_dw_video prefs, which hold one entry per file and a
 * total_size. requestVideo builds a VastController that fetches from the server's /vast path, and
 * the callback is made over that controller.
 */
package com.jalnotra.video.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynevel.sword.AppHost;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.Constants;
import com.jalnotra.web.AdWebView.PrefsHelper;
import com.kyview.interfaces.AdViewVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

	private static final String PREFS = "local_dw_video";

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new CopyOnWriteArrayList<String>();

	private VastController requestVideo() {
		// This is the same address AppHost starts AdServer on, so a controller made without a
		// running server simply gets no answer.
		String url = "http://" + AdUtils.getAdServer(context) + "/vast";
		return new VastController(context, "key", url, AppHost.recorder(AdViewVideoListener.class, calls));
	}

	@Test
	public void wholeCachedFileIsReusedAndIncompleteOneDropped() throws Exception {
		AdServer server = AppHost.startServer(AppHost.SAMPLE_INVENTORY);
		VastController controller = requestVideo();
		assertTrue(AppHost.await(() -> calls.contains("onAdReady[key]")));
		// The server is stopped here, so the checks that follow rest only on the cached file and
		// the prefs.
		server.stop();
		File clip = new File(Constants.VIDEO_CACHE_DIR + "clip.mp4");
		long size = clip.length();
		assertEquals(size, PrefsHelper.getValue(context, PREFS, "total_size"));

		VideoCacheCallback cache = new VideoCacheCallback(controller);
		// A cached file whose length equals the expected size gives 1. At half length it gives 0:
		// the file is deleted, its entry removed, and total_size drops from size to 0.
		assertEquals(1, cache.checkCachedFile("clip.mp4", "clip.mp4", size));
		try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
			file.setLength(size / 2);
		}
		assertEquals(0, cache.checkCachedFile("clip.mp4", "clip.mp4", size));
		assertFalse(clip.exists());
		assertNull(PrefsHelper.getValue(context, PREFS, "clip.mp4"));
		assertEquals(0L, PrefsHelper.getValue(context, PREFS, "total_size"));
	}

	@Test
	public void oldestVideosGoWhenTheCacheWouldPassTwentyMegabytes() throws Exception {
		VideoCacheCallback cache = new VideoCacheCallback(requestVideo());
		File old = new File(Constants.VIDEO_CACHE_DIR + "old.mp4");
		File newer = new File(Constants.VIDEO_CACHE_DIR + "newer.mp4");
		assertTrue(cache.createCacheDir());
		old.createNewFile();
		newer.createNewFile();
		// The part before _ orders the files by age (1000 is older than 2000), and the part after
		// is the size. The total is 16,000,000.
		PrefsHelper.getPreferences(context, PREFS).edit().putString("old.mp4", "1000_8000000")
				.putString("newer.mp4", "2000_8000000").putLong("total_size", 16000000L).commit();

		// Adding 6,000,000 would make 22,000,000, which is above the 20971520 limit, so only the
		// older file goes, leaving 8,000,000.
		assertTrue(cache.ensureCacheSpace(6000000L));
		assertFalse(old.exists());
		assertTrue(newer.exists());
		assertEquals(8000000L, PrefsHelper.getValue(context, PREFS, "total_size"));
		// Asking for the whole 20971520 fails. newer.mp4 is then deleted by hand so the shared
		// cache dir keeps nothing from this test.
		assertFalse(cache.ensureCacheSpace(20971520L));
		newer.delete();
	}
}
