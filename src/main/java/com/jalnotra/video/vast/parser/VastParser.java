/*
 * parse fetches the VAST text through VideoDownloader.fetchText, reads it with a DOM parser, and
 * builds one VASTModel for each InLine that has a MediaFile. The models pile up in the list
 * returned by getModels, so a second parse call adds to the first call's models. parse returns 0
 * when at least one model was built.
 */
package com.jalnotra.video.vast.parser;

import com.jalnotra.video.download.VideoDownloader;
import com.jalnotra.video.vast.model.VASTModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the InLine ads of a VAST document; parse answers 0 or the VAST error code.
 */
public class VastParser {

	public static final int XML_PARSE_ERROR = 100;
	public static final int SCHEMA_ERROR = 101;
	public static final int NO_ADS = 303;
	public static final int NO_MEDIA_FILE = 403;
	public static final int UNDEFINED_ERROR = 900;

	private final VideoDownloader downloader;
	private final List<VASTModel> models = new ArrayList<VASTModel>();

	public VastParser(VideoDownloader downloader) {
		this.downloader = downloader;
	}

	public int parse(String url) {
		String xml = downloader.fetchText(url);
		if (xml == null) {
			// Fetch failure, whether a bad status or an I/O error, gives 900.
			return UNDEFINED_ERROR;
		}
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return XML_PARSE_ERROR;
		}
		// Well-formed XML whose root is not VAST gives 101.
		if (!"VAST".equals(document.getDocumentElement().getTagName())) {
			return SCHEMA_ERROR;
		}
		// Searches the whole document at any depth, in document order.
		NodeList inLines = document.getElementsByTagName("InLine");
		for (int i = 0; i < inLines.getLength(); i++) {
			Element inLine = (Element) inLines.item(i);
			NodeList mediaFiles = inLine.getElementsByTagName("MediaFile");
			// An InLine with no MediaFile adds no model but still counts in inLines below.
			if (mediaFiles.getLength() == 0) {
				continue;
			}
			Map<String, List<String>> tracking = new HashMap<String, List<String>>();
			addUrls(tracking, "impression", inLine.getElementsByTagName("Impression"));
			NodeList events = inLine.getElementsByTagName("Tracking");
			for (int j = 0; j < events.getLength(); j++) {
				// The Tracking element's event attribute becomes the key, and the text of its
				// child nodes gives the URLs.
				addUrls(tracking, ((Element) events.item(j)).getAttribute("event"), events.item(j).getChildNodes());
			}
			// Only the first MediaFile is used, with its text trimmed.
			models.add(new VASTModel(mediaFiles.item(0).getTextContent().trim(), tracking));
		}
		if (models.isEmpty()) {
			// Example: two InLines that both lack a MediaFile give 403, and a document with no
			// InLine gives 303.
			return inLines.getLength() == 0 ? NO_ADS : NO_MEDIA_FILE;
		}
		return 0;
	}

	private static void addUrls(Map<String, List<String>> tracking, String event, NodeList nodes) {
		// The key is created even when no URL follows, so a listed event maps to an empty list.
		if (!tracking.containsKey(event)) {
			tracking.put(event, new ArrayList<String>());
		}
		for (int i = 0; i < nodes.getLength(); i++) {
			String url = nodes.item(i).getTextContent().trim();
			// Nodes that are empty or only whitespace are skipped.
			if (url.length() > 0) {
				tracking.get(event).add(url);
			}
		}
	}

	public List<VASTModel> getModels() {
		return models;
	}
}
