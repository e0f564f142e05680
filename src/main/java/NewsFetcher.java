import java.io.IOException;

/* Fetch news in a separate thread since it could block the UI */
final class NewsFetcher implements Runnable {

	private final NewsReader reader;

	NewsFetcher(NewsReader reader) {
		this.reader = reader;
	}

	public void run() {
		try {
			// Page content -- Get Chinese text from the server
			char[] pageContent = NewsReader.fetchText(reader, reader.url);
			NewsReader.setCanvas(reader, new FontDemoCanvas(
					NewsReader.getReaderForm(reader), pageContent, 
					reader.url.substring(7)));
			CSMSMidlet.display.setCurrent(NewsReader.getCanvas(reader));
		} catch (IOException ex) {
			// Any failure replaces the info form's contents with the error and shows it.
			NewsReader.getInfoForm(reader).deleteAll();
			NewsReader.getInfoForm(reader).append(
					"Error - IOException:\n" + ex.toString());
			CSMSMidlet.display.setCurrent(NewsReader.getInfoForm(reader));
		} catch (Exception ex) {
			NewsReader.getInfoForm(reader).deleteAll();
			NewsReader.getInfoForm(reader).append(
					"Error - Exception:\n" + ex.toString());
			CSMSMidlet.display.setCurrent(NewsReader.getInfoForm(reader));
		}
	}
}
