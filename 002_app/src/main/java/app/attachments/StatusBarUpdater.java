/*
 * Drives the status bar's busy indicator from the shared list of active transfers, acting as the
 * listener of the timer that TransferManager.startCleanupTimer creates. On each tick, while the
 * session is connected, it counts the active transfers. It then moves its own remembered count
 * toward that number one step at a time, posting one status update per step, so the status bar
 * gets one busy or connected entry for each transfer that started or ended.
 */
package app.attachments;

import com.dorritix.core.AbstractApplication;
import com.dorritix.services.StatusBarInterface.ActionType;
import com.dorritix.services.StatusBarInterface.Status;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

class StatusBarUpdater implements ActionListener
{
    /**
     * Count already reported to the status bar. It starts at zero and changes by exactly one per
     * loop pass, so it reaches the current count within a single tick.
     */
    private int lastBusyCount;
    private OpenHistoryListener busyStatusSource;
    final AbstractApplication application;

    StatusBarUpdater(AbstractApplication app)
    {
        this.application = app;
        this.lastBusyCount = 0;
        this.busyStatusSource = new OpenHistoryListener(this.application, true);
    }

    public void actionPerformed(ActionEvent event)
    {
        if (!this.application.getGlobalPool().isDisconnected())
        {
            int activeCount = TransferManager.countActiveTransfers();

            // one status bar step per changed transfer
            while (this.lastBusyCount != activeCount)
            {
                String text = LocaleUtils.getString("Resources/LocaleInfo", "DownloadingFiles...");
                text = StringUtils.replaceAll(text, "%i", Integer.toString(activeCount));
                // With exactly one transfer, the message also names its file. The first
                // still-active transfer in the list supplies the owner name, and the list stays
                // locked so other threads cannot change it during the scan.
                if (activeCount == 1)
                {
                    text = text + " - ";
                    synchronized(TransferManager.activeTransfers)
                    {
                        Iterator iterator = TransferManager.activeTransfers.iterator();

                        while (true)
                        {
                            if (!iterator.hasNext())
                            {
                                break;
                            }

                            Transfer transfer = (Transfer)iterator.next();
                            if (transfer.isActive())
                            {
                                text = text + transfer.entry.getOwner();
                                break;
                            }
                        }
                    }
                }

                // The loop runs only while the counts differ, so this branch means fewer transfers
                // than reported. For example, reported 3 and now 1 gives two CONNECTED updates and
                // leaves lastBusyCount at 1; the else branch adds BUSY updates the same way.
                if (activeCount <= this.lastBusyCount)
                {
                    --this.lastBusyCount;
                    this.application.getStatusBar().updateStatusBar(ActionType.BUSYSTATUS, 3, text, Status.CONNECTED, this.busyStatusSource);
                }
                else
                {
                    ++this.lastBusyCount;
                    this.application.getStatusBar().updateStatusBar(ActionType.BUSYSTATUS, 3, text, Status.BUSY, this.busyStatusSource);
                }
            }

        }
    }
}
