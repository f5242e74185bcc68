/*
 * Holds one cached message UID with its added time in milliseconds, a database code, flag bits and
 * an age that counts sync passes in which the UID was missing. The UID is a String or a Long,
 * depending on the list that made it.
 */
package com.dorritix.email;

import java.util.Date;

/**
 * Equality and hashCode use uid only, so equal entries with different codes
 * hash alike.
 */
public class UidEntry {
    /**
     * A String for default lists and a Long for group lists.
     */
    public Object uid;
    public long addedTime;
    public int code;
    public int flags;
    /**
     * Raised by ageEntries on each pass that misses this UID; reset to 0 when the UID is seen or
     * re-keyed.
     */
    public byte age = 0;

    public UidEntry(Object uid, long addedTime, int code, int flags) {
        this.uid = uid;
        this.addedTime = addedTime;
        this.code = code;
        this.flags = flags;
    }
    
    public UidEntry(Object uid, Date addedDate, int code, int flags) {
        // A null date is stored as 0.
        this(uid, addedDate != null ? addedDate.getTime() : 0, code, flags);
    }
    
    /**
     * The copy starts at age 0 because age is not passed on.
     */
    protected UidEntry copy() {
        return new UidEntry(uid, addedTime, code, flags);
    }
    
    /**
     * Requires a Long uid; a String uid makes the cast throw ClassCastException.
     */
    public long getUidValue() {
        return (Long)uid;
    }
    
    public int hashCode() {
        // Computes 73 * (511 + uid hash), or 73 * 511 for a null uid.
        return 73 * (73 * 7 + (this.uid != null ? this.uid.hashCode() : 0));
    }

    public boolean equals(Object obj) {
        // An entry with a null uid is never equal to another entry object.
        if (obj == null || uid == null) {
            return uid == obj;
        }
        if (obj instanceof UidEntry) {
            return uid.equals(((UidEntry) obj).uid);
        }
        return false;
    }

    @Override
    protected Object clone() {
        // Builds a new entry through copy instead of super.clone, so the class does not need
        // Cloneable.
        return copy();
    }

}
