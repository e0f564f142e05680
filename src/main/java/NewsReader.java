import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * NewsReader class for downloading Chinese conent from a web page
 */
final public class NewsReader extends Form implements CommandListener {
	private Displayable returnScreen;

	/**
	 * Always this form; the fetcher passes it to the page canvas so that Back returns to URL
	 * entry.
	 */
	private Form readerForm;
	
	private Form infoForm;

	/**
	 * The command fields declared below are initialised before this body runs, so they are already
	 * set here.
	 */
	public NewsReader(Displayable user) {
		super("Read News From HTTP - ");

		returnScreen = user;
		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);
		readerForm = this;
		
		addCommand(backCommand);
		addCommand(readCommand);

		urlField = new TextField("Read News From: ",
		                         "http://www.csms.example/CSMS/g2u.php?f=news1", 50,
				                 TextField.URL);
		append(urlField);
		setCommandListener(this);
		// Show the URL input form
		CSMSMidlet.display.setCurrent(this);
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == readCommand) {
			// The thread started below reads this package field, so it is assigned first.
			url = urlField.getString();
			if (url.toLowerCase().startsWith("http://")) {
    			infoForm.deleteAll();
	    		infoForm.append("Reading, please wait... \n");
	    		CSMSMidlet.display.setCurrent(infoForm);
				// The download runs off the UI thread, and the fetcher switches screens when it
				// finishes.
				new Thread(new NewsFetcher(this)).start();
			} else {
				// Or display an error
				infoForm.deleteAll();
				infoForm.append("Missing http:// ?");
				CSMSMidlet.display.setCurrent(infoForm);
			}
		} else if (cmd == backCommand) {
			CSMSMidlet.display.setCurrent(returnScreen);
		} else if (cmd == okCommand) {
			CSMSMidlet.display.setCurrent(this);
		}
	}

	/**
	 * Accepts only status 200 with a content type of "text/html", with or without parameters such
	 * as a charset. The body is decoded as UTF-8.
	 */
	private static char[] downloadText(String url) throws IOException {
		HttpConnection httpConnection = null;
		InputStreamReader inputStreamReader = null;
		try {
			// Set up httpConnection and inputStream
			httpConnection = (HttpConnection) Connector.open(url);

			// Check HTTP response
			int responseCode = httpConnection.getResponseCode();
			// Any status other than 200, redirects included, is reported as an IOException.
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP Response Code = " + responseCode);
			}

			// Check content type
			String contentType = httpConnection.getType();
			// "text/html; charset=UTF-8" passes, while "text/plain" and "text/htmlx" fail.
			if (!contentType.equals("text/html") && !contentType.startsWith("text/html;")) {
				throw new IOException("Expecting text/html, received "
						+ contentType);
			}

			inputStreamReader = new InputStreamReader(httpConnection.openInputStream(), "UTF-8");

			StringBuffer buffer = new StringBuffer();
			int ch;

			// Reads one character at a time until read returns -1.
			for (int i = 0; (ch = inputStreamReader.read()) >= 0; ++i) {
				buffer.append((char) ch);
			}

			String pageContent = buffer.toString();
			return pageContent.toCharArray();
		} finally {
			// Both are closed even when the status or type check throws.
			if (inputStreamReader != null)
				inputStreamReader.close();
			if (httpConnection != null)
				httpConnection.close();
		}
	}

	private TextField urlField;

	private Command backCommand = new Command("Back", Command.BACK, 1),
			readCommand = new Command("Read", Command.SCREEN, 2),
			okCommand = new Command("Ok", Command.OK, 3);

	private FontDemoCanvas newsCanvas;

	String url;

	/**
	 * Gives NewsFetcher access to the private download; the inst argument is not read.
	 */
	static char[] fetchText(NewsReader inst, String url) throws IOException {
		return downloadText(url);
	}

	static FontDemoCanvas setCanvas(NewsReader t, FontDemoCanvas c) {
		t.newsCanvas = c;
		return t.newsCanvas; // for other to access
	}

	static Form getReaderForm(NewsReader t) {
		return t.readerForm; // return readerForm
	}

	static FontDemoCanvas getCanvas(NewsReader t) {
		return t.newsCanvas;
	}
	
	static Form getInfoForm(NewsReader t) {
		return t.infoForm;
	}

}
