package com.jalnotra.obj;

/**
 * How a received ad is shown and how its click is handled (download mode 1: the click downloads the link).
 */
public class AdStatus {

	/**
	 * Every mode starts at 0.
	 */
	private int displayMode = 0;
	private int clickMode = 0;
	private int downloadMode = 0;

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setClickMode(int clickMode) {
		this.clickMode = clickMode;
	}

	/**
	 * Download mode 1 makes a click download the link.
	 */
	public int getDownloadMode() {
		return downloadMode;
	}
}
