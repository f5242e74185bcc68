/*
 * Performs a file action chosen by a numeric code in run, then reports any failure in a dialog on
 * the component. run dispatches on action: 1 opens the file, 5 opens it with the open flag set, 2
 * prints it, 3 mails the attachment's local copy and 4 opens the containing folder; any other code
 * does nothing. A throwable from any of these sets errorMessage, which runSwingUpdate shows after
 * clearing the wait cursor.
 */
package app.attachments2;

import app.contacts.UserPreferences;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

final class OpenFileTask implements SwingUpdateTask {
	final int action;
	final AbstractApplication application;
	final File file;
	final UserPreferences mailContext;
	final Attachment attachment;
	final JComponent component;
	/**
	 * Null unless run failed; read by runSwingUpdate.
	 */
	String errorMessage;

	OpenFileTask(int action, AbstractApplication application, File file, Attachment attachment, UserPreferences mailContext, JComponent component) {
		this.action = action;
		this.application = application;
		this.file = file;
		this.attachment = attachment;
		this.mailContext = mailContext;
		this.component = component;
	}

	@Override
	public void run() {
		try {
			if (action == 2)
				application.getDesktopExtensions().printNativeFile(file);
			else if (action == 1)
				application.getDesktopExtensions().openNativeFile(file, false);
			else if (action == 5)
				application.getDesktopExtensions().openNativeFile(file, true);
			else if (action == 3) {
				ArrayList files = new ArrayList();
				// Mails the local path under the attachment's file name, marked with the file-store
				// server user code as the other attachment copies are.
				files.add(new Attachment(attachment.getFileName(), attachment.getLocalPath(), mailContext.serverUserIDCode));
				application.getBrowserHandler().sendMail(null, new ArrayList(), "", "", files, true, false);
			}
			else if (action == 4)
				application.getDesktopExtensions().openNativeFile(file.getParentFile(), false);
		}
		catch (Throwable t) {
			// The user sees only a localized generic message; the exception text goes to the log.
			errorMessage = LocaleUtils.getString("Resources/LocaleInfo", "Failed_to_open_file");
			UVCLogger.logInfo("Failed to open file: "+t.toString());
		}
	}

	@Override
	public void runSwingUpdate() {
		component.setCursor(null);
		if (errorMessage != null)
			OptionDialogPane.showDialogSimple(
				component,
				errorMessage, 
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
				JOptionPane.ERROR_MESSAGE, false);
	}
}
