/*
 * Pages through an account's failed emails for FolderAccess. Pages are always loaded and never
 * skipped, and fetching is allowed only inside the primary count. Both query methods cap rows with
 * a limit that grows when messages are deleted on retrieval and the low two bits of folderDepth
 * are clear.
 */
package com.dorritix.mail;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.mail.search.SearchQuery;
import com.dorritix.services.GlobalPoolInterface;

public class FailedEmailLoader extends FolderAccess {
    private EmailAccount session;

    public FailedEmailLoader(EmailAccount session) {
        this.session = session;
    }

    @Override
    public boolean shouldLoadPage(int i) {
        return true;
    }

    @Override
    public boolean shouldSkipPage(int i) {
        return false;
    }

    @Override
    public boolean shouldFetchPage(int i, boolean z) {
        // The count is read under the shared lock so it cannot change between checks. The result
        // is true exactly when 0 < i < total: total 5 gives true for i 1 to 4 and false for 0, 5
        // and above.
        synchronized (this.lock) {
            int total = getPrimaryCount();
            if (total == 0 || i == 0) {
                return false;
            } else if (i < total) {
                return true;
            } else {
                return i >= total ? false : true;
            }
        }
    }

    @Override
    protected ResultSetInterface queryItems(AbstractApplication appIntf) {
        int limit = 110;
        if (this.session.deleteOnRetrieve && (this.session.folderDepth & 3) == 0) {
            limit = 1000;
        }
        SearchQuery searchQuery = EmailAccount.getAccount(this.session.ownerId, appIntf);
        searchQuery.configure(1, this.session.accountId, null, limit);
        return searchQuery.execute();
    }

    @Override
    protected ResultSetInterface queryFailedEmails(GlobalPoolInterface appIntf) {
        ResultSetInterface resultSetIntf = null;
        int limit = 60;
        if (this.session.deleteOnRetrieve && (this.session.folderDepth & 3) == 0) {
            limit = 120;
        }
        RemoteProcedureInterface remoteProcedureIntf = appIntf.getRemoteProcedure("GV_SelectUserMessageFailedEmails_420", 4, null);
        remoteProcedureIntf.setRecordReqCount(500);
        remoteProcedureIntf.setParamValue(0, (short) (short) 0);
        remoteProcedureIntf.setParamValue(1, this.session.ownerId);
        remoteProcedureIntf.setParamValue(2, this.session.accountId);
        remoteProcedureIntf.setParamValue(3, (short) (short) limit);
        // A zero status means success, and the procedure itself becomes the returned result set,
        // which the caller then owns. On any other status it is closed here and null is returned.
        if (remoteProcedureIntf.executeQuery(false) == (byte) 0) {
            resultSetIntf = remoteProcedureIntf;
        } else {
            remoteProcedureIntf.close();
        }
        return resultSetIntf;
    }
}
