/*
 * Handles interstitial ads in two steps: requestAd loads an ad view for a key and stores it once
 * received, then showAd takes that view out and shows it in an untitled Dialog. Listeners are kept
 * by key so showAd can report failure or dismissal for requests made earlier.
 */
package com.kyview.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.jalnotra.BaseAdView;
import com.jalnotra.banner.BannerAdView;
import com.kyview.interfaces.AdViewInstlListener;

import java.util.HashMap;

/**
 * Interstitial ads: requested ahead, shown in a dialog over the game.
 */
public class AdViewInstlManager {

	private static AdViewInstlManager instance = null;

	private final Context context;
	/**
	 * Holds the last listener given for each key; showAd reads it because it takes no listener.
	 */
	private final HashMap<String, AdViewInstlListener> listeners = new HashMap<String, AdViewInstlListener>();
	/**
	 * Each stored view is shown at most once, since showAd removes it.
	 */
	private final HashMap<String, BaseAdView> received = new HashMap<String, BaseAdView>();

	private AdViewInstlManager(Context context) {
		this.context = context;
	}

	public static synchronized AdViewInstlManager getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new AdViewInstlManager(context);
		}
		return instance;
	}

	public void requestAd(Context context, final String key, final AdViewInstlListener listener) {
		listeners.put(key, listener);
		// Passes a literal false as the test flag, so no configuration is consulted here, unlike
		// banners.
		BannerAdView adView = AdViewBannerManager.newAdView(context, key, 0, BaseAdView.SIZE_INSTL, false);
		adView.adListener = new BaseAdView.AdListener() {
			@Override
			public void onAdReady(BaseAdView view) {
			}

			@Override
			public void onDisplayed(BaseAdView view) {
				listener.onAdDisplay(key);
			}

			@Override
			public void onReceivedAd(BaseAdView view) {
				received.put(key, view);
				listener.onAdRecieved(key);
			}

			@Override
			public void onConnectFailed(BaseAdView view, String reason) {
				listener.onAdFailed(key);
			}
		};
		adView.actionListener = new BaseAdView.ActionListener() {
			@Override
			public void onAdClicked(BaseAdView view) {
				listener.onAdClick(key);
			}
		};
	}

	/** Shows the ad received for the key; none received: onAdFailed. */
	public void showAd(Context context, final String key) {
		// Removing first means a second showAd for the same key, without a new request, reports
		// onAdFailed.
		BaseAdView adView = received.remove(key);
		final AdViewInstlListener listener = listeners.get(key);
		if (adView == null) {
			if (listener != null) {
				listener.onAdFailed(key);
			}
			return;
		}
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(adView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onAdDismiss(key);
			}
		});
		dialog.show();
	}
}
