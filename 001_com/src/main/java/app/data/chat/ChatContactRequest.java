package app.data.chat;

import app.db.AbstractCachedResultSet;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.sql.PreparedStatement;

/**
 * The signed-in user's chat contacts with the access each contact has to the user's modules
 * (mode MODE_ALL_PERMISSIONS), one row a contact: Code, ContactUserCode, DisplayName, the personal,
 * home and business detail access, the calendar, address book, task, note, taboo, project and inbox
 * module access, Status, UserCode, DisplayNameFlag and the contact's first and last name. Read from
 * the local copy of User_ChatContactPermissions (names from UserContact), else from the server.
 */
public class ChatContactRequest extends AbstractCachedResultSet {

	public static final int MODE_ALL_PERMISSIONS = 6;

	private static final String[] tableNames = {
		"User_ChatContactPermissions",
		"UserContact"
	};

	private static final String procedureName = "GV_SelectUserChatContactAllPermissions";

	/**
	 * The LEFT JOIN keeps contacts that have no matching UserContact row; their Name and Surname
	 * are then null. Rows with Status 128 or above are left out.
	 */
	private static final String allPermissionsQuery =
		"SELECT User_ChatContactPermissions.Code, User_ChatContactPermissions.ContactUserCode, User_ChatContactPermissions.DisplayName, "
		+ "User_ChatContactPermissions.ContactPersonalDetailAccess, User_ChatContactPermissions.ContactHomeDetailAccess, "
		+ "User_ChatContactPermissions.ContactBusinessDetailAccess, User_ChatContactPermissions.ContactCalendarModuleAccess, "
		+ "User_ChatContactPermissions.ContactABModuleAccess, User_ChatContactPermissions.ContactTaskModuleAccess, "
		+ "User_ChatContactPermissions.ContactNoteModuleAccess, User_ChatContactPermissions.ContactTabooModuleAccess, "
		+ "User_ChatContactPermissions.ContactProjectModuleAccess, User_ChatContactPermissions.ContactInboxModuleAccess, "
		+ "User_ChatContactPermissions.Status, User_ChatContactPermissions.UserCode, User_ChatContactPermissions.DisplayNameFlag, "
		+ "UserContact.Name, UserContact.Surname "
		+ "FROM User_ChatContactPermissions "
		+ "LEFT JOIN UserContact ON User_ChatContactPermissions.ContactUserCode = UserContact.TableRefCode AND UserContact.TableRef = 1 "
		+ "WHERE User_ChatContactPermissions.UserCode = ? AND User_ChatContactPermissions.Status < 128";

	private final int mode;

	/**
	 * The three values after the mode select within the other modes of the request; the
	 * all-permissions mode takes none (0).
	 */
	public ChatContactRequest(int mode, int value1, int value2, int value3, AbstractApplication application) {
		super(application.getGlobalPool().getUserIDCode(), application, false, tableNames, tableNames);
		this.mode = mode;
	}

	/**
	 * Runs the request; null when it failed or the mode is not one this request answers.
	 */
	public ResultSetInterface execute() {
		return getResult();
	}

	@Override
	public ResultSetInterface getServerResult() {
		// Only MODE_ALL_PERMISSIONS is answered. Every other mode gets null from both sources.
		if (mode != MODE_ALL_PERMISSIONS) {
			return null;
		}
		try {
			PreparedStatement stmt = prepareStatement(allPermissionsQuery);
			stmt.setInt(1, userId);
			executeQuery(stmt);
			// This object is the cursor over the rows just queried.
			return this;
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			// keepConnectionOpen is set before close() on the failure path.
			keepConnectionOpen = true;
			close();
		}
		return null;
	}

	@Override
	public ResultSetInterface getOfflineResult() {
		if (mode != MODE_ALL_PERMISSIONS) {
			return null;
		}
		// The procedure takes one parameter, at index 0: the same user code that the query binds.
		RemoteProcedureInterface procedure = globalPool.getRemoteProcedure(procedureName, 1, null);
		procedure.setParamValue(0, userId);
		// Any nonzero result is a failure. The procedure is closed before null is returned,
		// because the caller only receives it on success.
		if (procedure.executeQuery(false) != 0) {
			UVCLogger.logException(null, "getRemoteResultSet failed for: " + procedure.toString(), false);
			procedure.close();
			return null;
		}
		return procedure;
	}

	@Override
	public String toString() {
		return procedureName;
	}
}
