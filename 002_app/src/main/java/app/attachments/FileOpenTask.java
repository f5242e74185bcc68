package app.attachments;

import app.prefs.UserSettings;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Task that opens, prints or mails an attachment file.
 */
class FileOpenTask implements SwingTask {

	final int action;
	final AbstractApplication application;
	final File file;
	final FileAttachment attachment;
	final UserSettings config;
	String errorMessage;
	final JComponent parent;

	/**
	 * Create task instance.
	 * @param action action type: 1 = open, 2 = print, 3 = send by mail, 4 = open containing folder,
	 * 5 = open with the second open mode
	 * @param application app pointer
	 * @param file local file
	 * @param attachment remote file
	 * @param config user preferences
	 * @param parent parent component to display errors
	 */
	FileOpenTask(int action, AbstractApplication application, File file,
		FileAttachment attachment, UserSettings config, JComponent parent) {

		this.action = action;
		this.application = application;
		this.file = file;
		this.attachment = attachment;
		this.config = config;
		this.parent = parent;
	}

	/**
	 * Unknown action codes do nothing.
	 */
	@Override
	public void run() {
		// Any failure is replaced by one localized message; the detail goes only to the log.
		try {
			if (action == 2) {
				application.getDesktopExtensions().printNativeFile(file);
			} else if (action == 1) {
				application.getDesktopExtensions().openNativeFile(file, false);
			} else if (action == 5) {
				application.getDesktopExtensions().openNativeFile(file, true);
			} else if (action == 3) {
				ArrayList attachments = new ArrayList();
				// The mail carries a new attachment built from the owner name, local path and mail
				// options, with no recipients and empty texts.
				attachments.add(new FileAttachment(attachment.getOwner(), attachment.getPath(), config.mailOptions));
				application.getBrowserInterface().sendMail(new ArrayList(), "", "", attachments, true, false);
			} else if (action == 4) {
				// Opens the folder containing the file.
				application.getDesktopExtensions().openNativeFile(file.getParentFile(), false);
			}
		} catch (Throwable e) {
			errorMessage = LocaleUtils.getString("Resources/LocaleInfo", "Failed_to_open_file");
			UVCLogger.log("Failed to open file: " + e.toString());
		}
	}

	@Override
	public void runSwingUpdate() {
		// Runs on the Swing thread. The cursor is always reset, and the dialog appears only if run
		// failed.
		parent.setCursor(null);
		if (errorMessage != null) {
			DialogUtils.showMessage(parent, errorMessage,
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
				0, false);
		}
	}
}
