/*
 * Prepares video ads by key: requestAd builds a VAST request URL from the ad server host, the key
 * and the test flag, and stores a VastController for it. playVideo later asks that controller to
 * play.
 */
package com.kyview.manager;

import android.content.Context;

import com.jalnotra.utils.AdUtils;
import com.jalnotra.video.vast.VastController;
import com.kyview.InitConfiguration;
import com.kyview.interfaces.AdViewVideoListener;

import java.util.HashMap;

/**
 * Video ads: a VAST document a key, its media cached ahead, played full screen.
 */
public class AdViewVideoManager {

	private static AdViewVideoManager instance = null;

	private final Context context;
	private InitConfiguration configuration = null;
	/**
	 * One controller per key; a new request for the key replaces the old one.
	 */
	private final HashMap<String, VastController> controllers = new HashMap<String, VastController>();

	private AdViewVideoManager(Context context) {
		this.context = context;
	}

	public static synchronized AdViewVideoManager getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new AdViewVideoManager(context);
		}
		return instance;
	}

	public void init(InitConfiguration configuration, String[] keys) {
		// Only the configuration is kept; requestAd reads its test flag.
		this.configuration = configuration;
	}

	public void requestAd(Context context, String key, AdViewVideoListener listener) {
		boolean testing = configuration != null && configuration.isTesting();
		// For key abc in test mode the query is /vast?appid=abc&test=1; without a configuration
		// test is 0.
		String url = "http://" + AdUtils.getAdServer(context) + "/vast?appid=" + key + "&test=" + (testing ? 1 : 0);
		controllers.put(key, new VastController(context, key, url, listener));
	}

	/** Plays the video ad of the key; not ready: the listener's onAdFailed. */
	public void playVideo(Context context, String key) {
		VastController controller = controllers.get(key);
		if (controller != null) {
			controller.play(context);
		}
	}
}
