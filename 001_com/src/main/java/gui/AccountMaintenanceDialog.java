package gui;

import app.login.UserAccountUsage;

import com.dorritix.core.AbstractApplication;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Account maintenance (File > Account Maintenance...): lists the account's item counts per
 * licence type (GV_SelectUserAccountMaintenance_301 through UserAccountUsage) with a check box
 * each. On OK, selectedAccounts holds the checked licence types, whose modules the caller
 * refreshes.
 */
public class AccountMaintenanceDialog extends SheetDialog
{
	/** Licence types offered, as WebDev.showAccountMaintenance reads them. */
	private static final int[] TYPES = { UserAccountUsage.LEVEL_1, UserAccountUsage.LEVEL_3, UserAccountUsage.LEVEL_4,
			UserAccountUsage.LEVEL_6, UserAccountUsage.LEVEL_8, UserAccountUsage.LEVEL_9, UserAccountUsage.LEVEL_10,
			UserAccountUsage.LEVEL_15 };
	private static final String[] NAMES = { "Inbox", "Sent_Items", "Contacts", "Tasks", "Calendar", "Notes", "Posts",
			"Projects" };

	/** Indexed by licence type; true for the types checked when OK was pressed. */
	public final boolean[] selectedAccounts = new boolean[50];
	private final JCheckBox[] boxes = new JCheckBox[TYPES.length];

	public AccountMaintenanceDialog(Frame parent, boolean modal, AbstractApplication application)
	{
		super(parent, modal);
		setTitle(LocaleUtils.getString("Resources/LocaleInfo", "Account_Maintenance..."));

		UserAccountUsage usage = new UserAccountUsage(application.getGlobalPool().getUserIDCode());
		usage.loadCounts(application.getGlobalPool());

		JPanel listPanel = new JPanel(new GridLayout(TYPES.length, 1));
		listPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
		for (int i = 0; i < TYPES.length; i++)
		{
			boxes[i] = new JCheckBox(LocaleUtils.getString("Resources/LocaleInfo", NAMES[i]) + ": "
					+ usage.getCount(TYPES[i]) + " / " + usage.getTypeLimit(TYPES[i]));
			listPanel.add(boxes[i]);
		}
		getContentPane().add(listPanel, BorderLayout.CENTER);
		getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
		SwingHelper.packWindow(this);
		SwingHelper.centerWindow(this, false, true);
	}

	@Override
	public boolean canShowSheet()
	{
		for (int i = 0; i < TYPES.length; i++)
			selectedAccounts[TYPES[i]] = boxes[i].isSelected();
		setCancelable(true);
		close();
		return true;
	}
}
