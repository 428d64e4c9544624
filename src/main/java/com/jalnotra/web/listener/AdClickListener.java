package com.jalnotra.web.listener;

/**
 * Told of a link tapped in an ad's web view; the library's caller implements it.
 */
public interface AdClickListener {

	/**
	 * The web view doesn't go to this URL itself.
	 */
	void onAdClicked(String url);
}
