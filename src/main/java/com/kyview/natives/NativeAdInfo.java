package com.kyview.natives;

import android.view.View;

import com.jalnotra.banner.BannerAdView;
import com.jalnotra.utils.HttpRequestTask;

/**
 * One native ad, received by a banner view that is never shown: the app lays the ad out and tells of it here.
 */
public class NativeAdInfo {

	private final BannerAdView adView;
	private boolean displayed = false;

	public NativeAdInfo(BannerAdView adView) {
		this.adView = adView;
	}

	public String getTitle() {
		return adView.adInfo.getAdTitle();
	}

	public String getDescription() {
		return adView.adInfo.getAdText();
	}

	public String getIconUrl() {
		return adView.adInfo.getResourceUrl();
	}

	/** Reports the impression, once. */
	public void onDisplay(View view) {
		if (!displayed) {
			displayed = true;
			String url = adView.buildUrl(adView.getAdRequest(), adView.adInfo, 0, 1, 0);
			new Thread(new HttpRequestTask(url, null, false)).start();
		}
	}

	/** Opens the ad's click URL and reports the click, as a tap on a banner does. */
	public void onClick(View view) {
		adView.performClick();
	}
}
