/*
 * Callbacks by which the banner manager reports each stage of a key's banner.
 */
package com.kyview.interfaces;

public interface AdViewBannerListener {

	void onAdReady(String key);

	void onAdFailed(String key);

	void onAdDisplay(String key);

	void onAdClose(String key);

	void onAdClick(String key);
}
