/*
 * Checks that a binary message reaching the receive form is appended to it as hex bytes.
 * BinaryConnection is both the connection and the message, so receive() hands back itself, and the
 * test calls the form's listener method directly rather than going through the SMS connection.
 */
import javax.microedition.lcdui.List;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.junit.Test;

public class BinaryMessageTest {

	/** A connection whose next message is binary, which the SMS stand-in never carries. */
	private static final class BinaryConnection implements MessageConnection, BinaryMessage {
		public Message receive() {
			return this;
		}

		public byte[] getPayloadData() {
			// The bytes cover a leading zero, a negative byte and one above 15: 0 shows as 00, -1
			// as ff, 16 as 10, each followed by a space.
			return new byte[] { 0, -1, 16 };
		}

		public String getAddress() {
			return "sms://+5551234";
		}

		public void setAddress(String address) {
		}

		public Message newMessage(String type) {
			return null;
		}

		public void send(Message msg) {
		}

		public void setMessageListener(MessageListener listener) {
		}

		public void close() {
		}
	}

	@Test
	public void aBinaryMessageIsAppendedToTheReceiveFormAsHex() {
		Phone.start();
		ReceiveMsgForm receiver = new ReceiveMsgForm(Phone.waitFor(List.class));
		// The form must be waiting before the message arrives, so the hex is expected after that
		// text.
		Phone.waitForText("CSMS Receive|Waiting for CSMS on port 50000...");
		receiver.notifyIncomingMessage(new BinaryConnection());
		Phone.waitForText("CSMS Receive|Waiting for CSMS on port 50000...|00 ff 10 ");
	}
}
