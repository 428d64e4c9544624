package com.cynevel.sword;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import adserver.AdServer;

/**
 * The start: does Unity's part. Starts the ad server stand-in with the inventory folder (-Dinventory), launches
 * AdEntryActivity, calls its public methods named in -Dcalls in order, and runs until their callbacks are in.
 * Not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		// The order matters: each show call follows its request, since showing before the ad is
		// received fails.
		String calls = System.getProperty("calls", "addBannerAd,requestInstl,showInstl,addNativeAd,requestVideo,showVideo");
		AdServer server = AppHost.startServer(new File(System.getProperty("inventory", "stubs/inventory")));
		// the device's part: each video file plays for 1.5 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		try {
			AdEntryActivity activity = AppHost.startActivity();
			for (String call : calls.split(",")) {
				System.out.println("Unity calls " + call + "()");
				// Only public no-argument methods can be named; trim allows spaces after the
				// commas.
				activity.getClass().getMethod(call.trim()).invoke(activity);
				// the callbacks are in once 2.5 s pass with no new message
				long quietSince = System.currentTimeMillis();
				// seen starts at -1, so the first pass always resets the timer. Each new message
				// restarts the 2.5 s, and a call that sends nothing still costs 2.5 s.
				for (int seen = -1; System.currentTimeMillis() - quietSince < 2500;) {
					AppHost.step();
					if (seen != UnityPlayer.messages.size()) {
						seen = UnityPlayer.messages.size();
						quietSince = System.currentTimeMillis();
					}
				}
			}
		} finally {
			// In finally, so a failing call does not leave the port bound for later runs.
			server.stop();
		}
	}
}
