// Stand-in for the ad network's server (not rebuilt here): a small HTTP server on loopback that reads an ad
// inventory folder (one .properties file an ad, beside the image and video files it names), answers the SDK's ad
// requests with an ad that fits the requested size, serves VAST documents and the folder's files, and records the
// impression, click and tracking reports it gets.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer {

	private final File inventory;
	private final HttpServer server;
	private final Map<String, AtomicInteger> reports = new ConcurrentHashMap<String, AtomicInteger>();

	public AdServer(File inventory, String address) throws IOException {
		this.inventory = inventory;
		String[] hostPort = address.split(":");
		server = HttpServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many reports of the kind (impression, click, start, complete) or ad requests ("request", "test request") came. */
	public int count(String kind) {
		AtomicInteger count = reports.get(kind);
		return count == null ? 0 : count.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		byte[] body = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			reports.computeIfAbsent(path.endsWith("_test.php") ? "test request" : "request", k -> new AtomicInteger())
					.incrementAndGet();
			body = answer(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), host);
		} else if (path.startsWith("/files/") && new File(inventory, path.substring(7)).isFile()) {
			body = Files.readAllBytes(new File(inventory, path.substring(7)).toPath());
		} else if (path.equals("/vast")) {
			body = vast(host);
		} else if (query.containsKey("ad")) {
			String kind = "1".equals(query.get("click")) ? "click"
					: "1".equals(query.get("display")) ? "impression" : query.get("event");
			reports.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
			System.out.println("AdServer report " + kind + " ad=" + query.get("ad") + " appid=" + query.get("appid"));
			body = "OK".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The answer to an ad request: the adid-th ad of the requested size, or none. */
	private byte[] answer(Map<String, String> request, String host) throws IOException {
		List<Properties> fits = new ArrayList<Properties>();
		for (Properties ad : ads()) {
			if (ad.getProperty("size", "").equals(request.get("size"))) {
				fits.add(ad);
			}
		}
		int adId = Integer.parseInt(request.getOrDefault("adid", "0"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		if (adId < fits.size()) {
			Properties ad = fits.get(adId);
			String[] size = ad.getProperty("size").split("x");
			Map<String, String> values = new HashMap<String, String>();
			values.put("adtype", ad.getProperty("adtype", "2"));
			values.put("title", ad.getProperty("title"));
			values.put("subtitle", ad.getProperty("subtitle"));
			values.put("adtext", ad.getProperty("text"));
			values.put("adpic", ad.getProperty("image") == null ? null : host + "/files/" + ad.getProperty("image"));
			values.put("adlink", ad.getProperty("click"));
			values.put("html", ad.getProperty("html"));
			values.put("buttontype", ad.getProperty("buttontype"));
			values.put("width", size[0]);
			values.put("height", size[1]);
			values.put("reporturl", host + "/report?ad=" + ad.getProperty("name"));
			xml.append("<ad>");
			for (Map.Entry<String, String> value : values.entrySet()) {
				if (value.getValue() != null) {
					xml.append('<').append(value.getKey()).append('>').append(value.getValue().replace("&", "&amp;"))
							.append("</").append(value.getKey()).append('>');
				}
			}
			xml.append("</ad>");
		}
		System.out.println("AdServer ad request appid=" + request.get("appid") + " size=" + request.get("size")
				+ " adid=" + adId + ": " + (adId < fits.size() ? fits.get(adId).getProperty("name") : "no ad"));
		return xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A VAST 3.0 document with the first video ad, or an empty one. */
	private byte[] vast(String host) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\">");
		for (Properties ad : ads()) {
			if (ad.getProperty("video") != null) {
				String report = host + "/report?ad=" + ad.getProperty("name") + "&amp;";
				xml.append("<Ad id=\"").append(ad.getProperty("name")).append("\"><InLine><AdSystem>AdServer</AdSystem>")
						.append("<AdTitle>").append(ad.getProperty("title")).append("</AdTitle>")
						.append("<Impression>").append(report).append("display=1</Impression><Creatives><Creative><Linear>")
						.append("<TrackingEvents><Tracking event=\"start\">").append(report).append("event=start</Tracking>")
						.append("<Tracking event=\"complete\">").append(report).append("event=complete</Tracking></TrackingEvents>")
						.append("<VideoClicks><ClickThrough>").append(ad.getProperty("click", "").replace("&", "&amp;"))
						.append("</ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">")
						.append(host).append("/files/").append(ad.getProperty("video"))
						.append("</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
				break;
			}
		}
		System.out.println("AdServer VAST request: " + (xml.indexOf("<Ad ") > 0 ? "one ad" : "no ad"));
		return xml.append("</VAST>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The inventory's ads, by file name. */
	private List<Properties> ads() throws IOException {
		File[] files = inventory.listFiles((dir, name) -> name.endsWith(".properties"));
		List<Properties> ads = new ArrayList<Properties>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				Properties ad = new Properties();
				try (InputStream in = new FileInputStream(file)) {
					ad.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
				ad.setProperty("name", file.getName().replace(".properties", ""));
				ads.add(ad);
			}
		}
		return ads;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}
}
