/*
 * Finishes a downloaded attachment in two phases. run copies the received temporary file to the
 * chosen destination and records the transfer; runSwingUpdate then reports the outcome to
 * TransferManager.finishTransfer. The failed flag carries the result from the first phase to the
 * second, so runSwingUpdate must follow run. finishTransfer deletes the temporary file, which is
 * why the copy has to happen before that call.
 */
package app.attachments;

import app.transfer.TransferCallback;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.FileUtils;

import java.io.File;
import java.util.Date;

class TransferCompletionTask implements SwingTask
{
    private boolean failed;
    final TransferCallback transferEvent;
    final Transfer transfer;
    final TransferManager manager;

    TransferCompletionTask(TransferManager manager, TransferCallback transferEvent, Transfer transfer)
    {
        this.manager = manager;
        this.transferEvent = transferEvent;
        this.transfer = transfer;
        this.failed = false;
    }

    public void run()
    {
        File src = transferEvent.getStatus().getFile();
        File dest = new File(transferEvent.getFileName());
        if (FileUtils.copyFile(src, dest) && dest.exists())
        {
            // The copy's timestamp is the transfer's start time. File store transfers that have a
            // done time use that instead, and the same date is sent to the remote procedure below.
            Date modifiedDate = transfer.entry.getStartTime();
            if (transfer.kind == manager.userPrefs.fileServerUserCode && transfer.entry.getDoneTime() != null)
            {
                modifiedDate = transfer.entry.getDoneTime();
            }

            dest.setLastModified(modifiedDate.getTime());
            AttachmentUtils.updateFileRecord(transfer.entry, manager.application, manager.userPrefs.getUserLocalMachineCode(), transferEvent.getFileName(), AttachmentUtils.getFileModifiedDate(dest), transfer.entry.getErrors(), transfer.entry.getSpeed(), true);
            manager.userPrefs.saveAttachment(transfer.entry, false, false);
            // Records the transfer on the server through a stored procedure with seven parameters.
            // The last one differs only in whether the file came through the file store.
            RemoteProcedureInterface rpif = manager.application.getGlobalPool().getRemoteProcedure("GV_FileAttachmentTransferDetails_370", 7, null);
            rpif.setParamValue(0, (short) 0);
            rpif.setParamValue(1, 0);
            rpif.setParamValue(2, transfer.entry.getOwnerCode());
            rpif.setParamValue(3, manager.application.getGlobalPool().getUserIDCode());
            rpif.setParamValue(4, modifiedDate, true);
            rpif.setParamValue(5, (short) 0);
            rpif.setParamValue(6, transfer.kind == manager.userPrefs.fileServerUserCode ? (short) 64 : (short) 0);
            rpif.executeSql(2);
            rpif.close();
        }
        else
        {
            // Set when the copy reports failure or leaves no destination file; nothing is recorded
            // in that case.
            this.failed = true;
        }
    }

    public void runSwingUpdate()
    {
        manager.finishTransfer(transfer, !this.failed ? Transfer.COMPLETED : Transfer.FAILED);
    }
}
