import java.io.IOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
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
			// Each thread keeps its own message, so one arriving meanwhile does not replace it.
			Message incoming = ReceiveMsgForm.setLastMessage(receiver, connection.receive());
			if (incoming == null) {
				return;
			}

			// Get the SMS payload
			if (incoming instanceof TextMessage) {
				String payload = ((TextMessage) incoming).getPayloadText();
				char[] receivedText = payload.toCharArray();
				FontDemoCanvas message = 
					new FontDemoCanvas(ReceiveMsgForm.getReceiveForm(receiver), 
					  receivedText, incoming.getAddress().substring(6));
				CSMSMidlet.display.setCurrent(message);
			} else {
				StringBuffer hexPayload = new StringBuffer();
				byte[] binPayload = ((BinaryMessage) incoming).getPayloadData();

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
			ReceiveMsgForm.getReceiveForm(receiver).append("Error - IOException:\n" + e.toString());
		}
	}
}
