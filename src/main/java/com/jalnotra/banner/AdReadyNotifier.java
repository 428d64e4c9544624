/*
 * Posted when the banner attaches to a window: tells the listener the ad is ready, then tries to
 * record one impression.
 */
package com.jalnotra.banner;

final class AdReadyNotifier implements Runnable {

	private BannerAdView owner;
	
	AdReadyNotifier(BannerAdView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		if (owner.adListener != null) {
			owner.adListener.onAdReady(owner);
		}

		owner.reportImpression();
	}

}
