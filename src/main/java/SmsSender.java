import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Send SMS to a given destination address.
 * <p>
 */
final public class SmsSender implements Runnable, CommandListener {

	private Command sendCommand = new Command("Send", Command.OK , 1),
			backCommand = new Command("Back", Command.BACK, 2);

	private Display display;

	private String smsPort;

	private String address;

	private TextBox messageBox;

	private Displayable returnScreen;

	/**
	 * Shown while the sending thread runs, such as a progress alert.
	 */
	private Displayable nextScreen;

	public SmsSender(String port, Display display, Displayable returnScreen,
			Displayable nextScreen) {
		this.smsPort = port;
		this.display = display;
		this.address = null;
		this.returnScreen = returnScreen;
		this.nextScreen = nextScreen;
		// Setup the message box for user to enter reply message
		messageBox = new TextBox("Enter Message", null, 256, TextField.ANY);
		messageBox.addCommand(backCommand);
		messageBox.addCommand(sendCommand);
		messageBox.setCommandListener(this);
	}

	public final void setDestination(String url) {
		address = url;
		display.setCurrent(messageBox);
	}

	public final void commandAction(Command command, Displayable disp) {
		if (command == backCommand) {
			display.setCurrent(returnScreen);
		} else if (command == sendCommand) {
			// Send the SMS message in a new thread
			display.setCurrent(nextScreen);
			// The new thread reads the message box text, so edits made before it does are
			// included.
			new Thread(this).start();
		}
	}

	public void run() {
		TextMessage msg;

		String connectionString = address + ":" + smsPort;
		System.out.println(connectionString);

		MessageConnection connection = null;
		try { // Send the message
			connection = (MessageConnection) Connector.open(connectionString);
			msg = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress(connectionString);
			msg.setPayloadText(messageBox.getString());
			connection.send(msg);
		} catch (Throwable t) {
			t.printStackTrace();
			// The two-argument setCurrent shows the alert and then returnScreen once the alert is
			// dismissed.
			display.setCurrent(new Alert("CSMS", "Sending failed: " + t.toString(), null, AlertType.ERROR), returnScreen);
		} finally {
			// Null when Connector.open failed, so there is nothing to close.
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
