package app.chat;

import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.services.MessengerInterface;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import app.message.MessengerMessage;

class ChatMessageDispatcher implements SwingUpdateTask {
	MessengerInterface[] messengers;

	final MessengerMessage message;

	final String text;

	final byte[] data;

	final MessageConnection owner;

	ChatMessageDispatcher(final MessageConnection owner,
			final MessengerMessage message, final String text, final byte[] data) {
		this.owner = owner;
		this.message = message;
		this.text = text;
		this.data = data;
		messengers = owner.getMessengers();
	}

	@Override
	public void run() {
		while (!owner.listLoaded)
			if (!SystemUtils.sleep(200L))
				return;
		messengers = owner.getMessengers();
	}

	@Override
	public void runSwingUpdate() {
		try {
			for (final MessengerInterface mi : messengers)
				if ((message.cmd >= 10) && (message.cmd <= 21))
					mi.newChatlineMessage(message, text);
				else if ((message.flags & 4) > 0)
					mi.newChatlineMessage(message, text);
				else if ((message.cmd >= 50) && (message.cmd <= 85))
					mi.newIMPresenceMessage(message, text);
				else
					mi.newMessage(message, text, data);
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
	}
}
