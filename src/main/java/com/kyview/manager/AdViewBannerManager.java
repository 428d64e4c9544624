/*
 * Builds banner ads: each key keeps one RelativeLayout that the app places once, and every
 * requestAd empties it and fills it again when the ad view reports a received ad. The init
 * configuration, if set, decides the test flag and whether a close button is added. The listener
 * hears each stage, tagged with the ad key. The other managers call newAdView to make their own
 * views.
 */
package com.kyview.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.BaseAdView;
import com.jalnotra.banner.BannerAdView;
import com.jalnotra.utils.AdUtils;
import com.kyview.InitConfiguration;
import com.kyview.interfaces.AdViewBannerListener;

import java.util.HashMap;

/**
 * Banner ads: one layout a key, filled by each request.
 */
public class AdViewBannerManager {

	/**
	 * Replaced by getInstance whenever a different Context arrives, which drops the layouts and
	 * configuration held for the old one.
	 */
	private static AdViewBannerManager instance = null;

	private final Context context;
	private InitConfiguration configuration = null;
	/**
	 * Keyed by ad key; a layout outlives its requests, so a view placed once keeps showing later
	 * ads.
	 */
	private final HashMap<String, RelativeLayout> layouts = new HashMap<String, RelativeLayout>();

	private AdViewBannerManager(Context context) {
		this.context = context;
	}

	/** The manager of this context (a new one for each new activity). */
	public static synchronized AdViewBannerManager getInstance(Context context) {
		// Compares by reference, so only the same Context object reuses the manager.
		if (instance == null || instance.context != context) {
			instance = new AdViewBannerManager(context);
		}
		return instance;
	}

	public void init(InitConfiguration configuration, String[] keys) {
		this.configuration = configuration;
	}

	/** A view that asks the AD_SERVER for an ad of the size for the key. */
	static BannerAdView newAdView(Context context, String key, int adId, int size, boolean testing) {
		return new BannerAdView(context, key, AdUtils.getAdServer(context), adId, Color.WHITE,
				Color.BLACK, "AdView", size, testing);
	}

	public View getAdViewLayout(Context context, String key) {
		RelativeLayout layout = layouts.get(key);
		if (layout == null) {
			layout = new RelativeLayout(context);
			layouts.put(key, layout);
		}
		return layout;
	}

	public void requestAd(Context context, final String key, final AdViewBannerListener listener) {
		final RelativeLayout layout = (RelativeLayout) getAdViewLayout(context, key);
		// Clears the previous ad and close button before the new request fills the layout.
		layout.removeAllViews();
		// Read once per request, so a later init call affects only later requests.
		final boolean closable = configuration != null && configuration.isBannerClosable();
		BannerAdView adView = newAdView(context, key, 0, BaseAdView.SIZE_BANNER,
				configuration != null && configuration.isTesting());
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
				// The ad view joins the layout only once received, so a failed request leaves the
				// layout empty.
				layout.addView(view);
				if (closable) {
					TextView close = new TextView(layout.getContext());
					close.setText("\u00d7");
					close.setTextSize(18.0F);
					close.setPadding(12, 0, 12, 0);
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onAdClose(key);
						}
					});
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Pins the close text to the layout's top-right corner, over the ad.
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layout.addView(close, params);
				}
				listener.onAdReady(key);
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
}
