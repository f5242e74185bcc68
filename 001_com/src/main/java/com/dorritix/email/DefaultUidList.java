/*
 * Holds an account's main message UID list, loaded with folder query type 1. It always asks to be
 * trimmed, never reports room, and asks for a refresh only when the server reports fewer messages
 * than it holds.
 */
package com.dorritix.email;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.mail.procedures.EmailProcedures;

public class DefaultUidList extends MessageUidList {

    public DefaultUidList(EmailAccount emailAccount) {
        this.account = emailAccount;
    }
    
    /**
     * Returns true for any maxSize.
     */
    public boolean shouldTrim(int maxSize) {
        return true;
    }
    
    /**
     * Overrides the base size check so that it always returns false.
     */
    public boolean hasRoomFor(int maxSize) {
        return false;
    }

    /**
     * An empty local list or a remote count of 0 gives false. Otherwise only a remote count below
     * the local size asks for a refresh: size 10 with remote 8 gives true, and with remote 12
     * gives false. The permanent flag is not consulted.
     */
    public boolean needsRefresh(int remoteCount, boolean permanent) {
        synchronized (entries) {
            int size = getSize();
            if (size == 0 || remoteCount == 0) {
                return false;
            }
            if (remoteCount < size) {
                return true;
            } else if (remoteCount >= size) {
                return false;
            } else {
                return true;
            }
        }
    }
    
    protected ResultSetInterface queryEntries() {
        // The timeout is raised from 110 to 1000 only when auth is required and the low two bits
        // of timeoutSeconds are zero. For example, a timeoutSeconds of 4 gives 4 & 3 = 0 and so
        // 1000, while 6 gives 2 and keeps 110.
        int timeout = 110;
        if (account.authRequired && (account.timeoutSeconds & 3) == 0) {
            timeout = 1000;
        }
        EmailProcedures q = EmailAccount.findAccount(account.ownerId, application);
        q.setFolderQuery(1, account.accountId, 0, null, timeout);
        return q.getResult();
    }

}
