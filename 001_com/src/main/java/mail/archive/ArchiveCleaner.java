package mail.archive;

import com.dorritix.services.GlobalPoolInterface;

/**
 * After the server has deleted a user's archived messages, the messages cached in the local
 * database are out of date: their tables are marked dirty so the next sync loads them again.
 */
public class ArchiveCleaner {

	private static final String[] MESSAGE_TABLES = { "User_Messages", "User_MessageEmailDetails", "User_MessageInstance",
			"User_MessageEmailRecipients", "UserMessageFileAttachments" };

	private ArchiveCleaner() {
	}

	public static void refresh(GlobalPoolInterface pool, int userCode) {
		// Checked here too, so callers may call this whether or not local caching is on.
		if (pool.isLocalCachingEnabled())
			pool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, MESSAGE_TABLES);
	}
}
