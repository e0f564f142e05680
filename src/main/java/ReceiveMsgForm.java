import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 *  Receive Msg Form (*)
 *  
 *  ReceiveMsgForm is responsible for receiving new SMS messages
 * 
 *  (Need to implement MessageListener since we are using listener-style
 *   input)
 */
final public class ReceiveMsgForm extends Form implements CommandListener,
		MessageListener {

	private Display display;
	private String smsPort; // SMS port in use
	private MessageConnection connection = null;
	private Message lastMessage = null;
	private Displayable returnScreen;
	private Form receiveForm;
	private Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * The constructor returns at once; opening the connection can block, so ReceiveStarter does it
	 * off the UI thread.
	 */
	public ReceiveMsgForm(Displayable user) {
		super("Receive Msg - ");

		returnScreen = user;
		smsPort = CSMSMidlet.smsPort;
		display = CSMSMidlet.display;

		// Create an received form for receiving messages
		receiveForm = new Form("CSMS Receive");
		receiveForm.addCommand(backCommand);
		receiveForm.setCommandListener(this);

		// Open a MessageConnection in a separate thread
		new Thread(new ReceiveStarter(this)).start();
	}

	/**
	 * The platform calls this when a message arrives; the blocking receive runs in MessageHandler
	 * so this callback returns immediately.
	 */
	public final void notifyIncomingMessage(MessageConnection conn) {
		new Thread(new MessageHandler(this, conn)).start();
	}

	// Handles the "back" button
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == backCommand) {
			display.setCurrent(returnScreen);
		}
	}

	// Opens a MessageConnection in listener mode on the given port
	static void openConnection(ReceiveMsgForm t) {
		String connectionString = "sms://:" + t.smsPort;
		if (t.connection == null) {
			try {
				t.connection = (MessageConnection) Connector
						.open(connectionString);
				t.connection.setMessageListener(t);
			} catch (IOException e) {
				t.receiveForm.append("Cannot listen on port " + t.smsPort + ": " + e.getMessage());
				t.display.setCurrent(t.receiveForm);
				return;
			}
		}

		t.receiveForm.append("Waiting for CSMS on port " + t.smsPort + "...");
		t.display.setCurrent(t.receiveForm);
	}

	/**
	 * These static accessors let MessageHandler reach the private fields from its worker thread.
	 */
	static Message setLastMessage(ReceiveMsgForm t, Message message) {
		t.lastMessage = message;
		return message;
	}

	static Message getLastMessage(ReceiveMsgForm t) {
		return t.lastMessage;
	}

	static Form getReceiveForm(ReceiveMsgForm t) {
		return t.receiveForm;
	}
}
