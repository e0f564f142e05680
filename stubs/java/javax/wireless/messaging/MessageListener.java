/* Stand-in for the Wireless Messaging API (JSR 120): only the members that the MIDlet calls. */
package javax.wireless.messaging;

public interface MessageListener {
	void notifyIncomingMessage(MessageConnection conn);
}
