package messenger.mail;

import app.db.RecordSetPool;

import com.dorritix.ApplicationHandler;
import com.dorritix.core.ApplicationInterface.ModuleType;
import com.dorritix.data.ModuleItemData;
import com.dorritix.email.MessageItem;
import com.dorritix.ui.SheetDialog;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

import messenger.MainController;

/**
 * File > Export > E-mail Messages: the messages selected in the mail view (the inbox's view type
 * 111) are written as message files (.eml) into the folder the user picks.
 */
public class ExportDialog extends SheetDialog
{
	final MainController.PanelList panels;
	final RecordSetPool connection;
	final ApplicationHandler mainFrame;
	private final JFileChooser chooser = new JFileChooser();

	public ExportDialog(Frame owner, boolean modal, MainController.PanelList panels, RecordSetPool connection, ApplicationHandler mainFrame)
	{
		super(owner, modal);
		this.panels = panels;
		this.connection = connection;
		this.mainFrame = mainFrame;
		setTitle(LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Export_Email_Messages"));
		// Only folders can be picked, because each message becomes its own file inside the chosen
		// folder.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.addActionListener(e ->
		{
			// Cancel and approve both end here. close() runs either way, and only approve exports.
			if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
				exportTo(chooser.getSelectedFile());
			close();
		});
		getContentPane().add(chooser, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
	}

	void exportTo(File folder)
	{
		// The selection is read when the user confirms, not when the dialog opened. Anything other
		// than a MessageItem[] writes nothing.
		Object selection = mainFrame.getData(ModuleType.INBOX, new ModuleItemData(111, 0, 0, 0, 0));
		if (!(selection instanceof MessageItem[]))
			return;

		MessageItem[] messages = (MessageItem[]) selection;
		for (int i = 0; i < messages.length; i++)
		{
			try
			{
				// Files are named by position: Message1.eml, Message2.eml and so on. A message
				// that fails is logged and the rest are still written.
				mainFrame.getWebDevSession().exportToFile(new File(folder, "Message" + (i + 1) + ".eml"), messages[i]);
			}
			catch (Throwable exp)
			{
				UVCLogger.logException(exp, "ExportDialog: " + exp, true);
			}
		}
	}
}
