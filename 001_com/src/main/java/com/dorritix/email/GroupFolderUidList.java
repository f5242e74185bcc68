/*
 * Holds the UID list of one group folder, keyed by numeric UIDs and loaded with folder query type
 * 2 for that folder's code. It adds its own trimming rule and a refresh rule that re-checks an
 * unchanged permanent folder only on every tenth call.
 */
package com.dorritix.email;

import com.dorritix.data.GroupFolderData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.mail.procedures.EmailProcedures;

public class GroupFolderUidList extends MessageUidList {
    
    private final GroupFolderData folderData;
    /**
     * Counts needsRefresh calls, including those made while the list is empty.
     */
    private int tickCount = 0;
    
    public GroupFolderUidList(EmailAccount account, GroupFolderData folderData) {
        this.account = account;
        this.folderData = folderData;
    }

    /**
     * Trims when any condition holds. Example: maxSize 500 with size 480 gives false, since the
     * gap of 20 is not over 50; size 400 gives true, since the gap is 100.
     */
    public boolean shouldTrim(int maxSize) {
        int size = getSize();
        return hasNegativeUid
                || maxSize < 200 
                || size < 200 
                || (maxSize - size) > 50
                || size > maxSize;
    }

    public boolean needsRefresh(int remoteCount, boolean permanent) {
        synchronized (entries) {
            ++tickCount;
            int size = getSize();
            if (size == 0) {
                return false;
            }
            if (remoteCount < size) {
                return true;
            } else if (remoteCount == size) {
                // With equal counts, a non-permanent folder always refreshes, while a permanent
                // one refreshes only when the call count is a multiple of ten.
                return !permanent || (tickCount % 10) <= 0;
            }
            // A remote count above the local size also asks for a refresh.
            return true;
        }
    }
    
    protected ResultSetInterface queryEntries() {
        EmailProcedures q = EmailAccount.findAccount(account.ownerId, application);
        // Passes the folder's code where the default list passes 0, and a timeout of 0.
        q.setFolderQuery(2, account.accountId, folderData.getFolderCode(), null, 0);
        return q.getResult();
    }
    
}
