package messenger.mail;

import com.dorritix.email.MessageItem;
import com.dorritix.module.PluggableModuleInterface;

import java.util.List;

import messenger.MainController;

/**
 * The inbox (mail) module as the messenger sees it: WebDev takes it from the loaded modules
 * (TYPE_INBOX) and links it with the main controller, which hands mail work on to it.
 */
public interface InboxModule extends PluggableModuleInterface
{
	/**
	 * The controller that the module reports to. MailModule only stores it.
	 */
	public void setMainController(MainController mainController);

	/** Shows a message read from a file (an .eml opened from the desktop). */
	public void openMessage(MessageItem message);

	/** Opens a new message to the given recipients (MessageRecipientData) with its body and attachments. */
	public void compose(String key, List recipients, String body, String path, List attachments, boolean encrypt);

	/** The data of the current mail view (ApplicationHandler.getData, view type 110). */
	public Object getViewData();

	/** The selected items of the mail view (view type 111). */
	public Object getSelectionData(boolean includeContent);
}
