/*
 * Drives the MIDlet through Phone the way a user does: the menu, activation on a later start, the
 * demo canvas, the about form and exit. Before each test the MIDlet starts on a new in-memory
 * record store and the menu list is kept. The tests that end the MIDlet poll with ended() until
 * the current MIDlet is no longer a CSMSMidlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class CSMSMidletTest {

	private List menu;

	@Before
	public void startWithANewStore() {
		Phone.start();
		menu = Phone.waitFor(List.class);
	}

	private static boolean ended() {
		return Phone.until(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CSMSMidlet));
	}

	@Test
	public void firstStartOpensTheMenuAndLaterStartsAskForActivation() {
		assertEquals(5, menu.size());
		assertEquals("Reading News", menu.getString(0));
		assertEquals("About", menu.getString(4));

		// Restarting keeps the record store that the first start wrote, which is why this start
		// shows the activation form instead of the menu.
		Phone.restart();
		Form form = Phone.waitFor(Form.class);
		assertEquals("Activation", form.getTitle());
		TextField code = (TextField) form.get(0);

		// Five digits fail the length check; the eight letters below pass the length but are still
		// refused.
		code.setString("12345");
		Phone.command("Activate");
		assertEquals("Activation Code should be 8 digits", Phone.waitFor(Alert.class).getString());
		// After each alert the same form comes back, so the code field can be reused.
		assertEquals(form, Phone.waitFor(Form.class));

		code.setString("abcdefgh");
		Phone.command("Activate");
		assertEquals("Invalid activation code", Phone.waitFor(Alert.class).getString());
		assertEquals(form, Phone.waitFor(Form.class));
	}

	@Test
	public void demoDrawsBothLinesAndGoesBack() {
		Phone.select("Demo");
		FontDemoCanvas canvas = Phone.waitFor(FontDemoCanvas.class);
		// Rows 0 to 16 and 18 to 34 each need dark pixels, so both text lines must be drawn.
		assertTrue(Phone.ink(canvas, 0, 16) > 100);
		assertTrue(Phone.ink(canvas, 18, 34) > 20);
		// The demo canvas has no Reply command, unlike a canvas that shows a received message.
		assertNull(Phone.find(canvas, "Reply"));
		Phone.command("Back");
		assertEquals(menu, Phone.waitFor(List.class));
	}

	@Test
	public void aboutShowsItsFormAndItsLinkEndsTheMIDlet() {
		Phone.select("About");
		Form about = Phone.waitFor(Form.class);
		assertTrue(Phone.text(about).startsWith(
				"CSMS About| CSMS v1.3 |Author: John Doe|Date: July 1, 2007\n|http://www.csms.example\n"));
		Phone.command("Back");
		assertEquals(menu, Phone.waitFor(List.class));

		Phone.select("About");
		// The link is an item's default command, not a soft key, so it is fired through
		// itemCommand.
		Phone.itemCommand(Phone.waitFor(Form.class), "Link");
		assertTrue(ended());
	}

	@Test
	public void exitEndsTheMIDlet() {
		Phone.command("Exit");
		assertTrue(ended());
	}
}
