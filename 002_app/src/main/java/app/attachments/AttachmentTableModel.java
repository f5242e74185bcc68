/*
 * Holds AttachmentRow objects and presents them both as an eight-column table and, through
 * ListModel, as a compact labelled list. createRows turns a FileAttachment array into rows, drops
 * some entries, and resolves each row's owner name and local folder; the caller installs the
 * result with the inherited setRows. getCellValue maps each column to a display value, while
 * isCellEditable and setValueAt allow edits to column 1 and the offline column. All of these read
 * shared state from the AttachmentPanel passed in: the current user, settings and upload flags.
 */
package app.attachments;

import com.dorritix.data.UserInfoData;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.ui.table.ListTableModel;
import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.ListItem;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class AttachmentTableModel extends ListTableModel implements ListModel {
  /**
   * Array position is the column index used by getCellValue, isCellEditable and setValueAt, so
   * reordering entries means changing those switches too.
   */
  final TableColumnInfo[] columns = {
      new TableColumnInfo("Resources/LocaleInfo", "File_Name", 100, 10, true),
      new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 100, 10, true),
      new TableColumnInfo("Resources/LocaleInfo", "File_Stamp", 150, 10, true),
      new TableColumnInfo("Resources/LocaleInfo", "Local_File_Path", 150, 10, false),
      new TableColumnInfo("Resources/LocaleInfo", "Local_File_Stamp", 150, 10, false),
      new TableColumnInfo("Resources/LocaleInfo", "FileAvailableOffline", 100, 0, true),
      new TableColumnInfo("Resources/LocaleInfo", "Owner_Name", 100, 10, true),
      new TableColumnInfo("Resources/LocaleInfo", "Size", 50, 10, true)
  };  
  /**
   * Rows taken out by removeRow are collected here rather than discarded.
   */
  ArrayList removedRows;
  final AttachmentPanel dialog;

  AttachmentTableModel(AttachmentPanel dialog) {
    super(dialog.ownerTable);
    this.dialog = dialog;
    setFallbackColumn(0);
    removedRows = new ArrayList();
    setRows(new ArrayList());
  }

  
  AttachmentRow getRow(int row) {
    return (AttachmentRow) getRows().get(row);
  }
  
  /**
   * The index is looked up before removal so the delete event reports the row's old position.
   */
  void removeRow(AttachmentRow row) {
    int i = getRows().indexOf(row);
    removedRows.add(row);
    getRows().remove(row);
    fireTableRowsDeleted(i, i);
  }

  void addRow(AttachmentRow row) {
    // Appends at the end and fires an insert for the new last index, size minus one.
    getRows().add(row);
    int i = getRows().size();
    fireTableRowsInserted(i - 1, i - 1);
  }



  public int getRowCount() {
    return getRows() == null ? 0 : getRows().size();
  }

  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return columns[columnIndex].toString();
  }

  @Override
  public Class getColumnClass(int columnIndex) {
    return getValueAt(0, columnIndex).getClass();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    AttachmentRow row = (AttachmentRow) getRows().get(rowIndex);
    
    
    // Column 1 is editable only when the row's transfer mode equals the current user's id code.
    // Column 5 defers to the panel's isValidSource check on path, flags and non-zero state. Every
    // other column is read-only.
    if ((columnIndex == 1) && row.attachment.getTransferMode() == dialog.currentUser.getUserIDCode()) {
      return true;
    }
    else if (columnIndex == 5) {
      return dialog.isValidSource(row.attachment.getPath(), row.attachment.getFlags(), row.attachment.getState() != 0);
    }
    else {
      return false;
    }
  }
  
  @Override
  public Object getCellValue(Object obj, int colIndex) {
    AttachmentRow row = (AttachmentRow) obj;
    
    switch (colIndex) {
    
      case 0: {
        // Column 0 shows the owner text with the row icon. It is tinted with the panel's
        // invalidColor when a stop time exists and the attachment reports itself expired.
        Color color = null;
        if (row.attachment.getStopTime() != null && row.attachment.isExpired()) {
          color = AttachmentPanel.invalidColor;
        }
        return new SortableListItem(row.attachment.getOwner(), new ItemStyle(color, row.icon), null);
      }
      case 1:
        return new SortableListItem(row.attachment.getFileName(), null, null);
      case 2:
        // The formatted text is shown, and the raw Date is passed alongside it, as the raw size is
        // for column 7.
        return new SortableListItem(LocaleUtils.getDateTimeFormat().format(row.attachment.getStartTime()), null, row.attachment.getStartTime());
      case 3: {
        String localName = row.attachment.getPath() == null ? "" : row.attachment.getPath();
        return new SortableListItem(localName, null, null);
      }
      case 4:
        // Without a local path, both local columns show empty text.
        if (row.attachment.getPath() == null) {
          return new SortableListItem("", null, null);
        }
        else {
          return new SortableListItem(LocaleUtils.getDateTimeFormat().format(row.attachment.getStopTime()), null, row.attachment.getStopTime());
        }
      case 5:
        return row.attachment.getState() == 0 ? Boolean.FALSE : Boolean.TRUE;
      case 6:
        return new SortableListItem(row.fileName, null, null);
      case 7:
        return new SortableListItem(Utils.formatByteSize(row.attachment.getSize(), false), null, row.attachment.getSize());
    }
    return "";
  }
  
  @Override
  public void setValueAt(Object value, int row, int col) {
    AttachmentRow aRow = (AttachmentRow) getRows().get(row);
    
    switch (col) {
      case 1: {
        // Only a changed value is stored. Names over 50 characters are cut, so a 60-character
        // entry keeps characters 0 to 49. Setting iconLoaded makes the row count for the upload
        // check at the end.
        if (!value.toString().equals(aRow.attachment.getFileName())) {
          aRow.attachment.setFileName(value.toString());
          if (aRow.attachment.getFileName().length() > 50) {            
            aRow.attachment.setFileName(aRow.attachment.getFileName().substring(0, 50));            
          }          
          aRow.iconLoaded = true;
        }
        break;
      }
      case 5:
        // Only the row whose transfer mode matches the current user may toggle the column. Other
        // users get an error dialog, and the value is left unchanged.
        if (aRow.attachment.getTransferMode() != dialog.currentUser.getUserIDCode()) {
          DialogUtils.showMessage(dialog, LocaleUtils.getString("Resources/LocaleInfo", "YourNotOwnerWarning"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, false);
          break;
        }
        boolean offline = ((Boolean) value).booleanValue();
        // Turning offline on for a row with no local path opens the attachment through the panel
        // instead. Otherwise, if the source is valid and the file may be stored on the server,
        // state becomes uploadState (on) or 0 (off) and the done time is cleared.
        if (offline && aRow.attachment.getPath() == null) {
          dialog.openAttachment(aRow, false, 0, 0);
        }
        else if (dialog.isValidSource(aRow.attachment.getPath(), aRow.attachment.getFlags(), aRow.attachment.getState() != 0) &&
            dialog.settings.canStoreFileOnServer(new File(aRow.attachment.getPath()), aRow.attachment.getFlags(), true)) {
          aRow.attachment.setState(offline ? dialog.settings.uploadState : 0);
          aRow.attachment.setDoneTime((Date)null);
          aRow.iconLoaded = true;
        }
        break;
    }
    // Runs after either column: with iconLoaded true, autoUpload set and a non-zero
    // FileStoreState, pending uploads start.
    if (aRow.iconLoaded == true) {
      if (dialog.autoUpload && dialog.FileStoreState != 0) {
          dialog.uploadPending(false);
      }
    }
  }

  String getSelectedItems() {
    return "File Attachments Table";
  }

  List createRows(FileAttachment[] attachments) {
    ArrayList rows = new ArrayList(attachments.length);
    String folder;
    // Empty input returns before any settings or user-list lookups.
    if (attachments.length == 0) {
      return rows;
    }
    UserInfoData myData = dialog.settings.getMyUserInfoData();
    UserInfoData[] users = dialog.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);
    boolean isInSandbox = dialog.application.isSandboxRestricted();
    int j;

    for (int i = 0; i < attachments.length; ++i) {
      FileAttachment fatt = attachments[i];

      // For owner code 0 outside the sandbox with a path: the entry is dropped if the file no
      // longer exists, otherwise rebuilt from the file's current length and modification date. In
      // other owner-code-0 cases, an entry whose options lack bit 0x20 and whose size is 0 is
      // logged and dropped.
      if (fatt.getOwnerCode() == 0) {
        if (isInSandbox == false && fatt.getPath() != null) {
          File file = new File(fatt.getPath());
          if (file.exists() == false) {
            continue;
          }

          fatt = new FileAttachment(0, dialog.bFlagJ, dialog.FileStoreState, fatt.getOwner(), fatt.getOwner(),
              file.length(), AttachmentUtils.getFileModifiedDate(file), fatt.getOptions(),
              fatt.getState(), null, file.getAbsolutePath(), dialog.currentUser.getUserIDCode(), AttachmentUtils.getFileModifiedDate(file), 0, 0);
        }
        else if (((fatt.getOptions() & 0x20) != 0) == false &&
                 fatt.getSize() == 0) {
          UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "Unable to attach file: " + fatt.getOwner());
          continue;
        }
      }

      String ownerName = "";
      // When the transfer mode is not the current user's id code, the owner name comes from the
      // first messenger user whose code matches it, and stays empty if none does.
      if (fatt.getTransferMode() != dialog.currentUser.getUserIDCode()) {
        for (j = 0; j < users.length; ++j) {
          if (users[j].getUserCode() == fatt.getTransferMode()) {
            ownerName = users[j].toString();
            break;
          }
        }
      }
      else {
        ownerName = myData.toString();
      }


      AttachmentRow next = new AttachmentRow(fatt, ownerName, dialog.defaultIcon);
      // The folder is the panel's getFolder(false), replaced by firstName for the current user's
      // rows, with the settings' default path as fallback when null.
      folder = dialog.getFolder(false);
      if (next.attachment.getTransferMode() == dialog.currentUser.getUserIDCode()) {
        folder = dialog.firstName;
      }      
      if (folder == null) {
        folder = dialog.settings.defaultPath;
      }

      // Outside the sandbox, iconLoaded records ensureLocalFile's result; inside it,
      // ensureLocalFile is not called.
      if (!isInSandbox) {
        next.iconLoaded = AttachmentUtils.ensureLocalFile(next.attachment, dialog.settings.getUserLocalMachineCode(), folder, dialog.application, false, true);
      }
      next.refreshIcon();
      rows.add(next);
    }

    return rows;
  }

  public int getSize() {
    return getRows() == null ? 0 : getRows().size();
  }
  
  /**
   * Owner text over 30 characters becomes its first 15 characters, three dots and its last 15. A
   * 40-character name keeps characters 0-14 and 25-39, and the full text becomes the tooltip. The
   * size is appended in parentheses.
   */
  public Object getElementAt(int index) {
    AttachmentRow row = (AttachmentRow) getRows().get(index);
    String olabel = row.attachment.getOwner();
    if (olabel.length() > 30) {
      olabel = olabel.substring(0, 15) + "..." +
          olabel.substring(olabel.length() - 15);
    }
    String label = olabel +
        "  (" + Utils.formatByteSize(row.attachment.getSize(), true) + ")";
    ListItem item = new ListItem(row.icon, label);
    if (row.attachment.getOwner().length() > 30) {
      item.setTooltip(row.attachment.getOwner());
    }
    return item;
  }
  
  /**
   * List listeners go into the inherited listenerList, kept apart from other listeners by class.
   */
  public void addListDataListener(ListDataListener listener) {
    listenerList.add(ListDataListener.class, listener);
  }
  public void removeListDataListener(ListDataListener listener) {
    listenerList.remove(ListDataListener .class, listener);
  }
  
  public void notifyContentsChanged(Object source, int index0, int index1) {
    // Listeners are called last to first, all with one CONTENTS_CHANGED event for the given range.
    ListDataListener[] listeners = listenerList.getListeners(ListDataListener.class);
    int i = listeners.length;
    
    ListDataEvent event = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
    
    while (--i >= 0) {
        listeners[i].contentsChanged(event);
    }
  }
  
    
}
