package com.jalnotra.video.download;

import android.content.Context;
import android.net.Uri;

import com.jalnotra.utils.AdUtils;
import com.jalnotra.utils.Constants;
import com.jalnotra.utils.VideoDownloadListener;
import com.jalnotra.web.AdWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches VAST documents, and caches video files under Constants.VIDEO_CACHE_DIR; each cached file is recorded
 * in the prefs file local_dw_video as "time_size" under its name, with their sizes added up in total_size.
 */
public class VideoDownloader {

	/**
	 * These are codes for onDownloadFailed, not HTTP statuses.
	 */
	public static final int FILE_NOT_FOUND = 401;
	public static final int NO_CACHE_SPACE = 400;

	private final Context context;

	public VideoDownloader(Context context) {
		this.context = context;
	}

	/** The text at the URL, or null when it can't be had. */
	public String fetchText(String url) {
		try {
			InputStream in = (InputStream) AdUtils.loadResource(context, url, 0);
			return in == null ? null : AdUtils.read(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** Caches the file at the URL, or reuses its cached copy; the listener is told which, or of the failure. */
	public void download(int index, String url, VideoDownloadListener listener) {
		// The cache name is the URL's last path segment, so URLs that end alike share one cached
		// file.
		String fileName = new File(Uri.parse(url).getLastPathSegment()).getName();
		String path = Constants.VIDEO_CACHE_DIR + fileName;
		try {
			HttpURLConnection connection = AdUtils.open(url);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onDownloadFailed(FILE_NOT_FOUND);
				return;
			}
			// -1 when the server sends no length; that value goes to the listener and into the
			// record as it is.
			long size = connection.getContentLengthLong();
			// The file name serves as both key and name. A cache directory that can't be made
			// counts as -1.
			int cached = listener.createCacheDir() ? listener.checkCachedFile(fileName, fileName, size) : -1;
			if (cached == 1) {
				// Already cached: the body is never read.
				connection.disconnect();
				listener.onDownloaded(index, path);
				return;
			}
			if (cached == -1 || !listener.ensureCacheSpace(size)) {
				connection.disconnect();
				listener.onDownloadFailed(NO_CACHE_SPACE);
				return;
			}
			AdUtils.copy(connection.getInputStream(), new FileOutputStream(path));
			// Recorded as "<millis>_<size>": a size of 1048576 gives "<millis>_1048576".
			AdWebView.PrefsHelper.getPreferences(context, "local_dw_video").edit()
					.putString(fileName, System.currentTimeMillis() + "_" + size).commit();
			// updateLong subtracts, so passing -size adds: a total of 500 and a size of 200 give
			// 700.
			AdWebView.PrefsHelper.updateLong(context, "local_dw_video", "total_size", -size);
			listener.onDownloaded(index, path);
		} catch (IOException e) {
			// An I/O failure while copying also reports FILE_NOT_FOUND.
			listener.onDownloadFailed(FILE_NOT_FOUND);
		}
	}
}
