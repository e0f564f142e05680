/* Stand-in for the Wireless Messaging API (JSR 120): only the members that the MIDlet calls. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String data);
}
