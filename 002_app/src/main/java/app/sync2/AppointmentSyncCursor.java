/*
 * Syncs the Appointment table and keeps rows that point at an appointment in step when its code
 * changes. openLocalChanges prepares four UPDATE statements on the local connection once local
 * changes exist, and updateLastModified runs them when the codes differ. closeStatements then
 * releases them. canSync first purges rows at or above 128 in Alert, Repeat and Appointment.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class AppointmentSyncCursor extends TableSyncer
{
  /**
   * These four statements share one lifetime, prepared in openLocalChanges and nulled in
   * closeStatements; they are usable only between those calls.
   */
  protected PreparedStatement contactLinksUpdate = null;
  protected PreparedStatement attachmentsUpdate = null;
  protected PreparedStatement alertUpdate = null;
  protected PreparedStatement repeatUpdate = null;

    final AppointmentTable owner;

    AppointmentSyncCursor(AppointmentTable pp_owner,String columnNames[])
    { super(columnNames);
      owner = pp_owner;
    }

	@Override
	protected void closeStatements()
	{ super.closeStatements();
	try 
	{
		// Close errors are ignored, and all four fields are nulled afterwards in every case, so
		// the next openLocalChanges prepares fresh statements.
		if(contactLinksUpdate != null)contactLinksUpdate.close();
	    if(alertUpdate != null)alertUpdate.close();
	    if(repeatUpdate != null)repeatUpdate.close();
	    if(attachmentsUpdate != null)attachmentsUpdate.close();
	}
	catch(Throwable ignore){}
	repeatUpdate = null;
	alertUpdate = null;
    attachmentsUpdate = null;
	contactLinksUpdate = null;
	}

	@Override
	protected ResultSet openLocalChanges(GlobalPoolInterface gp, Connection localcn,SyncTable owner)
	throws SQLException 
	{	ResultSet	localChanges = super.openLocalChanges(gp,localcn,owner);
		// With no local changes nothing is prepared, and the null goes back to the caller.
		if(localChanges == null)return null;
		// statements that re-point rows referencing an appointment whose code changes
		contactLinksUpdate = localcn.prepareStatement("UPDATE ContactLinks SET TableRefCode = ? " +
				"WHERE TableRef = 1 AND TableRefCode = ?");
	    alertUpdate = localcn.prepareStatement("UPDATE Alert SET TableRefCode = ? " +
					"WHERE TableRef = 1 AND TableRefCode = ?");
	    repeatUpdate = localcn.prepareStatement("UPDATE Repeat SET TableRefCode = ? " +
					"WHERE TableRef = 1 AND TableRefCode = ?");
	    attachmentsUpdate = localcn.prepareStatement("UPDATE AppointmentFileAttachments SET TableRefCode = ? " +
					"WHERE TableRef = 1 AND TableRefCode = ?");
	    return localChanges;
	}

	@Override
	// a differing code means the record got a new code value
	protected int updateLastModified(int oldLocalCode, int updateLastModified, ResultSet localRow,
      ResultSetInterface remoteRow)
  throws SQLException
  {	int ret =  super.updateLastModified(oldLocalCode, updateLastModified, localRow, remoteRow);
  	// Example: old code 5 and updateLastModified 120 set TableRefCode to 120 on every
  	// ContactLinks, Alert, Repeat and AppointmentFileAttachments row with TableRef 1 and
  	// TableRefCode 5. Equal values skip all four updates, and the result from super is returned
  	// unchanged.
  	if(oldLocalCode != updateLastModified)
    { // update any rows related to this record
      contactLinksUpdate.clearParameters();
      contactLinksUpdate.setInt(1,updateLastModified);
      contactLinksUpdate.setInt(2,oldLocalCode);
      contactLinksUpdate.executeUpdate();
      alertUpdate.clearParameters();
      alertUpdate.setInt(1,updateLastModified);
      alertUpdate.setInt(2,oldLocalCode);
      alertUpdate.executeUpdate();
      repeatUpdate.clearParameters();
      repeatUpdate.setInt(1,updateLastModified);
      repeatUpdate.setInt(2,oldLocalCode);
      repeatUpdate.executeUpdate();
      attachmentsUpdate.clearParameters();
      attachmentsUpdate.setInt(1,updateLastModified);
      attachmentsUpdate.setInt(2,oldLocalCode);
      attachmentsUpdate.executeUpdate();
    }
  	return ret;
  }

	//delete deleted alerts, repeats and Appointments before starting off the sync
  @Override
  public boolean canSync(Connection Currentcn, SyncTable owner,int recordCnt)
	throws SQLException
	{ Statement stmt = Currentcn.createStatement();

	  //Delete Alerts with Status>=128
	  stmt.executeUpdate("DELETE FROM Alert WHERE Status >= 128");
	  //Delete Repeats with Status>=128
	  stmt.executeUpdate("DELETE FROM Repeat WHERE Status >= 128");

	  // Appointments are purged by bDeleted rather than Status, with the same 128 threshold; the
	  // method returns true whenever the deletes succeed.
	  stmt.executeUpdate("DELETE FROM Appointment WHERE bDeleted >= 128");

	  stmt.close();
	  return true;
	}

}
