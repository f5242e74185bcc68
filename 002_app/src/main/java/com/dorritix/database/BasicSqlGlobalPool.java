/*
 * Thread pool that also hands out SQL-backed remote procedures. Call setSqlConnectionPool first,
 * since each procedure is built from the pool and user-code flag it stores, plus the code from
 * setUserIDCode; before that call the pool passed is null. The status queries give fixed answers
 * for a session that is disconnected and not signed in.
 */
package com.dorritix.database;

import com.dorritix.services.AbstractThreadPool;
import com.dorritix.services.GlobalPoolInterface;

import java.util.Calendar;
import java.util.Date;

public class BasicSqlGlobalPool extends AbstractThreadPool implements GlobalPoolInterface{

    private int userIDCode;
    /**
     * When false, procedures get user code 0, whatever setUserIDCode stored.
     */
    private boolean useUserIDCode;
    private SqlConnectionPool sqlConnectionPool;

    public BasicSqlGlobalPool(int size) {
        super(size);
    }

    public void setSqlConnectionPool(SqlConnectionPool sqlConnectionPool, boolean useUserIDCode){
        this.sqlConnectionPool=sqlConnectionPool;
        this.useUserIDCode=useUserIDCode;
    }

    public void setUserIDCode(int userIDCode) {
        this.userIDCode=userIDCode;
    }

    public int getUserIDCode() {
        return userIDCode;
    }

    public RemoteProcedureInterface getRemoteProcedure(String callerDescription, int accessType, String strDebugName) {
        // Each call builds a new procedure; e.g. with useUserIDCode true and user code 12 it gets
        // 12, and with the flag false it gets 0.
        return new SqlRemoteProcedure(callerDescription, accessType, strDebugName,
                sqlConnectionPool,
                useUserIDCode ? userIDCode : 0);
    }

    public RecordSetInterface getRecordSet() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Always reports disconnected, while the other status checks report false.
     */
    public boolean isDisconnected() {
        return true;
    }

    public LocalDatabaseManagerInterface getLocalDatabaseManager() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getPublicIPAddress() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isShutdownHookActivated() {
        return false;
    }

    public Calendar convertServerTimeToLocalTime(Date serverTime) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isSignOutInProgress() {
        return false;
    }

    public boolean isFullExitInProgress() {
        return false;
    }

    public boolean isWorkingOffline() {
        return false;
    }

    public boolean isLocalCachingEnabled() {
        return false;
    }

    public boolean isSignedIn() {
        return false;
    }
}
