/*
 * Fetches account usage in the background and then shows it in the owner dialog's labels and two
 * progress bars. run loads counts, stores the usage in the storage session unless stale, and keeps
 * limit and sizes in fields. runSwingUpdate only reads those fields, so it must run after run.
 */
package app.login;

import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;

class CalendarPopup implements SwingUpdateTask {
	int typeLimit;
	int userCount;
	UserAccountUsage usage;
	int usedKb;
	int limitKb;
	final AccountUsageDialog owner;

	CalendarPopup(AccountUsageDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		usage = new UserAccountUsage(owner.connection.getGlobalPool().getUserIDCode());
		userCount = usage.loadCounts(owner.connection.getGlobalPool());
		if (!usage.isStale()) {
			owner.storageSession.setFileStoreAccount(usage);
		}
		typeLimit = usage.getTypeLimit(0);
		// Byte totals are divided by 1024 and cast to int, giving whole KB.
		usedKb = (int) (owner.storageSession.getFileStoreSpaceUsed() / 1024);
		limitKb = (int) (owner.storageSession.getFileStoreLimitOnServer() / 1024);
	}

	@Override
	public void runSwingUpdate() {
		owner.level1Label.setText(Integer.toString(usage.getCount(1)));
		owner.level2Label.setText(Integer.toString(usage.getCount(2)));
		owner.level4Label.setText(Integer.toString(usage.getCount(4)));
		owner.level6Label.setText(Integer.toString(usage.getCount(6)));
		owner.level8Label.setText(Integer.toString(usage.getCount(8)));
		owner.level9Label.setText(Integer.toString(usage.getCount(9)));
		owner.level10Label.setText(Integer.toString(usage.getCount(10)));
		owner.level15Label.setText(Integer.toString(usage.getCount(15)));
		owner.userCountLabel.setText(Integer.toString(userCount));
		owner.totalLabel.setText(Integer.toString(typeLimit));
		// Shown as plain subtraction, so a count above the limit displays a negative number.
		owner.remainingLabel.setText(Integer.toString(typeLimit - userCount));
		owner.userBar.setMaximum(typeLimit);
		owner.userBar.setValue(userCount);
		owner.userBar.setToolTipText(owner.userBar.getString() + ' '
				+ LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "used_total"));

		// sizes are in KB; shown as MB with one decimal
		int i = (int) (usedKb / 102.4);
		// Dividing KB by 102.4 and truncating gives tenths of a MB: 5000 KB gives 48, shown as
		// "4.8".
		owner.usedMbLabel.setText(Float.toString(i / 10f));
		// The limit is shown in whole MB, truncated: 10000 KB gives 9.
		i = limitKb / 1024;
		owner.limitMbLabel.setText(Integer.toString(i));
		i = (int) ((limitKb - usedKb) / 102.4);
		owner.freeMbLabel.setText(Float.toString(i / 10f));
		owner.storageBar.setMaximum(limitKb);
		owner.storageBar.setValue(usedKb);
		owner.storageBar.setToolTipText(owner.storageBar.getString() + ' '
				+ LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "used_total"));
		owner.setCursor(null);
	}
}
