/*
 * Loads the message UIDs of one group folder of an account for FolderAccess. Under the shared lock
 * it decides whether a page index should be loaded or fetched relative to the primary count.
 * queryItems asks the UID procedure for the folder's code, and queryFailedEmails runs the
 * failed-email procedure with a limit that rises on delete-on-retrieve. Both return the open
 * procedure on success, or close it and return null on failure.
 */
package com.dorritix.mail;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

public class FolderUidLoader extends FolderAccess {
    private EmailAccount session;
    private GroupFolderData folder;
    /**
     * Counts every shouldFetchPage call, including calls that return early, and is used to pace
     * fetches at the end of the list.
     */
    private int checkCount = 0;

    public FolderUidLoader(EmailAccount session, GroupFolderData folder) {
        this.session = session;
        this.folder = folder;
    }

    @Override
    public boolean shouldLoadPage(int i) {
        final int total = getPrimaryCount();
        // This is false only when the index and the list are both at 200 or more and i lies from
        // total up to total plus 50. For total 300 it rejects i 300 to 350 and accepts 351.
        return i < 200 || total < 200 || i - total > 50 || total > i;
    }

    @Override
    public boolean shouldFetchPage(int i, boolean z) {
        synchronized (this.lock) {
            this.checkCount++;
            int total = getPrimaryCount();
            if (total == 0) {
                return false;
            }
            if (i < total) {
                return true;
            }
            // At the end of the list only every tenth check triggers a fetch
            if (i != total || !z || this.checkCount % 10 <= 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected ResultSetInterface queryItems(AbstractApplication appIntf) {
        ResultSetInterface rs = null;
        RemoteProcedureInterface rp = appIntf.getGlobalPool().getRemoteProcedure("GV_SelectUserMessageEmailUIDsForFolder_550", 4, null);
        rp.setRecordReqCount(500);
        rp.setParamValue(0, (short) (short) 0);
        rp.setParamValue(1, this.session.ownerId);
        rp.setParamValue(2, this.session.accountId);
        rp.setParamValue(3, this.folder.getFolderCode());
        if (rp.executeQuery(false) == (byte) 0) {
            rs = rp;
        } else {
            rp.close();
        }
        return rs;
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
        if (remoteProcedureIntf.executeQuery(false) == (byte) 0) {
            resultSetIntf = remoteProcedureIntf;
        } else {
            remoteProcedureIntf.close();
        }
        return resultSetIntf;
    }
}
