/*
 * Tests the news reader against NewsServer, which runs on a free local port for the whole class.
 * The http proxy properties point at that port, so the reader's requests to the news host reach
 * the local server. An extra /plain context answers text/plain with no body. Before each test the
 * MIDlet starts and Reading News is opened, and read() types a URL into the reader's first item
 * and presses Read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.NewsServer;

public class NewsTest {

	private static HttpServer server;

	private NewsReader reader;

	@BeforeClass
	public static void startTheNewsServer() throws IOException {
		server = NewsServer.start(0, new File("stubs/news"));
		server.createContext("/plain", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// The port is only known once the server is running, so the proxy is set afterwards.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterClass
	public static void stopTheNewsServer() {
		server.stop(0);
	}

	@Before
	public void openReadingNews() {
		Phone.start();
		Phone.select("Reading News");
		reader = Phone.waitFor(NewsReader.class);
	}

	private void read(String url) {
		((TextField) reader.get(0)).setString(url);
		Phone.command("Read");
	}

	@Test
	public void theDefaultPageIsDrawnFromGlyphs() {
		// Read without typing uses the reader's default address, which shows up in the title
		// without its scheme.
		Phone.command("Read");
		FontDemoCanvas page = Phone.waitFor(FontDemoCanvas.class);
		assertEquals("From: www.csms.example/CSMS/g2u.php?f=news1", page.getTitle());
		// Ink in two separate row bands shows that at least two lines were drawn.
		assertTrue(Phone.ink(page, 0, 18) > 100);
		assertTrue(Phone.ink(page, 36, 52) > 100);
		Phone.command("Back");
		assertEquals(reader, Phone.waitFor(NewsReader.class));
	}

	@Test
	public void anotherSchemeIsRefused() {
		// Any scheme other than http is refused before any request is made.
		read("ftp://example");
		Phone.waitForText("INFO|Missing http:// ?");
		Phone.command("Ok");
		assertEquals(reader, Phone.waitFor(NewsReader.class));
	}

	@Test
	public void httpFailuresAreShown() {
		// The server has no file with this name, so its 404 reaches the reader as an IOException.
		read("http://www.csms.example/CSMS/g2u.php?f=nosuch");
		Phone.waitForText("INFO|Error - IOException:\njava.io.IOException: HTTP Response Code = 404");
		Phone.command("Ok");
		Phone.waitFor(NewsReader.class);
		// This path answers text/plain, so the reader refuses the content type.
		read("http://www.csms.example/plain");
		Phone.waitForText("Expecting text/html, received text/plain");
	}
}
