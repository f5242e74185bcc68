/*
 * Row handler for User_MessageEmailRecipients that scopes writes to the current userCode and
 * clears a message's stored recipients when the first changed recipient row for that message
 * arrives. getLastModifiedDate looks up the message's FromUserCode in User_Messages and deletes
 * the old recipients unless it is -1. Its lookup and delete statements are created lazily on the
 * caller's connection and released in closeResources.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;

class UserMessageEmailRecipientsSync extends SyncDatabaseObject {
	private final HashSet processedCodes = new HashSet();
	private Statement cleanupStatement = null;
	private PreparedStatement lookupStatement = null;
	final UserMessageEmailRecipientsTable parent;

	UserMessageEmailRecipientsSync(UserMessageEmailRecipientsTable esync, String[] columnNames) {
		super(columnNames);
		parent = esync;
	}

	/**
	 * Close errors are ignored and both fields are reset to null, so a later call to
	 * getLastModifiedDate prepares fresh statements.
	 */
	@Override
	protected void closeResources() {
		super.closeResources();
		try {
			if (cleanupStatement != null) {
				cleanupStatement.close();
			}
			if (lookupStatement != null) {
				lookupStatement.close();
			}
		} catch (Throwable closeError) {
			;
		}

		cleanupStatement = null;
		lookupStatement = null;
	}

	/**
	 * Asks for records in batches of 500 when the inherited call returns a procedure; a null
	 * procedure is passed through.
	 */
	@Override
	protected RemoteProcedureInterface createSyncProcedure(GlobalPoolInterface globalPool, int userCode, Date[] syncDate) {
		RemoteProcedureInterface rpi = super.createSyncProcedure(globalPool, userCode, syncDate);
		if (rpi != null) {
			rpi.setRecordReqCount(500);
		}
		return rpi;
	}

	/**
	 * Keeps CreatedDate (field 1) out of the dirty set after everything else is marked.
	 */
	@Override
	public void markDirty() {
		super.markDirty();
		setFieldDirty(1, false);
	}

	/**
	 * UserCode is index 10 here; a merge includes it, and other writes become an update limited to
	 * the current user code.
	 */
	@Override
	protected String buildAddOrUpdateQuery(boolean mergeOnly) {
		if (mergeOnly) {
			setFieldDirty(UserMessageEmailRecipientsTable.columnNames.length - 1, true);
			return super.buildAddOrUpdateQuery(mergeOnly);
		} else {
			setFieldDirty(UserMessageEmailRecipientsTable.columnNames.length - 1, false);
			return buildUpdateQuery(tableInfo.getTableName(), 0, null, "UserCode = " + userCode);
		}
	}

	/**
	 * Clears the UserCode flag before the superclass fills the row, then sets userCode on the last
	 * parameter of any statement other than updateStatement.
	 */
	@Override
	protected PreparedStatement prepareRowStatement(PreparedStatement ps, long key) throws UnsupportedEncodingException, SQLException {
		setFieldDirty(UserMessageEmailRecipientsTable.columnNames.length - 1, false);
		super.prepareRowStatement(ps, key);
		if (ps != updateStatement) {
			ps.setInt(ps.getParameterMetaData().getParameterCount(), userCode);
		}

		return ps;
	}

	@Override
	protected java.util.Date getLastModifiedDate(Connection conn, long lastUpdateId) throws UnsupportedEncodingException, SQLException {
		Date lastModifiedDate = super.getLastModifiedDate(conn, lastUpdateId);
		// The message code is read from the procedure's current record at the column given by
		// getProcedureType().
		int userMessageCode = syncProcedure.getLong(getProcedureType());
		// Each message is checked once; when its FromUserCode is not -1 the stored recipients are deleted
		if (!processedCodes.contains(userMessageCode)) {
			processedCodes.add(userMessageCode);
			// Example: the first row for message 42 has no local date, or a date different from
			// record column 2. FromUserCode 7 is not -1, so all recipients of 42 are deleted and
			// null is returned. Later rows for 42 skip this block and return the inherited date.
			if (lastModifiedDate == null || !lastModifiedDate.equals(readRecordModifiedDate(syncProcedure))) {
				// Holds FromUserCode and shadows the userCode field; it stays 0 if no
				// User_Messages row matches, which also leads to the delete.
				int userCode = 0;
				if (lookupStatement == null) {
					lookupStatement = conn.prepareStatement("SELECT FromUserCode FROM User_Messages WHERE Code = ?");
				}

				lookupStatement.clearParameters();
				lookupStatement.setInt(1, userMessageCode);
                                ResultSet rs = lookupStatement.executeQuery();
				Throwable primaryError = null;
                                try {
                                    if (rs.next()) {
                                        userCode = rs.getInt(1);
                                    }
                                } catch (Throwable error) {
                                    primaryError = error;
                                    throw error;
                                } finally {
                                    // Closes the result set on both paths; a close failure after
                                    // an earlier error is added as suppressed rather than
                                    // replacing that error.
                                    if (rs != null) {
                                        if (primaryError != null) {
                                            try {
                                                rs.close();
                                            } catch (Throwable closeError) {
                                                primaryError.addSuppressed(closeError);
                                            }
                                        } else {
                                            rs.close();
                                        }
                                    }
                                }
				if (userCode != -1) {
					if (cleanupStatement == null) {
						cleanupStatement = conn.createStatement();
					}
					cleanupStatement.execute("DELETE FROM User_MessageEmailRecipients WHERE UserMessageCode = " + userMessageCode);
					return null;
                                }
			}
                }
		return lastModifiedDate;
        }

	@Override
	protected String buildLastModifiedQuery() {
		return "SELECT LastModifiedDate FROM User_MessageEmailRecipients WHERE UserCode = " + userCode + " AND Code = ?";
        }

	@Override
	protected Date readRecordModifiedDate(RecordSetInterface rs) throws SQLException {
		return rs.getDate(2);
        }
}
