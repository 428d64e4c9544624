/*
 * Stores one ad's values under the element names of the server's answer, filled by setValue. The
 * getters read fixed keys, and the numeric ones go through intValue.
 */
package com.jalnotra.obj;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad as the server's answer gives it: the values of the answer's elements, by element name.
 */
public class AdInfo {

	private final Map<String, String> values = new HashMap<String, String>();

	public void setValue(String name, String value) {
		values.put(name, value);
	}

	private int intValue(String name) {
		String value = values.get(name);
		// An absent key gives 0, and the value is trimmed first, so " 3 " gives 3. Non-numeric
		// text throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	public Integer getAdType() {
		return Integer.valueOf(intValue("adtype"));
	}

	public String getAdTitle() {
		return values.get("title");
	}

	public String getSubTitle() {
		return values.get("subtitle");
	}

	public String getAdText() {
		return values.get("adtext");
	}

	public String getClickUrl() {
		return values.get("adlink");
	}

	/**
	 * Same value as getClickUrl: both read adlink.
	 */
	public String getLink() {
		return getClickUrl();
	}

	public String getResourceUrl() {
		return values.get("adpic");
	}

	public String getHtml() {
		return values.get("html");
	}

	public int getContentWidth() {
		return intValue("width");
	}

	public int getContentHeight() {
		return intValue("height");
	}

	public int getButtonType() {
		return intValue("buttontype");
	}

	public String getReportUrl() {
		return values.get("reporturl");
	}
}
