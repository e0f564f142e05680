import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 *  Send Msg Form (*)
 */
final public class SendMsgForm extends Form implements CommandListener {

	private Display display;
	private String smsPort; // SMS port # for sending SMS message
	private TextBox addressBox;
	private Displayable returnScreen;
	private Alert errorAlert; // form an error / processing alert
	private Alert progressAlert; // form a delivery progress alert
	private SmsSender smsSender;
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command okCommand = new Command("OK", Command.OK, 1);

	/**
	 * Shows the destination prompt at once, so CSMSMidlet.display must already be set, which
	 * startApp does.
	 */
	public SendMsgForm(Displayable user) {
		super("Seding Msg - ");

		returnScreen = user;
		smsPort = CSMSMidlet.smsPort;
		display = CSMSMidlet.display;
		// We first get input from user for the destination address
		addressBox = new TextBox("Destination Address?", null, 256, TextField.PHONENUMBER);
		addressBox.addCommand(backCommand);
		addressBox.addCommand(okCommand);
		addressBox.setCommandListener(this);

		// Setup an alert for error messages
		errorAlert = new Alert("CSMS", null, null, AlertType.ERROR);
		errorAlert.setTimeout(2000);

		// Also create an alert for indicating SMS delivery progress
		progressAlert = new Alert("CSMS", null, null, AlertType.INFO);
		progressAlert.setTimeout(3000);
		// With a listener set, the alert's timeout delivers DISMISS_COMMAND to commandAction,
		// which goes back to returnScreen instead of advancing on its own.
		progressAlert.setCommandListener(this);

		smsSender = new SmsSender(smsPort, display, addressBox, progressAlert);
		// Get destination phone number
		display.setCurrent(addressBox);
	}

	// Handling user phone number input and OK button
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == backCommand || cmd == Alert.DISMISS_COMMAND) {
			display.setCurrent(returnScreen);
		} else if (cmd == okCommand) {
			String destAddress;
			
			// Retrieve phone number from the textbox
			destAddress = addressBox.getString();
			if (!isValidPhoneNumber(destAddress)) {
				errorAlert.setString("Invalid phone number");
				//Switch from addressBox to errorAlert (due to invalid input) after event on addressBox
				display.setCurrent(errorAlert, addressBox);
				return;
			}
			
			// Prepare the alert indicating the delivery progress
			String msgString = new StringBuffer().append("Sending message to ").append(destAddress).append("...").toString();
			progressAlert.setString(msgString);
			
			// Ask for the message text; sending happens in a separate thread
			smsSender.setDestination(new StringBuffer().append("sms://").append(destAddress).toString());
		}
	}

	// Check if a given phone number is a valid one
	public static boolean isValidPhoneNumber(String phoneNumber) {
		int start = 0;
		char[] address;

		// First check for invalid characters in the phone number
		address = phoneNumber.toCharArray();
		if (address.length == 0) {
			return false;
		}
		if (address[0] == '+') {
			start = 1;
		}

		for (int i = start; i < address.length; i++) {
			if (!Character.isDigit(address[i])) {
				return false;
			}
		}

		return true;
	}
}
