/*
 * Callbacks by which the interstitial manager reports a key's ad, from receipt to dismissal.
 */
package com.kyview.interfaces;

public interface AdViewInstlListener {

	void onAdRecieved(String key);

	void onAdFailed(String key);

	void onAdDisplay(String key);

	void onAdDismiss(String key);

	void onAdClick(String key);
}
