/*
 * Collects request parameters under the keys the server expects. The LinkedHashMap keeps insertion
 * order, and buildRequestData writes the body in that order. getParams hands out the live map, so
 * a caller's changes alter the request itself.
 */
package com.jalnotra.obj;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one ad request, in the order they are sent.
 */
public class AdRequest {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public Map<String, Object> getParams() {
		return params;
	}

	public void setAppId(String appId) {
		params.put("appid", appId);
	}

	public void setCircle(Integer circle) {
		params.put("circle", circle);
	}

	public void setKeywords(Integer keywords) {
		params.put("keywords", keywords);
	}

	public void setAdSize(String adSize) {
		params.put("size", adSize);
	}

	public void setRegion(Integer region) {
		params.put("region", region);
	}

	/**
	 * The int is boxed, so adid is never null. Integer setters can store null, and such entries
	 * are dropped from the form body.
	 */
	public void setAdId(int adId) {
		params.put("adid", Integer.valueOf(adId));
	}

	public void setSignature(String signature) {
		params.put("sign", signature);
	}

	public void setImei(String imei) {
		params.put("imei", imei);
	}

	public void setScreenSize(String screenSize) {
		params.put("screen", screenSize);
	}

	public void setTestMode(Integer testMode) {
		params.put("test", testMode);
	}

	public Integer getTestMode() {
		// Null when test was never set or was set to null.
		return (Integer) params.get("test");
	}

	public void setWidth(int width) {
		params.put("width", Integer.valueOf(width));
	}

	public void setHeight(int height) {
		params.put("height", Integer.valueOf(height));
	}
}
