import java.io.IOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/* Handle the incoming message in a separate thread */
final class MessageHandler implements Runnable {

	private final MessageConnection connection;

	private final ReceiveMsgForm receiver;

	MessageHandler(ReceiveMsgForm receiver, MessageConnection connection) {
		this.receiver = receiver;
		this.connection = connection;
	}

	public void run() {
		try {
			// Wait for an incoming message
			ReceiveMsgForm.setLastMessage(receiver, connection.receive());
			if (ReceiveMsgForm.getLastMessage(receiver) == null) {
				return;
			}

			// Get the SMS payload
			if (ReceiveMsgForm.getLastMessage(receiver) instanceof TextMessage) {
				String payload = ((TextMessage) ReceiveMsgForm
						.getLastMessage(receiver)).getPayloadText();
				char[] receivedText = payload.toCharArray();
				FontDemoCanvas message = 
					new FontDemoCanvas(ReceiveMsgForm.getReceiveForm(receiver), 
					  receivedText, ReceiveMsgForm.getLastMessage(receiver).
							    getAddress().substring(6));
				CSMSMidlet.display.setCurrent(message);
			} else {
				StringBuffer hexPayload = new StringBuffer();
				byte[] binPayload = ((BinaryMessage) ReceiveMsgForm
						.getLastMessage(receiver)).getPayloadData();

				// Message payload (binary)
				for (int i = 0; i < binPayload.length; i++) {
					// Masking maps negative bytes into 0–255, so -1 becomes 255 and prints "ff".
					// Values under 16 get a leading zero, so each byte shows as two digits and a
					// space.
					int value = binPayload[i] & 0xff;
					if (value < 16) {
						hexPayload.append("0");
					}
					hexPayload.append(Integer.toHexString(value));
					hexPayload.append(' ');
				}
				ReceiveMsgForm.getReceiveForm(receiver).append(
						hexPayload.toString());
			}
		} catch (IOException e) {
		}
	}
}
