/* Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * that the MIDlet calls. The emulator's sms connection (org.microemu.cldc.sms) implements it. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;

	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
