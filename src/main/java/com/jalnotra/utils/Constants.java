package com.jalnotra.utils;

public final class Constants {

	/** Where video ads are cached: under the app's temporary directory. */
	public static final String VIDEO_CACHE_DIR = System.getProperty("java.io.tmpdir") + "/adview_video/";

	private Constants() {
	}
}
