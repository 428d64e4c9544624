/*
 * Maps VAST documents served from a temporary folder to the error codes VastParser.parse returns.
 * The cases are broken XML, a non-VAST root, a VAST with no Ad, an InLine ad without MediaFiles,
 * and a file that does not exist.
 */
package com.jalnotra.video.vast.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cynevel.sword.AppHost;
import com.jalnotra.utils.AdUtils;
import com.jalnotra.video.download.VideoDownloader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private AdServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void parseAnswersTheVastErrorCodes() throws Exception {
		write("bad.xml", "<VAST><Ad>");
		write("page.xml", "<html></html>");
		write("empty.xml", "<VAST version=\"3.0\"/>");
		write("nomedia.xml", "<VAST version=\"3.0\"><Ad><InLine><Impression>http://www.example.com/i</Impression>"
				+ "</InLine></Ad></VAST>");
		// The files are written before the server starts; each is fetched through /files/ exactly
		// as written.
		server = AppHost.startServer(folder.getRoot());
		assertEquals(VastParser.XML_PARSE_ERROR, parse("bad.xml"));
		assertEquals(VastParser.SCHEMA_ERROR, parse("page.xml"));
		assertEquals(VastParser.NO_ADS, parse("empty.xml"));
		assertEquals(VastParser.NO_MEDIA_FILE, parse("nomedia.xml"));
		// missing.xml gets a 404 from AdServer, which parse answers with UNDEFINED_ERROR and not a
		// parse error.
		assertEquals(VastParser.UNDEFINED_ERROR, parse("missing.xml"));
	}

	private void write(String name, String text) throws Exception {
		Files.writeString(folder.newFile(name).toPath(), text);
	}

	private int parse(String name) {
		// The parser goes through a VideoDownloader on the application context, just as a request
		// for a real ad would.
		String url = "http://" + AdUtils.getAdServer(context) + "/files/" + name;
		return new VastParser(new VideoDownloader(context)).parse(url);
	}
}
