/*
 * Holds state shared by its users: user and group-folder arrays, sets of selected and changed
 * items, a status text, a screen-refresh hook, and a busy flag whose set and clear are guarded by
 * a private lock.
 */
package app.schedule;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;

import java.util.HashSet;

public class SyncStatus 
{
    public UserInfoData[] users;
    public GroupFolderData[] groupFolders;

    public HashSet selectedItems;
    public HashSet changedItems;

    public String statusText;
    public RefreshScreenInterface refreshScreen;

    private boolean busy;
    private long lastBusyMillis;
    private final Object lock = new Object();
    
    public SyncStatus()
    {
        selectedItems = new HashSet();
        changedItems = new HashSet();
        statusText = "";
        lastBusyMillis = System.currentTimeMillis();
    }

    public boolean isBusy()
    {
        return busy;
    }

    public void markBusy()
    {
        synchronized(lock)
        {
            lastBusyMillis = System.currentTimeMillis();
            busy = true;
        }
    }

    public void clearBusy(long time)
    {
        synchronized(lock)
        {
            // A clear stamped earlier than the latest markBusy is ignored, so an older finish
            // cannot reset a newer start; e.g. markBusy at time 200 followed by clearBusy(150)
            // keeps busy true.
            if(time < lastBusyMillis)
                return;
            
            busy = false;
        }
    }
}
