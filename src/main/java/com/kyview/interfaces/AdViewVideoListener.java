/*
 * Callbacks for a key's video ad; the video manager passes this listener on to the key's
 * VastController.
 */
package com.kyview.interfaces;

public interface AdViewVideoListener {

	void onAdReady(String key);

	void onAdRecieved(String key);

	void onAdPlayStart(String key);

	void onAdPlayEnd(String key, Boolean completed);

	void onAdFailed(String key);

	void onAdClose(String key);
}
