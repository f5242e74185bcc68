package messenger.mail;

import app.attachments2.Attachment;

import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.email.EmailAccount;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * A new e-mail message of the Inbox module: sender account, recipients, subject, body and
 * attached files; Send hands it to the message store, which sends it through the account's
 * outgoing server.
 */
public class ComposeDialog extends SheetDialog {
	final MailModule module;
	final boolean html;
	final JComboBox from;
	final JTextField to = new JTextField(40);
	final JTextField subject = new JTextField(40);
	final JTextPane body = new JTextPane();
	final DefaultListModel attachments = new DefaultListModel();
	final JButton send = new JButton(LocaleUtils.getString(MailModule.BUNDLE, "Send"));

	public ComposeDialog(MailModule module, Frame owner, List recipients, String subjectText, String bodyText, List files, boolean html) {
		super(owner, false);
		this.module = module;
		this.html = html;
		setTitle(LocaleUtils.getString(MailModule.BUNDLE, "New_Message"));
		from = new JComboBox(module.getSendAccounts());

		StringBuilder list = new StringBuilder();
		if (recipients != null)
			for (Object recipient : recipients) {
				// Recipients for which isUVCRecipient is true are left out of the To field
				// entirely.
				if (recipient instanceof MessageRecipientData && ((MessageRecipientData) recipient).isUVCRecipient())
					continue;
				MessageRecipientData data = recipient instanceof MessageRecipientData ? (MessageRecipientData) recipient : null;
				// Named recipients appear as toString(true) and unnamed ones as their bare
				// address. EmailInfoData entries give their e-mail, and anything else gives
				// String.valueOf, so a null entry becomes "null".
				String address = data != null ? (data.isNameSet() ? data.toString(true) : data.getEmailAddress())
						: recipient instanceof EmailInfoData ? ((EmailInfoData) recipient).getEmail() : String.valueOf(recipient);
				// The ", " separator is one that getRecipients splits on again when sending.
				if (list.length() > 0)
					list.append(", ");
				list.append(address);
			}
		to.setText(list.toString());
		subject.setText(subjectText);
		// The content type must be set before setText so the body is parsed as HTML and not shown
		// as markup.
		if (html)
			body.setContentType("text/html");
		body.setText(bodyText);
		if (files != null)
			for (Object file : files)
				attachments.addElement(file);

		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel(LocaleUtils.getString(MailModule.BUNDLE, "From:")));
		fields.add(from);
		fields.add(new JLabel(LocaleUtils.getString(MailModule.BUNDLE, "To:")));
		fields.add(to);
		fields.add(new JLabel(LocaleUtils.getString(MailModule.BUNDLE, "Subject:")));
		fields.add(subject);
		JList attachmentList = new JList(attachments);
		attachmentList.setVisibleRowCount(2);
		attachmentList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
				// Every element must be an Attachment, both the files passed in and those added by
				// attachFiles. Without a file name, the last part of the local path is shown.
				Attachment file = (Attachment) value;
				String name = file.getFileName() != null ? file.getFileName() : new File(file.getLocalPath()).getName();
				return super.getListCellRendererComponent(list, name, index, selected, focus);
			}
		});
		JPanel buttons = new JPanel();
		JButton attach = new JButton(LocaleUtils.getString(MailModule.BUNDLE, "Attach..."));
		attach.addActionListener(e -> attachFiles());
		JButton cancel = new JButton(LocaleUtils.getString(MailModule.BUNDLE, "Cancel"));
		cancel.addActionListener(e -> close());
		send.addActionListener(e -> send());
		buttons.add(attach);
		buttons.add(send);
		buttons.add(cancel);
		JPanel south = new JPanel(new BorderLayout());
		south.add(new JScrollPane(attachmentList), BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(body), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(600, 450);
		setLocationRelativeTo(owner);
	}

	private void attachFiles() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		for (File file : chooser.getSelectedFiles()) {
			Attachment attachment = new Attachment(file.getName(), file.getPath(), 0);
			attachment.setFileName(file.getName());
			attachments.addElement(attachment);
		}
	}

	/** The addresses of the To field, separated by commas or semicolons. */
	MessageRecipientData[] getRecipients() {
		ArrayList list = new ArrayList();
		for (String address : to.getText().split("[,;]"))
			if (address.trim().length() > 0)
				list.add(new MessageRecipientData(MessageRecipientData.RECIPIENTTYPEEMAILTO, 0, 0, address.trim()));
		return (MessageRecipientData[]) list.toArray(new MessageRecipientData[list.size()]);
	}

	/** Sends the message in the background; the window closes once it is sent. */
	void send() {
		// This is null when no account can send mail, since the combo box is then empty.
		final EmailAccount account = (EmailAccount) from.getSelectedItem();
		final MessageRecipientData[] recipients = getRecipients();
		if (account == null || recipients.length == 0) {
			JOptionPane.showMessageDialog(this, LocaleUtils.getString(MailModule.BUNDLE, account == null ? "No_email_account" : "No_recipients"),
					getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Everything the background task needs is copied here on the event thread, so run() never
		// touches Swing components.
		final Attachment[] files = new Attachment[attachments.size()];
		attachments.copyInto(files);
		final String subjectText = subject.getText();
		final String bodyText = body.getText();
		// Send stays disabled while the message is being saved, so a second click cannot start a
		// second send. runSwingUpdate enables it again.
		send.setEnabled(false);
		module.application.getThreadPool().invokeInBackground(new SwingUpdateTask() {
			String error;

			public void run() {
				try {
					module.application.getWebDevSession().saveMessage(null, recipients, subjectText, bodyText, html, files, 0, null, (byte) 0,
							false, false, null, null, account);
				} catch (Throwable t) {
					// Some throwables carry no message, so toString is used to keep the error text
					// from being null.
					error = t.getMessage() != null ? t.getMessage() : t.toString();
				}
			}

			public void runSwingUpdate() {
				// The dialog closes only when run recorded no error. Otherwise the error is shown
				// and the typed message is kept for another try.
				send.setEnabled(true);
				if (error == null)
					close();
				else
					JOptionPane.showMessageDialog(ComposeDialog.this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
