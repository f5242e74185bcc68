/*
 * Adds record-set options to ResultSetInterface, together with execution flag and database id
 * constants.
 */
package com.dorritix.database;

public interface RecordSetInterface extends ResultSetInterface {
    /**
     * The EXECUTESQL values from 1 to 64 are distinct powers of two, so they can be combined with
     * bitwise OR.
     */
    int EXECUTESQLBEGINTRANS = 1;
    int EXECUTESQLEXECUTE = 2;
    int EXECUTESQLCOMMIT = 4;
    int EXECUTESQLROLLBACK = 8;
    int EXECUTESQLLOCKCONNECTION = 16;
    int EXECUTESQLUSELOCKEDCONNECTION = 32;
    int EXECUTESQLRELEASECONNECTION = 64;
    int EXECUTESQLPARAMNORETURN = 1;

    /**
     * A dbId of 0, the value of DBIDSYS, makes SqlRemoteProcedure add no trailing id parameter.
     */
    byte DBIDSYS = 0;
    byte DBIDMAIN = 1;
    byte DBIDMAIN2 = 2;
    byte DBIDMAIN3 = 3;
    byte DBIDMAIN4 = 4;
    byte DBIDOBJECT = 10;
    byte DBIDOBJECT2 = 11;
    byte DBIDOBJECT3 = 12;
    byte DBIDOBJECT4 = 13;

    void setAutoCloseRecordSet(boolean bAutoCloseAfterQuery);

    void setShowWarningMessage(boolean b);

    void setDbID(int dbID);

    void setOverlappedBuffersEnabled(boolean bEnabled);

    void setRecordReqCount(int newCount);

}
