/*
 * A stored procedure call that takes parameters, runs as a query or an update, and then reads its
 * rows as a record set.
 */
package com.dorritix.database;

public interface RemoteProcedureInterface extends ParamInterface, RecordSetInterface {
    void resetRemoteProcedure(String procedureName, int numParams, String callerName);

    int executeQuery(boolean autoCloseRecordSet);

    int executeFindEncrypted(boolean autoCloseRecordSet);

    int executeSql(int flags);

    int executeSqlWithPKey();

    boolean executeSqlNoWait(int flags);
}
