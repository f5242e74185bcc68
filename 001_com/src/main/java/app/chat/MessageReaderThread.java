package app.chat;

import com.dorritix.ContextThread;

final class MessageReaderThread extends ContextThread {
	boolean running = false;

	MessageConnection owner;

	MessageReaderThread(final MessageConnection owner) {
		super(null, null, "MsgBaseSocketThread", 0L);
		this.owner = owner;
		start();
	}

	@Override
	public void run() {
		running = true;
		while (!isInterrupted())
			if (!owner.handleNextMessage())
				break;
			else
				;
		running = false;
	}

}
