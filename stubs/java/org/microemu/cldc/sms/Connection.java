/*
 * Stand-in for the phone's SMS network inside the emulator, which no registry serves: the emulator
 * opens "sms://" URLs through this class. "sms://:PORT" listens on PORT; "sms://NUMBER:PORT" sends.
 * A text message to this phone's own number (system property sms.number, default +5550000) is
 * delivered to the connection listening on its port; one to any other number goes out of this
 * phone, which here means standard output. Text messages only.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	private static final String PROTOCOL = "sms://";

	/** The connections listening, by port. */
	private static final Hashtable servers = new Hashtable();

	private String port;

	private boolean server;

	private final Vector queue = new Vector();

	private MessageListener listener;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		int colon = name.lastIndexOf(':');
		if (!name.startsWith(PROTOCOL) || colon < PROTOCOL.length()) {
			throw new IllegalArgumentException("Invalid SMS address " + name);
		}
		port = name.substring(colon + 1);
		server = colon == PROTOCOL.length();
		if (server) {
			synchronized (servers) {
				if (servers.containsKey(port)) {
					throw new IOException("SMS port " + port + " is already in use");
				}
				servers.put(port, this);
			}
		}
		return this;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages: " + type);
		}
		return new Text();
	}

	public void send(Message message) throws IOException {
		String address = message.getAddress();
		int colon = address.lastIndexOf(':');
		String number = address.substring(PROTOCOL.length(), colon);
		String payload = ((TextMessage) message).getPayloadText();
		if (number.equals(ownNumber())) {
			Connection receiver = (Connection) servers.get(address.substring(colon + 1));
			if (receiver != null) {
				Text text = new Text();
				text.setAddress(PROTOCOL + ownNumber());
				text.setPayloadText(payload);
				receiver.deliver(text);
			}
		} else {
			System.out.println("SMS to " + address + ": " + payload);
		}
	}

	private void deliver(Message message) {
		synchronized (queue) {
			queue.addElement(message);
			queue.notifyAll();
		}
		if (listener != null) {
			listener.notifyIncomingMessage(this);
		}
	}

	/** Blocks until a message has arrived on this connection's port. */
	public Message receive() throws IOException {
		synchronized (queue) {
			try {
				while (queue.isEmpty()) {
					queue.wait();
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			Message message = (Message) queue.elementAt(0);
			queue.removeElementAt(0);
			return message;
		}
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	public void close() {
		if (server) {
			servers.remove(port);
		}
	}

	private static String ownNumber() {
		return System.getProperty("sms.number", "+5550000");
	}

	private static final class Text implements TextMessage {
		private String address;

		private String payload;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String payload) {
			this.payload = payload;
		}
	}
}
