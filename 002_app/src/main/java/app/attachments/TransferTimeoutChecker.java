/*
 * Runs each second from the manager's retry timer and checks every pending transfer in a snapshot
 * taken under the list lock. Transfers still waiting for a reply after 60 seconds are failed, with
 * a dialog when a panel exists. Without a panel, it also passes finished or failed progress into
 * onStateChanged. It stops as soon as finishTransfer reports the manager has shut down.
 */
package app.attachments;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

class TransferTimeoutChecker implements ActionListener
{
    final TransferManager manager;

    TransferTimeoutChecker(TransferManager manager)
    {
        this.manager = manager;
    }

    public void actionPerformed(ActionEvent e)
    {

        Transfer[] transfers;
        synchronized(this.manager.pendingTransfers)
        {
            // Copying to an array lets finishTransfer and onStateChanged modify the list during
            // the loop without disturbing it.
            transfers = new Transfer[this.manager.pendingTransfers.size()];
            transfers = (Transfer[])((Transfer[])this.manager.pendingTransfers.toArray(transfers));
        }

        for (int index = 0; index < transfers.length; ++index)
        {
            Transfer transfer = transfers[index];
            if (transfer.isActive() && transfer.getSession().getStatus() == null)
            {
                // no answer to the request within a minute
                if (Calendar.getInstance().getTimeInMillis() - transfer.getStartedAt().getTimeInMillis() > 60000L)
                {
                    if (this.manager.listener != null)
                    {
                        String text = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed1");
                        if (transfer.kind == this.manager.userPrefs.fileServerUserCode)
                        {
                            text = LocaleUtils.getString("Resources/LocaleInfo", "File_transfer_failed_Server1");
                        }

                        DialogUtils.showMessage(this.manager.listener, text, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, false);
                        // Logging happens only when a panel exists, alongside the dialog.
                        UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, text + " " + transfer.entry.getOwnerCode());
                    }

                    if (this.manager.finishTransfer(transfer, Transfer.FAILED))
                    {
                        return;
                    }
                }
            }
            else if (this.manager.listener == null && transfer.isActive())
            {
                // Without a panel, progress of -1 or at least 100 hands the session to
                // onStateChanged as not cancelled. There -1 ends the transfer as failed and 100 or
                // more starts the completion task.
                int progress = transfer.getSession().getStatus().getProgress();
                if (progress == -1 || progress >= 100)
                {
                    this.manager.onStateChanged(transfer.getSession(), false);
                }
            }
        }

    }
}
