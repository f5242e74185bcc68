package app.login;

import app.contacts.UserPreferences;

import com.dorritix.core.AbstractApplication;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Account maintenance (File > Account Maintenance...): the account's item counts per licence type
 * and its file-store use (loaded by CalendarPopup, GV_SelectUserAccountMaintenance_301), with a
 * check box per type whose items are cleaned up. OK asks for confirmation (request 2); the clean-up
 * runs in ApplyOptionsTask, which closes the sheet when it went through. selectedOptions then holds
 * the checked types, whose modules the caller refreshes.
 */
public class AccountUsageDialog extends SheetDialog {

	private static final String BUNDLE = "Resources/LocaleInfo";

	final AbstractApplication connection;
	final UserPreferences storageSession;
	/** Indexed by licence type, as the usage counts. */
	public final boolean[] selectedOptions = new boolean[16];

	JLabel level1Label = new JLabel(), level2Label = new JLabel(), level4Label = new JLabel(), level6Label = new JLabel(),
			level8Label = new JLabel(), level9Label = new JLabel(), level10Label = new JLabel(), level15Label = new JLabel();
	JCheckBox checkBox1, checkBox2, checkBox4, checkBox6, checkBox8, checkBox9, checkBox10, checkBox15;
	JLabel userCountLabel = new JLabel(), totalLabel = new JLabel(), remainingLabel = new JLabel();
	JLabel usedMbLabel = new JLabel(), limitMbLabel = new JLabel(), freeMbLabel = new JLabel();
	JProgressBar userBar = new JProgressBar(), storageBar = new JProgressBar();
	JCheckBox systemCheckBox;
	JComboBox themeCombo, mediaCombo;

	public AccountUsageDialog(Frame parent, boolean modal, AbstractApplication application) {
		super(parent, modal);
		this.connection = application;
		this.storageSession = (UserPreferences) application.getUserPreferenceData();
		setTitle(LocaleUtils.getString(BUNDLE, "Account_Maintenance..."));

		// Zero rows lets the grid grow as rows are added. Each addRow fills both columns of one
		// row, so every further add must come in pairs.
		JPanel items = new JPanel(new GridLayout(0, 2, 10, 2));
		items.setBorder(BorderFactory.createEmptyBorder(15, 20, 5, 20));
		checkBox1 = addRow(items, "Inbox", level1Label);
		checkBox2 = addRow(items, "Sent_Items", level2Label);
		checkBox4 = addRow(items, "Contacts", level4Label);
		checkBox6 = addRow(items, "Tasks", level6Label);
		checkBox8 = addRow(items, "Calendar", level8Label);
		checkBox9 = addRow(items, "Notes", level9Label);
		checkBox10 = addRow(items, "Posts", level10Label);
		checkBox15 = addRow(items, "Projects", level15Label);

		// Both combo boxes share this one list of options, so the same selected index means the
		// same age in either.
		String[] ages = { LocaleUtils.getString(BUNDLE, "All_items"), LocaleUtils.getString(BUNDLE, "Older_than_1_month"),
				LocaleUtils.getString(BUNDLE, "Older_than_6_months"), LocaleUtils.getString(BUNDLE, "Older_than_1_year") };
		themeCombo = new JComboBox(ages);
		mediaCombo = new JComboBox(ages);
		systemCheckBox = new JCheckBox(LocaleUtils.getString(BUNDLE, "Include_system_items"));
		items.add(new JLabel(LocaleUtils.getString(BUNDLE, "Items")));
		items.add(themeCombo);
		items.add(new JLabel(LocaleUtils.getString(BUNDLE, "Attachments")));
		items.add(mediaCombo);
		items.add(systemCheckBox);
		// The empty label fills the second column beside the check box, so the two-column grid
		// stays paired.
		items.add(new JLabel());

		userBar.setStringPainted(true);
		storageBar.setStringPainted(true);
		// Four columns give two rows: the user bar with its three labels, then the storage bar
		// with its three.
		JPanel usage = new JPanel(new GridLayout(0, 4, 10, 2));
		usage.setBorder(BorderFactory.createEmptyBorder(5, 20, 10, 20));
		usage.add(userBar);
		usage.add(userCountLabel);
		usage.add(totalLabel);
		usage.add(remainingLabel);
		usage.add(storageBar);
		usage.add(usedMbLabel);
		usage.add(limitMbLabel);
		usage.add(freeMbLabel);

		JPanel content = new JPanel(new BorderLayout());
		content.add(items, BorderLayout.CENTER);
		content.add(usage, BorderLayout.SOUTH);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
		SwingHelper.packWindow(this);
		SwingHelper.centerWindow(this, false, true);

		// The counts and storage figures come from CalendarPopup in the background. Until then the
		// labels stay empty and the wait cursor shows.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		connection.getThreadPool().invokeInBackground(new CalendarPopup(this));
	}

	/**
	 * Adds one row to the two-column grid: the check box in the first column and its count label
	 * in the second.
	 */
	private static JCheckBox addRow(JPanel panel, String key, JLabel countLabel) {
		JCheckBox box = new JCheckBox(LocaleUtils.getString(BUNDLE, key));
		panel.add(box);
		panel.add(countLabel);
		return box;
	}

	/** OK: asks before cleaning up; ApplyOptionsHandler runs the clean-up on "yes". */
	@Override
	public boolean canShowSheet() {
		OptionDialogPane.showDialogOptions(this, LocaleUtils.getString(BUNDLE, "Account_Maintenance..."),
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, 2, new ApplyOptionsHandler(this), true);
		// False here. The sheet is closed by ApplyOptionsTask only once the clean-up has gone
		// through.
		return false;
	}
}
