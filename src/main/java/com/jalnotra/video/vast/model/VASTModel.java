package com.jalnotra.video.vast.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One InLine ad of a VAST document: its media file and its tracking URLs by event ("impression", "start", ...).
 */
public class VASTModel {

	private final String mediaFileUrl;
	private final Map<String, List<String>> trackingUrls;
	/**
	 * Null until set; playIndex hands it to setDataSource.
	 */
	private String pickedMediaFileURL = null;

	public VASTModel(String mediaFileUrl, Map<String, List<String>> trackingUrls) {
		// The map is kept as given.
		this.mediaFileUrl = mediaFileUrl;
		this.trackingUrls = trackingUrls;
	}

	public String getMediaFileUrl() {
		return mediaFileUrl;
	}

	/** The local copy of the media file that is played. */
	public String getPickedMediaFileURL() {
		return pickedMediaFileURL;
	}

	public void setPickedMediaFileURL(String pickedMediaFileURL) {
		this.pickedMediaFileURL = pickedMediaFileURL;
	}

	public List<String> getTrackingUrls(String event) {
		List<String> urls = trackingUrls.get(event);
		// An unknown event gets a fresh empty list that isn't stored, so adding to it changes
		// nothing.
		return urls == null ? new ArrayList<String>() : urls;
	}
}
