/*
 * Handles a finger lift on the banner's web view for image-page ads and opens the ad's click URL.
 * Download mode 1 starts a download from that URL. Any other mode passes the URL to handleClick,
 * which opens it and reports the click. The touch is consumed whenever the URL is non-empty, even
 * when the component check fails and nothing is opened. Other actions and empty URLs return false
 * so the web view handles the event normally.
 */
package com.jalnotra.banner;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.jalnotra.utils.AdUtils;

final class AdTouchListener implements View.OnTouchListener {

	private BannerAdView owner;

	AdTouchListener(BannerAdView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean consumeEvent = false;
		// Only the lift acts, so a single tap triggers one click rather than one per move event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String adUrl = owner.adInfo.getClickUrl();
			if (!TextUtils.isEmpty(adUrl)) {
				if (AdUtils
						.hasComponent(owner.getContext(),
								"com.kyview.DownloadService", PackageManager.GET_SERVICES)
						&& AdUtils.hasComponent(owner.getContext(),
								"com.kyview.AdviewWebView", PackageManager.GET_ACTIVITIES)) {

					if (owner.adStatus.getDownloadMode() == 1) {
						owner.startDownloadFromUrl(owner.getContext(),
								owner.adInfo, adUrl, true);
					} else {
						owner.handleClick(null, -2, -2, adUrl);
					}
				}
				// Consuming the event keeps the web view from also processing the tap.
				consumeEvent = true;
			}
		}

		return consumeEvent;
	}

}
