package com.jalnotra.utils;

/**
 * Decides, for the video downloader, what of the cache can be used and what must go.
 */
public interface VideoDownloadListener {

	/** 1: the file is cached whole; 0: it must be downloaded; -1: it can't be. */
	int checkCachedFile(String key, String fileName, long fileSize);

	/**
	 * index is the media file's position in the ad's list.
	 */
	void onDownloaded(int index, String localPath);

	/** Makes room for a file of that size; false when there is none. */
	boolean ensureCacheSpace(long size);

	boolean createCacheDir();

	/**
	 * errorCode is VideoDownloader.FILE_NOT_FOUND or NO_CACHE_SPACE.
	 */
	void onDownloadFailed(int errorCode);
}
