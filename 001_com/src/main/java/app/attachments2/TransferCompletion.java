/*
 * Finishes a completed download in two steps. run copies the temp file to the requested path, sets
 * its modification time, stores the attachment info, updates upload state for flagged attachments,
 * fires an event and reports the transfer through a remote procedure. runSwingUpdate then marks
 * the item completed, or failed if the copy did not produce the target file.
 */
package app.attachments2;

import app.transfer.TransferInfo;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.FileUtils;

import java.io.File;
import java.util.Date;

class TransferCompletion
  implements SwingUpdateTask
{
  final FileTransferManager owner;
  final TransferInfo event;
  final TransferItem transfer;
  /**
   * Set only when the copy fails or the target is missing, and read by runSwingUpdate.
   */
  private boolean failed;

  TransferCompletion(FileTransferManager owner, TransferInfo event, TransferItem item)
  {
    this.owner = owner;
    this.event = event;
    this.transfer = item;
    this.failed = false;
  }

  @Override
  public void run() {
    File downloadedFile = this.event.getTransfer().getFile();
    File targetFile = new File(this.event.getPath());

    if ((FileUtils.copyFile(downloadedFile, targetFile)) && (targetFile.exists())) {
      Date fileDate = this.transfer.attachment.getFileDate();

      // Downloads from the server take the server's file date when it has one, and otherwise the
      // attachment's own date.
      if ((this.transfer.direction == this.owner.userPrefs.serverUserIDCode) && (this.transfer.attachment.getServerFileDate() != null)) {
        fileDate = this.transfer.attachment.getServerFileDate();
      }
      targetFile.setLastModified(fileDate.getTime());
      FileAttachmentUtils.saveAttachmentInfo(this.transfer.attachment, this.owner.application, this.owner.userPrefs.getUserLocalMachineCode(), this.event.getPath(), FileAttachmentUtils.getFileVersionDate(targetFile), this.transfer.attachment.getVersion(), this.transfer.attachment.getComment(), true, false);

      if ((this.transfer.attachment.getFlags() & 0x100) > 0) {
        this.owner.userPrefs.updateUpload(this.transfer.attachment, false, this.transfer.attachment
                .getOwnerUserIDCode() == this.owner.application.getGlobalPool().getUserIDCode());
      }
      this.owner.userPrefs.fireFileAttachmentEvent(this.transfer.attachment, false, false);
      RemoteProcedureInterface remoteProcedure = this.owner.application.getGlobalPool().getRemoteProcedure("GV_FileAttachmentTransferDetails_370", 7, null);

      remoteProcedure.setParamValue(0, (short)0);
      remoteProcedure.setParamValue(1, 0);
      remoteProcedure.setParamValue(2, this.transfer.attachment.getCode());
      remoteProcedure.setParamValue(3, this.owner.application.getGlobalPool().getUserIDCode());
      remoteProcedure.setParamValue(4, fileDate, true);
      remoteProcedure.setParamValue(5, (short)0);
      // The last parameter is 64 for server downloads and 0 for direct ones, and the same date set
      // on the file is reported.
      remoteProcedure.setParamValue(6, (short)(this.transfer.direction == this.owner.userPrefs.serverUserIDCode ? 64 : 0));
      remoteProcedure.executeSql(2);
      remoteProcedure.close();
    }
    else {
      this.failed = true;
    }
  }

  @Override
  public void runSwingUpdate() {
    // Any exception in run leaves failed false, so only the copy check decides the final state.
    this.owner.finishTransfer(this.transfer, !this.failed ? TransferItem.STATE_COMPLETED : TransferItem.STATE_FAILED);
  }
}
