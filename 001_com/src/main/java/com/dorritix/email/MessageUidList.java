/*
 * Caches an email account's message UIDs as UidEntry records in a map filled by load from the
 * subclass's queryEntries. A separate list of failed addresses is loaded by loadFailedMessages and
 * guarded by its own lock. The entries map is also the lock for the pending, changed and loaded
 * state. A sync pass uses ageEntries to queue entries missing from the server and commitPending to
 * drop them. updateFlags records changed flags as copies that callers read and then clear with
 * removeChanged. load must succeed before putEntry, updateUid or getMessageAddedDate take effect,
 * and loadFailedMessages must run before shouldSkipMessage.
 */
package com.dorritix.email;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.mail.procedures.EmailProcedures;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.DateUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.mail.Flags;

public abstract class MessageUidList {

    /**
     * Keys are the UID strings for default lists and Longs for group lists. The map also serves as
     * the lock for the pending, changed and loaded state.
     */
    protected final HashMap entries = new HashMap(100);
    /**
     * Guarded by its own monitor, separate from entries.
     */
    protected final ArrayList failedMessages = new ArrayList();
    protected final ArrayList pendingEntries = new ArrayList();
    protected final ArrayList changedEntries = new ArrayList();
    /**
     * Set true only by a load that reads every row without error.
     */
    private boolean loaded = false;
    private boolean failedLoaded = false;
    protected EmailAccount account;
    /**
     * Set by load when a group UID parses as negative; GroupFolderUidList.shouldTrim reads it.
     */
    protected boolean hasNegativeUid = false;
    public long lastUpdated;
    public Date startDate;
    public Date endDate;
    public String label;
    public String description;
    public int maxCount = -1;
    public String name;
    public String value;
    /**
     * Set by load and getDetailsByFolder; queryEntries, queryDetails and updateUid use it, so one
     * of those must run first.
     */
    protected AbstractApplication application;
    public Calendar calendar;
    
    public MessageUidList() {
    }
    
    /**
     * Leaves the entries in place; the next load call re-queries and replaces them.
     */
    public void invalidate() {
        synchronized (entries) {
            loaded = false;
        }
    }
    
    /**
     * Returns a snapshot array, so later changes to the list do not affect it.
     */
    public UidEntry[] getChangedEntries() {
        synchronized (entries) {
            return (UidEntry[])changedEntries.toArray(new UidEntry[changedEntries.size()]);
        }
    }
    
    /**
     * Locks entries, as updateFlags does when it appends to changedEntries.
     */
    public void removeChanged(UidEntry[] items) {
        synchronized (entries) {
            changedEntries.removeAll(Arrays.asList(items));
        }
    }
    
    /**
     * Base lists never ask for a refresh; subclasses override this.
     */
    public boolean needsRefresh(int remoteCount, boolean permanent) {
        return false;
    }
    
    /**
     * seenUids must hold the same key type as the entries (String or Long), or nothing is
     * excluded.
     */
    public UidEntry[] getEntriesExcluding(HashSet seenUids) {
        ArrayList list = new ArrayList();
        synchronized (entries) {
            Iterator iter = entries.values().iterator();
            while (iter.hasNext()) {
                UidEntry entry = (UidEntry) iter.next();
                if (!seenUids.contains(entry.uid)) {
                    list.add(entry);
                }
            }
        }
        return (UidEntry[])list.toArray(new UidEntry[list.size()]);
    }
    
    /**
     * Each pass resets the age of seen entries and ages the rest. With minAge 2, an entry missing
     * on three passes reaches ages 1 and 2 and is queued on the third pass. It is queued again on
     * every later missing pass until commitPending removes it.
     */
    public void ageEntries(HashSet seenUids, int minAge) {
        synchronized (entries) {
            Iterator iter = entries.values().iterator();
            while (iter.hasNext()) {
                UidEntry entry = (UidEntry) iter.next();
                if (!seenUids.contains(entry.uid)) {
                    if (entry.age >= minAge) {
                        addPending(entry);
                    }
                    entry.age++;
                } else {
                    entry.age = 0;
                }
            }
        }
    }
    
    /**
     * uids and flags are parallel arrays, and flags must be at least as long as uids. A uid of 0
     * is skipped, and lookups use a boxed Long, so only Long-keyed lists find entries.
     */
    public void updateFlags(long[] uids, Flags[] flags) {
        synchronized (entries) {
            for (int i = 0; i < uids.length; i++) {
                UidEntry entry = null;
                if (uids[i] != 0) {
                    entry = (UidEntry)entries.get(uids[i]);
                }
                if (entry != null && flags[i] != null) {
                    // flag bits: 0x80 seen, 0x8 answered, 0x4 flagged
                    int newFlags = 0;
                    // The three bits are built from the server's flags.
                    if (flags[i].contains(Flags.Flag.SEEN)) {
                        newFlags |= 0x80;
                    }
                    if (flags[i].contains(Flags.Flag.ANSWERED)) {
                        newFlags |= 8;
                    }
                    if (flags[i].contains(Flags.Flag.FLAGGED)) {
                        newFlags |= 4;
                    }
                    // Records a change when answered or flagged is newly set, or when seen differs
                    // in either direction. Clearing answered or flagged alone is not recorded.
                    if (
                            ((entry.flags & 0x8) == 0 && flags[i].contains(Flags.Flag.ANSWERED))
                            || ((entry.flags & 0x4) == 0 && flags[i].contains(Flags.Flag.FLAGGED))
                            || (((entry.flags & 0x80) > 0) != flags[i].contains(Flags.Flag.SEEN))
                    ) {
                        // The stored entry is left unchanged; only the copy carries the new flags.
                        // ~0x8C clears the three bits and keeps the others. Example: stored flags
                        // 0x80 with a server set of only ANSWERED gives (0x80 & ~0x8C) | 0x8 =
                        // 0x8.
                        UidEntry newEntry = entry.copy();
                        newEntry.flags &= ~0x8C;
                        newEntry.flags |= newFlags;
                        changedEntries.add(newEntry);
                    }
                }
            }
        }
    }

    public UidEntry[] getPendingEntries() {
        synchronized (entries) {
            return (UidEntry[])pendingEntries.toArray(new UidEntry[pendingEntries.size()]);
        }
    }

    /**
     * Removal uses UidEntry.equals, which compares UIDs only. The clear runs under the same lock,
     * so an entry ageEntries queues meanwhile is not dropped unremoved.
     */
    public void commitPending() {
        synchronized (entries) {
            entries.values().removeAll(pendingEntries);
            pendingEntries.clear();
        }
    }

    /**
     * No duplicate check; the same entry can be queued more than once.
     */
    public void addPending(UidEntry entry) {
        synchronized (entries) {
            pendingEntries.add(entry);
        }
    }
    
    public void removeEntries(UidEntry[] items) {
        synchronized (entries) {
            // Removes map values equal to the given items, which compares UIDs only.
            entries.values().removeAll(Arrays.asList(items));
        }
    }

    /**
     * Removes at most one entry per item, the first whose code equals the item's DB code, scanning
     * the whole map each time.
     */
    public void removeByFolder(MessageItem[] codes) {
        synchronized (entries) {
            for (MessageItem code : codes) {
                Iterator iter = entries.values().iterator();
                while (iter.hasNext()) {
                    if (((UidEntry) iter.next()).code == code.getDBCode()) {
                        iter.remove();
                        break; 
                    }
                }
            }
        }
    }
    
    public abstract boolean shouldTrim(int maxSize);

    public boolean hasRoomFor(int maxSize) {
        // True when more than half of maxSize is used: with maxSize 100, size 60 gives 40 < 60,
        // which is true, and size 40 gives false. It reads the map without taking the lock.
        return (maxSize - entries.size()) < entries.size();
    }

    /**
     * Reads the map without taking the lock; subclasses call it while already holding the entries
     * lock.
     */
    public int getSize() {
        return entries.size();
    }
    
    public boolean isLoaded() {
        synchronized (entries) {
            return loaded;
        }
    }

    public boolean isFailedLoaded() {
        synchronized (failedMessages) {
            return failedLoaded;
        }
    }

    /**
     * Silently ignored until load succeeds. The nested isLoaded lock is reentrant. For group lists
     * a String uid is converted with NumberUtils.parseLong, so that keys match those made by load.
     */
    public void putEntry(Object uid, Date addedDate, int code, int flags) {
        synchronized (entries) {
            if (!isLoaded()) {
                return;
            }
            if (this instanceof GroupFolderUidList && uid instanceof String) {
                uid = NumberUtils.parseLong((String)uid, 0);
            }
            entries.put(uid, new UidEntry(uid, addedDate, code, flags));
        }
    }
    
    /**
     * Ignored until failed messages are loaded. A known address gets a fresh date and both counts
     * raised by one. A new address is added with both counts at 0, since int fields default to 0.
     */
    public void recordFailedMessage(String address) {
        synchronized (failedMessages) {
            if (!isFailedLoaded()) {
                return;
            }
            Iterator iter = failedMessages.iterator();
            while (iter.hasNext()) {
                FailedMessage entry = (FailedMessage) iter.next();
                if (entry.address.equals(address)) {
                    entry.addedDate = Calendar.getInstance().getTime();
                    entry.failCount++;
                    entry.retryCount++;
                    return;
                }
            }
            FailedMessage newMessage = new FailedMessage();
            newMessage.address = address;
            newMessage.addedDate = Calendar.getInstance().getTime();
            failedMessages.add(newMessage);
        }
    }
    
    /**
     * Throws an undeclared checked Exception when failed messages are not loaded. An address is
     * skipped only when its retry count is at least 3 and its last failure was today. An older
     * failure resets the count to 0 and allows a retry, so an address with count 3 from yesterday
     * returns false and restarts at 0.
     */
    public boolean shouldSkipMessage(String address) {
        if (!isFailedLoaded()) {
            throw sneakyThrow(new Exception("shouldSkipMessage Failed FailedMessageUIDList is not loaded"));
        }
        
        Calendar failedDay = Calendar.getInstance();
        
        synchronized (failedMessages) {
            Iterator iter = failedMessages.iterator();
            while (iter.hasNext()) {
                FailedMessage entry = (FailedMessage) iter.next();
                if (entry.address.equals(address)) {
                    if (entry.retryCount >= 3) {
                        failedDay.setTime(entry.addedDate);

                        if (DateUtils.isSameDay(Calendar.getInstance(), failedDay)) {
                            return true;
                        }
                        entry.retryCount = 0;
                    }
                    return false;
                }
            }
        }
        return false;
    }
    
    /**
     * Linear scan that returns the first entry with that code in HashMap order, or null.
     */
    public UidEntry findByCode(int code) {
        synchronized (entries) {
            Iterator iter = entries.values().iterator();
            while (iter.hasNext()) {
                UidEntry entry = (UidEntry) iter.next();
                if (entry.code == code) {
                    return entry;
                }
            }
        }
        return null;
    }
    
    public UidEntry getEntry(Object uid) {
        if (uid == null) {
            return null;
        }
        if (this instanceof GroupFolderUidList && uid instanceof String) {
            uid = NumberUtils.parseLong((String)uid, 0);
        }
        synchronized (entries) {
            return (UidEntry)entries.get(uid);
        }
    }

    /**
     * Throws an undeclared checked Exception when the list is not loaded. An entry stored with a
     * null date has addedTime 0 and so returns a Date at the epoch.
     */
    public Date getMessageAddedDate(Object uid) {
        if (uid == null) {
            return null;
        }
        if (this instanceof GroupFolderUidList && uid instanceof String) {
            uid = NumberUtils.parseLong((String)uid, 0);
        }
        synchronized (entries) {
            if (!isLoaded()) {
                throw sneakyThrow(new Exception("getMessageAddedDate Failed MessageUIDList is not loaded"));
            }
            UidEntry entry = (UidEntry) entries.get(uid);
            if (entry != null) {
                return new Date(entry.addedTime);
            }
            return null;
        }
    }

    /**
     * May return null, in which case load leaves the list unloaded.
     */
    protected abstract ResultSetInterface queryEntries();

    public boolean load(AbstractApplication app) {
        this.application = app;
        // A disconnected pool returns false without touching any state.
        if (app.getGlobalPool().isDisconnected()) {
            return false;
        }
        synchronized (entries) {
            if (loaded) {
                return true;
            }
            boolean isGroup = (this instanceof GroupFolderUidList);
            ResultSetInterface result = queryEntries();
            // Columns: 0 is the UID string, 1 the added date, 2 the code, and 3 the flags, which
            // are read for group lists only. Default lists keep String keys and flags of 0.
            if (result != null) {
                entries.clear();
                try {
                    while (result.moveNextCheckException()) {
                        String uidStr = result.getString(0);
                        Date addedDate = result.getDate(1);
                        int code = result.getLong(2);
                        int flags = 0;
                        Object uid = uidStr;
                        if (isGroup) {
                            flags = result.getLong(3);
                            uid = NumberUtils.parseLong(uidStr, 0);
                            if (((Long)uid) < 0) {
                                hasNegativeUid = true;
                            }
                        }
                        entries.put(uid, new UidEntry(uid, addedDate, code, flags));
                    }
                    loaded = true;
                } catch (Throwable t) {
                    entries.clear();
                    UVCLogger.logException(t, "SelectUserMessageEmailUIDs_380 failed: ", false);
                }
                // Closed whether or not the read failed, since the catch does not return.
                result.close();
            }
            return loaded;
        }
    }

    protected ResultSetInterface queryFailedMessages(GlobalPoolInterface pool) {
        // The timeout doubles from 60 to 120 under the same auth and low-bits test as
        // DefaultUidList.queryEntries.
        int timeout = 60;
        if (account.authRequired && (account.timeoutSeconds & 3) == 0) {
            timeout = 120;
        }
        RemoteProcedureInterface q = pool.getRemoteProcedure("GV_SelectUserMessageFailedEmails_420", 4, null);
        q.setRecordReqCount(1000);
        q.setParamValue(0, (short)0);
        q.setParamValue(1, account.ownerId);
        q.setParamValue(2, account.accountId);
        q.setParamValue(3, (short)timeout);
        // A nonzero execute result closes the procedure and returns null.
        if (q.executeQuery(false) != 0) {
            q.close();
            return null;
        }
        return q;
    }
    
    public void loadFailedMessages(GlobalPoolInterface pool) {
        synchronized (failedMessages) {
            if (failedLoaded) {
                return;
            }
            failedMessages.clear();
            // Set before querying, so a null result or a read error still counts as loaded and is
            // not retried; rows read before an error are kept.
            failedLoaded = true;
            ResultSetInterface result = queryFailedMessages(pool);
            if (result != null) {
                try {
                    while (result.moveNext()) {
                        FailedMessage failed = new FailedMessage();
                        failed.address = result.getString(0);
                        failed.addedDate = result.getDate(1);
                        failed.failCount = result.getLong(2);
                        failed.retryCount = result.getLong(3);
                        failedMessages.add(failed);
                    }
                } catch (Throwable t) {
                    UVCLogger.logException(t, "SelectUserMessageFailedEmails_420 failed: ", false);
                }
                result.close();
            }
        }        
    }
    
    protected ResultSetInterface queryDetails(String codes) {
        EmailProcedures q = EmailAccount.findAccount(account.ownerId, application);
        q.setCodeQuery(3, codes, null);
        return q.getResult();
    }
    
    /**
     * Joins the entry codes with commas, so codes 12 and 15 become "12,15"; an empty array passes
     * an empty string.
     */
    public MessageDetail[] getDetails(UidEntry[] entries) {
        StringBuilder codes = new StringBuilder();
        for (UidEntry entry : entries) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(entry.code);
        }
        return fetchDetails(codes.toString());
    }
    
    public MessageDetail[] getDetailsByFolder(MessageItem[] folders, AbstractApplication app) {
        // Sets the application first, because queryDetails uses it.
        this.application = app;
        StringBuilder codes = new StringBuilder();
        for (MessageItem folder : folders) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(folder.getDBCode());
        }
        return fetchDetails(codes.toString());
    }
    
    /**
     * A null result gives an empty array. On a read error, rows read so far are still returned.
     */
    public MessageDetail[] fetchDetails(String codes) {
        ArrayList items = new ArrayList();
        ResultSetInterface result = queryDetails(codes);
        if (result == null) {
            return new MessageDetail[0];
        }
        try {
            while (result.moveNext()) {
                int code = result.getLong(0);
                Date sentDate = result.getDate(1);
                String body = result.getString(2);
                // The fourth column is read and discarded.
                result.getString(3);
                Date addedDate = result.getUTCDate(4);
                String mime = result.getString(5);
                String info = result.getString(6);
                // Column 5 goes into subject, column 6 into from, and the UTC date of column 4
                // into utcDate.
                items.add(new MessageDetail(mime, info, sentDate, addedDate, body, code));
            }
        } catch (Throwable t) {
            UVCLogger.logException(t, "GV_SelectUserMessageEmailDetailsByCode_790 failed: ", false);
        }
        result.close();
        
        return (MessageDetail[])items.toArray(new MessageDetail[items.size()]);
    }
    
    public void updateUid(int mbxCode, long oldUid, long newUid) {
        // The remote UID update is sent before, and regardless of, the load check below.
        RemoteProcedureInterface create = application.getGlobalPool().getRemoteProcedure("GV_UpdateUserMessageUID_630", 5, null);
        create.setParamValue(0, (short)0);
        create.setParamValue(1, mbxCode);
        create.setParamValue(2, account.ownerId);
        create.setParamValue(3, Long.toString(newUid));
        create.setParamValue(4, account.accountId);
        create.executeSqlNoWait(2);
        
        synchronized (entries) {
            if (!isLoaded()) {
                return;
            }
            // The lookup uses a Long key, so only Long-keyed lists re-key the entry. The moved
            // entry's age is reset to 0.
            UidEntry entry = (UidEntry)entries.remove(Long.valueOf(oldUid));
            if (entry != null) {
                entry.uid = newUid;
                entry.age = 0;
                entries.put(newUid, entry);
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
