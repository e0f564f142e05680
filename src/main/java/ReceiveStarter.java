/* Open a MessageConnection in a separate thread */
final class ReceiveStarter implements Runnable {

	private final ReceiveMsgForm receiver;

	ReceiveStarter(ReceiveMsgForm receiver) {
		this.receiver = receiver;
	}

	/**
	 * Calls openConnection here so the UI thread that built the form is not blocked.
	 */
	public void run() {
		ReceiveMsgForm.openConnection(receiver);
	}
}
