/*
 * Sends and receives text messages through the sms Connection. A message to this phone's own
 * number goes to the connection that Receive Msg holds on port 50000 and opens a canvas that can
 * be answered. A message to any other number leaves the phone and the menu comes back. type()
 * waits for a screen with the given title, fills its text box and presses the command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class SmsTest {

	@Before
	public void start() {
		Phone.start();
	}

	private static void type(String title, String text, String command) {
		((TextBox) Phone.waitForText(title)).setString(text);
		Phone.command(command);
	}

	@Test
	public void aMessageToThisPhoneIsShownWhereReceiveMsgListensAndCanBeAnswered() {
		Phone.select("Receive Msg");
		// Opening Receive Msg first makes it listen on the port, and Back leaves it listening, so
		// the later message is delivered.
		Phone.waitForText("CSMS Receive|Waiting for CSMS on port 50000...");
		Phone.command("Back");

		Phone.select("Sending Msg");
		// A number with a letter is refused with an alert, and the address box comes back.
		type("Destination Address?", "12a", "OK");
		assertEquals("Invalid phone number", Phone.waitFor(Alert.class).getString());
		// This is the phone's own default number, so the message comes back to this phone.
		type("Destination Address?", "+5550000", "OK");
		type("Enter Message", "Hi 中文", "Send");

		FontDemoCanvas message = Phone.waitFor(FontDemoCanvas.class);
		assertEquals("From: +5550000", message.getTitle());
		// Mixed Latin and Chinese text must still leave ink in the top rows.
		assertTrue(Phone.ink(message, 0, 18) > 40);
		assertNotNull(Phone.find(message, "Reply"));

		Phone.command("Reply");
		type("Enter Message", "OK", "Send");
		// The reply goes to the same number, so a new canvas replaces the first one; the wait ends
		// only when the current screen differs from it.
		assertTrue(Phone.until(() -> Phone.current() != message && Phone.current() instanceof FontDemoCanvas));
		assertEquals("From: +5550000", Phone.current().getTitle());
		assertTrue(Phone.current() != message);

		// Back from the reply box leads to a form that has its own way back.
		Phone.command("Reply");
		Phone.waitForText("Enter Message");
		Phone.command("Back");
		Phone.waitForText("CSMS Receive");
		Phone.command("Back");
		Phone.waitForText("CSMS Receive|Waiting for CSMS on port 50000...");

		// The port is still held, so a second Receive Msg says why it cannot listen.
		Phone.command("Back");
		Phone.select("Receive Msg");
		Phone.waitForText("CSMS Receive|Cannot listen on port 50000: SMS port 50000 is already in use");
	}

	@Test
	public void aMessageToAnotherNumberLeavesThePhoneAndTheMenuComesBack() {
		Phone.select("Sending Msg");
		type("Destination Address?", "+5551234", "OK");
		type("Enter Message", "Hi", "Send");
		// A number other than this phone's own is only reported with an alert, and the menu
		// follows.
		assertEquals("Sending message to +5551234...", Phone.waitFor(Alert.class).getString());
		Phone.waitFor(List.class);
	}
}
