package messenger.mail;

import com.dorritix.ApplicationHandler;
import com.dorritix.ui.SheetDialog;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import messenger.MainController;

/**
 * File > Import > E-mail Messages: the user picks message files (.eml) and each is read into the
 * mail module the way a message file opened from the desktop is (ApplicationHandler.openNativeFile).
 */
public class ImportDialog extends SheetDialog
{
	final ApplicationHandler mainFrame;
	final MainController.PanelList panels;
	private final JFileChooser chooser = new JFileChooser();

	public ImportDialog(Frame owner, boolean modal, ApplicationHandler mainFrame, MainController.PanelList panels)
	{
		super(owner, modal);
		this.mainFrame = mainFrame;
		this.panels = panels;
		setTitle(LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Import_Email_Messages"));
		chooser.setMultiSelectionEnabled(true);
		// The .eml filter is the selected one, but the chooser's All Files filter stays available,
		// so other files can still be picked.
		chooser.setFileFilter(new FileNameExtensionFilter(LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Email_Messages"), "eml"));
		chooser.addActionListener(e ->
		{
			// close() runs after both approve and cancel, and only approve imports.
			if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
				importFiles(chooser.getSelectedFiles());
			close();
		});
		getContentPane().add(chooser, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
	}

	void importFiles(File[] files)
	{
		for (File file : files)
		{
			try
			{
				// Each file is opened on its own, so one that fails is logged and the remaining
				// files are still imported.
				mainFrame.openNativeFile(file, false);
			}
			catch (Throwable exp)
			{
				UVCLogger.logException(exp, "ImportDialog: " + exp, true);
			}
		}
	}
}
