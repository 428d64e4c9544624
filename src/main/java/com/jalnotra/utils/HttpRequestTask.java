package com.jalnotra.utils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Sends one report; when the server can't be had and retry is set, sends it again to the backup URL.
 */
public final class HttpRequestTask implements Runnable {

	private final String url;
	private final String backupUrl;
	private final boolean retry;

	public HttpRequestTask(String url, String backupUrl, boolean retry) {
		this.url = url;
		this.backupUrl = backupUrl;
		this.retry = retry;
	}

	@Override
	public void run() {
		if (!send(url) && retry && backupUrl != null) {
			int query = url.indexOf('?');
			send(backupUrl + (query < 0 ? "" : url.substring(query)));
		}
	}

	private static boolean send(String url) {
		try {
			HttpURLConnection connection = AdUtils.open(url);
			int code = connection.getResponseCode();
			connection.disconnect();
			// Only 200 counts as sent; the body is never read.
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			LogUtils.logInfo("report to " + url + " failed: " + e);
			return false;
		}
	}
}
