/*
 * Opens an ad's click-through when the banner view is clicked, but only when it has a non-null
 * click URL and AdUtils.hasComponent finds both the named service and the named activity. Download
 * mode 1 starts a download; any other mode goes through handleClick.
 */
package com.jalnotra.banner;

import android.content.pm.PackageManager;
import android.view.View;

import com.jalnotra.utils.AdUtils;

final class AdClickListener implements View.OnClickListener {

	private BannerAdView owner;
	
	AdClickListener(BannerAdView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		if (owner.adInfo.getClickUrl() != null) {
			if (AdUtils.hasComponent(owner.getContext(),
					"com.kyview.DownloadService", PackageManager.GET_SERVICES)
					&& AdUtils.hasComponent(owner.getContext(),
							"com.kyview.AdviewWebView", PackageManager.GET_ACTIVITIES)) {

				if (owner.adStatus.getDownloadMode() == 1) {
					owner.startDownload(owner.getContext(), null,
							true);
				} else {
					// A null click URL here makes handleClick fall back to the URL stored in
					// adInfo.
					owner.handleClick(null, -2, -2, null);
				}
			}
		}
	}
}
