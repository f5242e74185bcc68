package login;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface;

import java.util.Date;

import mail.archive.ArchiveCleaner;

/**
 * The account-maintenance purge (File > Account Maintenance, and the archived-message clean-up
 * UserPreferences runs when the file store is full): the server deletes the signed-in user's items
 * of the chosen kinds (GV_DeleteUserAccountMaintenance_301), the kinds being the licence types whose
 * counts GV_SelectUserAccountMaintenance_301 gives (UserAccountUsage). The local copies of the
 * purged kinds are marked for the next sync, which brings the deletions down.
 */
public final class MessageCleanup {

	/** Months an item must be older than to be purged, by the index of the dialog's age list (all, 1 month, 6 months, 1 year). */
	private static final int[] AGE_MONTHS = { 0, 1, 6, 12 };

	private MessageCleanup() {
	}

	/**
	 * Deletes the user's items of each kind whose option is set: received messages (1), sent
	 * messages (2), contacts (4), tasks (6), appointments (8), notes (9), projects (15) and posts
	 * (10), older than the age chosen by itemsAgeIndex. The system items and the attachments' age
	 * choice are not sent: the server keeps the system's own items, and attachments go with the
	 * items they belong to.
	 * @return whether the server carried out the purge.
	 */
	public static boolean deleteArchivedMessages(AbstractApplication application, UserPreferenceDataInterface preferences, boolean includeSystem,
			int itemsAgeIndex, int attachmentsAgeIndex, boolean option1, boolean option2, boolean option4, boolean option6, boolean option8,
			boolean option9, boolean option15, boolean option10, boolean option10b, boolean option10c) {
		// Indexed by item type, so the 16 slots cover types 0 to 15 and slot n becomes bit n of
		// kinds.
		boolean[] options = new boolean[16];
		options[1] = option1;
		options[2] = option2;
		options[4] = option4;
		options[6] = option6;
		options[8] = option8;
		options[9] = option9;
		// The three post options share type 10; any one of them sets it.
		options[10] = option10 || option10b || option10c;
		options[15] = option15;
		// Example: received messages and contacts give 1 << 1 | 1 << 4 = 18.
		int kinds = 0;
		for (int type = 0; type < options.length; type++)
			if (options[type])
				kinds |= 1 << type;
		// With no kind chosen, the server is not called and the purge counts as done.
		if (kinds == 0)
			return true;

		GlobalPoolInterface pool = application.getGlobalPool();
		RemoteProcedureInterface purge = pool.getRemoteProcedure("GV_DeleteUserAccountMaintenance_301", 4, null);
		purge.setParamValue(0, (short) 0);
		purge.setParamValue(1, pool.getUserIDCode());
		purge.setParamValue(2, kinds);
		// The index is clamped to 0..3: a negative one means all ages (0 months), and one above 3
		// means 12 months.
		purge.setParamValue(3, AGE_MONTHS[Math.max(0, Math.min(itemsAgeIndex, AGE_MONTHS.length - 1))]);
		boolean done = purge.executeSql(2) == 0;
		purge.close();
		// Local tables are marked only after the server reports success (result 0), and only when
		// a local cache is kept.
		if (done && pool.isLocalCachingEnabled()) {
			if (option1 || option2)
				ArchiveCleaner.refresh(pool, pool.getUserIDCode());
			if (option4)
				pool.getLocalDatabaseManager().getTableManager().setTablesDirty(pool.getUserIDCode(), new String[] { "Contact", "Address" });
			if (option6)
				pool.getLocalDatabaseManager().getTableManager().setTablesDirty(pool.getUserIDCode(), new String[] { "Task" });
			if (option8)
				pool.getLocalDatabaseManager().getTableManager().setTablesDirty(pool.getUserIDCode(), new String[] { "Appointment" });
			if (option9)
				pool.getLocalDatabaseManager().getTableManager().setTablesDirty(pool.getUserIDCode(), new String[] { "Notes" });
		}
		return done;
	}

	/**
	 * The weekly clean-up of UserPreferences.syncFileAttachments, whose count goes to the server as
	 * the machine's archive statistics. No procedure purges old items on a schedule (the user's items
	 * are purged through deleteArchivedMessages), so none is purged here.
	 * @return 0: the number of items purged.
	 */
	public static int purgeOldItems(AbstractApplication application, UserPreferenceDataInterface preferences, Date since) {
		return 0;
	}
}
