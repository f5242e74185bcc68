/*
 * One user's sync state inside SyncTable: two date slots, sync window dates, the dirty flag and
 * the per-user lock with its time.
 */
package app.sync;

import app.localdb.DateIndex;
import java.util.Calendar;
import java.util.Date;

class UserSyncState {
    int userCode;
    DateIndex[] dates;
    Date lastSync;
    Date startDate;
    Date endDate;
    boolean enabled = true;
    Date syncTime = null;
    boolean locked = false;
    Date lockTime;

    UserSyncState(int userCode) {
        this.userCode = userCode;
        syncTime = Calendar.getInstance().getTime();
        dates = new DateIndex[2];
    }
}
