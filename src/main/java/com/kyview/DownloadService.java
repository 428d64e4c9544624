package com.kyview;

import android.app.IntentService;
import android.content.Intent;

import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.LogUtils;

/**
 * Downloads the file of a tapped download ad (the intent's data) into the app's cache.
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the service's worker thread, one intent at a time; the log shows the cache path,
		// or null.
		LogUtils.logInfo("downloaded " + AdUtils.loadResource(this, intent.getDataString(), 1));
	}
}
