package com.jalnotra.web.listener;

/**
 * Told whether an ad's web page loaded; the library's caller implements it.
 */
public interface AdStateListener {

	/**
	 * url is the page that finished loading.
	 */
	void onAdLoaded(String url);

	/**
	 * reason is the WebView's description of the error.
	 */
	void onAdFailed(String url, String reason);
}
