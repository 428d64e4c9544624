/*
 * Loads native ads in a batch: requestAd starts count native-size banner views that are never
 * attached and collects the received ones as NativeAdInfo. It reports to the listener once every
 * view has either received an ad or failed.
 */
package com.kyview.manager;

import android.content.Context;

import com.jalnotra.BaseAdView;
import com.jalnotra.banner.BannerAdView;
import com.kyview.interfaces.AdViewNativeListener;
import com.kyview.natives.NativeAdInfo;

import java.util.ArrayList;

/**
 * Native ads: the app lays them out itself from their NativeAdInfo.
 */
public class AdViewNativeManager {

	private static AdViewNativeManager instance = null;

	private final Context context;

	private AdViewNativeManager(Context context) {
		this.context = context;
	}

	public static synchronized AdViewNativeManager getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new AdViewNativeManager(context);
		}
		return instance;
	}

	/** Asks for count ads (ad ids 0 to count - 1); once all have answered, hands back those received. */
	public void requestAd(Context context, final String key, final int count, final AdViewNativeListener listener) {
		final ArrayList<NativeAdInfo> ads = new ArrayList<NativeAdInfo>();
		// A one-element array, so the anonymous listeners can share and raise the answer count.
		final int[] answered = { 0 };
		for (int i = 0; i < count; i++) {
			BannerAdView adView = AdViewBannerManager.newAdView(context, key, i, BaseAdView.SIZE_NATIVE, false);
			adView.adListener = new BaseAdView.AdListener() {
				@Override
				public void onAdReady(BaseAdView view) {
				}

				@Override
				public void onDisplayed(BaseAdView view) {
				}

				@Override
				public void onReceivedAd(BaseAdView view) {
					ads.add(new NativeAdInfo((BannerAdView) view));
					onAnswer();
				}

				@Override
				public void onConnectFailed(BaseAdView view, String reason) {
					onAnswer();
				}

				private void onAnswer() {
					// Waits until count answers arrive; with count 3 and answers receive, fail,
					// receive, the third call passes on a list of two.
					if (++answered[0] < count) {
						return;
					}
					// Only when every request failed is the batch reported as failed.
					if (ads.isEmpty()) {
						listener.onAdFailed(key);
					} else {
						listener.onAdRecieved(key, ads);
					}
				}
			};
		}
	}
}
