package app.attachments2;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SelectionListener;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

/** Handles callbacks for the user actions activated by the different option menu items */
class FileActionHandler implements SelectionListener, ActionListener
{
  /** Open the selected file */
  static final int ACTION_OPEN_FILE = 1;

  /** Remove the specified files */
  static final int ACTION_REMOVE = 2;

  /** Delete the local copies of the specified files */
  static final int ACTION_DELETE = 3;

  /** Open the folder containing the selected file */
  static final int ACTION_OPEN_FOLDER = 4;

  /** Bring up the file chooser dialog to link a local file to an attachment */
  static final int ACTION_ATTACH = 10;

  /** Open an attachment */
  static final int ACTION_OPEN = 11;

  /** Open an attachment with another application */
  static final int ACTION_OPEN_WITH = 12;

  /** Add the selected files */
  static final int ACTION_ADD_FILES = 13;

  /** User selected a new local file name to save the file as */
  static final int ACTION_SAVE_AS = 14;

  /** The action that this handler performs */
  private int actionType;

  /** The index of the transfer node being actioned */
  private int rowIndex;

  /** The attachment that is being attached or opened */
  private FileTransferNode fileRow;

  /** The array of file rows that are affected by the action */
  private FileTransferNode[] fileRows;

  /** The check box that selects deleting the local files */
  private JCheckBox deleteOriginalBox;

  /** The attachment panel that this action is called for */
  final AttachmentPanel panel;

  // *******************************************************
  // ****************** Constructor ************************
  // *******************************************************

  /** Construct the actionListener */
  FileActionHandler(AttachmentPanel panel, int actionType, int rowIndex, FileTransferNode fileRow)
  {
    // Used for single-row actions. fileRows stays null here, so the remove, delete and save-as
    // paths, which walk fileRows, need one of the other constructors.
    super();
    this.panel = panel;
    this.actionType = actionType;
    this.fileRow = fileRow;
    this.rowIndex = rowIndex;
  }

  /** Construct the actionListener for multiple selections */
  FileActionHandler(AttachmentPanel panel, int actionType, FileTransferNode[] fileRows)
  {
    super();
    this.panel = panel;
    this.fileRows = fileRows;
    this.actionType = actionType;
  }

  /** Construct the actionListener for multiple selections */
  FileActionHandler(AttachmentPanel panel, FileTransferNode[] fileRows, JCheckBox deleteOriginalBox)
  {
    // actionType stays 0 here, which matches none of the ACTION_ constants, so actionPerformed
    // does nothing for this handler. onChoice still works because it branches on its action
    // argument. The remove and delete choices read deleteOriginalBox, which only this constructor
    // sets.
    super();
    this.panel = panel;
    this.fileRows = fileRows;
    this.deleteOriginalBox = deleteOriginalBox;
  }

  // *****************************************************
  // ****************** Public Methods *******************
  // *****************************************************

  /** Called with the choice the user made for the specified action */
  @Override
  public void onChoice(int action, int choice)
  {
    {
      // The action argument, not the stored actionType, picks the branch. Only choice 0 acts,
      // except for ACTION_OPEN_FILE, where any other choice opens the local copy instead.
      if (action == ACTION_OPEN_FILE)
      {
        if (choice == 0)
          panel.prepareAndOpen(fileRow, false, actionType, rowIndex);
        else
          panel.openLocalFile(fileRow, rowIndex);
      }
      else if (action == ACTION_OPEN_FOLDER)
      {
        // Opening the folder reuses prepareAndOpen with ACTION_OPEN_FILE as the action type.
        if (choice == 0)
          panel.prepareAndOpen(fileRow, false, ACTION_OPEN_FILE, rowIndex);
      }
      else if (action == ACTION_ATTACH)
      {
        if (choice == 0)
        {
          // This handler registers itself on the chooser, so an approved selection comes back to
          // actionPerformed, which branches on the stored actionType.
          FileChooserFacade fc = FileChooserFacade.getInstance(panel, false);
          fc.addActionListener(this);
          fc.showUVCOpenDialog(panel.application.getDesktopExtensions().getGlassPaneParent(panel));
        }
      }
      else if ((action == ACTION_REMOVE) || (action == ACTION_DELETE))
      {
        if (choice == 0)
        {
          FileTransferNode row;
          for (int i = 0; i < fileRows.length; i++)
          {
            row = fileRows[i];
            if (row != null)
            {
              // A row leaves the table only for ACTION_REMOVE, and only when edits are allowed or
              // the current user owns the attachment.
              if ((action == ACTION_REMOVE) && (panel.allowEdits || row.attachment.getOwnerId() == panel.globalPool.getUserIDCode()))
                panel.tableModel.removeRow(row);
              if (row.attachment.getLocalPath() != null)
              {
                if (deleteOriginalBox.isSelected())
                  new File(row.attachment.getLocalPath()).delete();
                // A removed row is no longer found (-1), so the info is saved and the row redrawn
                // only for rows still in the table: deletes, or removals that were refused.
                int index = panel.tableModel.getRows().indexOf(row);
                if (index != -1)
                {
                  FileAttachmentUtils.saveAttachmentInfo(row.attachment, panel.application, panel.userPreferences.getUserLocalMachineCode(), null, null, 0, 0, true, false);
                  panel.tableModel.fireTableRowsUpdated(index, index);
                }
              }
            }
          }
          // Saving back happens only for removals, and only when there is a completion callback
          // and an owner is set.
          if ((action == ACTION_REMOVE) && panel.hasCompletionCallback && (panel.ownerId != 0))
            panel.saveAttachments(false);
          panel.updateActions();
        }
      }
    }
  }

  /**
   * Handles the approved selection of the file chooser for the action of this handler.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Only the chooser's approve command acts. Every other command is ignored.
    if (event.getActionCommand().equals("ApproveSelection"))
    {
      FileChooserFacade fc = null;
      File file = null;
      // Only a FileChooserFacade source sets fc, file and the remembered folder.
      if (event.getSource() instanceof FileChooserFacade)
      {
        fc = (FileChooserFacade)event.getSource();
        file = fc.getSelectedFile();
        panel.localPath = file.getParent();
      }
      if (actionType == ACTION_ATTACH)
      {
        // The link is accepted only when the chosen file has the attachment's file name. Otherwise
        // an error dialog is shown and nothing is saved.
        if (file.getName().equals(fileRow.attachment.getFileName()))
        {
          FileAttachmentUtils.saveAttachmentInfo(fileRow.attachment, panel.application, panel.userPreferences.getUserLocalMachineCode(), file.getAbsolutePath(), FileAttachmentUtils.getFileVersionDate(file),
                                                            0, 0, true, false);
          fileRow.loadIcon();
          panel.tableModel.fireTableDataChanged();
          panel.userPreferences.updateUpload(fileRow.attachment, false, true);
          panel.userPreferences.fireFileEvent(panel.ownerType, panel.userIdCode, false, false);
        }
        else
          OptionDialogPane.showDialogSimple(panel, LocaleUtils.getLocaleString("Resources/LocaleInfo", "UpdateLinkInvalid"), LocaleUtils.getLocaleString("Resources/MainPackage/LocaleInfo", "Error"),
                                            0, false);
      }
      else if ((actionType == ACTION_OPEN) || (actionType == ACTION_OPEN_WITH))
      {
        if (panel.messageBar == null)
          return;
        fileRow.iconSize = rowIndex;
        panel.messageBar.start(fileRow, actionType == ACTION_OPEN_WITH, false, file.getAbsolutePath());
      }
      else if (actionType == ACTION_SAVE_AS)
      {
        // For a plain JFileChooser source, localPath becomes the full selected path rather than
        // its parent as above.
        if (event.getSource() instanceof JFileChooser)
        {
          JFileChooser chooser = (JFileChooser)event.getSource();
          file = chooser.getSelectedFile();
          panel.localPath = chooser.getSelectedFile().getAbsolutePath();
        }
        for (int i = 0; i < fileRows.length; i++)
        {
          if (fileRows[i] != null)
          {
            // Files not on the server are copied from their local path. Server files, and copies
            // that fail, fall through to the message bar transfer below.
            if (!fileRows[i].attachment.isOnServer())
            {
              // copy the file instead of doing a transfer into the specified file
              File fileSrc = new File(fileRows[i].attachment.getLocalPath());
              File fileDest = file;
              // With several rows or a folder target, each file gets a unique name inside
              // localPath. A single file aimed at a plain path uses that path as given.
              if (fileRows.length > 1 || file.isDirectory())
              {
                // get a safe file name rather than replacing the existing file when copying to a directory
                fileDest = FileUtils.createUniqueFile(panel.localPath, fileRows[i].attachment.getFileName(), true);
              }
              if (fileDest.equals(fileSrc))
                continue;
              // With several rows, a file whose unique name falls in its own folder is skipped
              // rather than duplicated there.
              if (fileRows.length > 1 && fileDest.getParentFile().equals(fileSrc.getParentFile()))
                continue;
              // On success the copy takes the attachment's date and becomes its recorded local
              // path, and the source is deleted, so this acts as a move.
              if (FileUtils.copyFile(fileSrc, fileDest))
              {
                fileDest.setLastModified(fileRows[i].attachment.getFileDate().getTime());
                FileAttachmentUtils.saveAttachmentInfo(fileRows[i].attachment, panel.application, panel.userPreferences.getUserLocalMachineCode(), fileDest.getAbsolutePath(), fileRows[i].attachment.getFileDate(), 0, 0, true, false);
                fileSrc.delete();
                panel.userPreferences.updateUpload(fileRows[i].attachment, false, false);
                panel.userPreferences.fireFileEvent(panel.ownerType, panel.userIdCode, false, false);
                continue;
              }
            }
            // otherwise transfer the file through the message bar
            if (panel.messageBar == null || fileRows[i].isActive())
              continue;
            fileRows[i].iconSize = rowIndex;
            UserAvailabilityData uad = null;
            File fileDest = file;
            // Here the attachment name is joined to the target without the unique-name step used
            // for copies.
            if (fileRows.length > 1 || file.isDirectory())
              fileDest = new File(file, fileRows[i].attachment.getFileName());
            // The owner's availability is looked up only for attachments owned by someone else.
            if (fileRows[i].attachment.getOwnerId() != panel.globalPool.getUserIDCode())
              uad = panel.application.getMessengerModule().getUserAvailability(fileRows[i].attachment.getOwnerId(), 0, null);
            // Shared attachments start with the second argument true when upload is allowed or the
            // owner is offline. Otherwise only other users' attachments start, with false, and the
            // user's own unshared ones are skipped.
            if ((fileRows[i].attachment.getSharedType() != 0) && (panel.userPreferences.isUploadAllowed(fileRows[i].attachment) || (uad != null && uad.getOnlineStatus() == UserAvailabilityData.OnlineStatus.USEROFFLINE)))
              panel.messageBar.start(fileRows[i], true, false , fileDest.getAbsolutePath());
            else if (fileRows[i].attachment.getOwnerId() != panel.globalPool.getUserIDCode())
              panel.messageBar.start(fileRows[i], false, false, fileDest.getAbsolutePath());
          }
        }
      }
      else if (actionType == ACTION_ADD_FILES)
      {
        File files[] = fc.getSelectedFiles();
        // The row count is taken before adding, so the inserted range covers only new rows. For
        // example, 4 rows with 2 added gives rows 4 to 5.
        int numBegin = panel.table.getRowCount();
        int added = 0;
        for (int i = 0; i < files.length; i++)
        {
          // Paths already in the panel are skipped.
          if (!panel.containsPath(files[i].getAbsolutePath()))
          {
            if (panel.addFile(files[i], false))
              added++;
          }
        }
        if (added > 0)
          panel.tableModel.fireTableRowsInserted(numBegin, numBegin + added - 1);
        // Runs even when nothing was added, as long as a completion callback exists and an owner
        // is set.
        if (panel.hasCompletionCallback && (panel.ownerId != 0))
          panel.saveAttachments(false);
      }
    }
  }
}
