/*
 * Builds the attachment context menu. The constructor wraps actions from ActionFactory in menu
 * items and lays them out with separators in a fixed order. updateEnabledState later enables,
 * disables, shows or hides those items according to the attachments passed in. Callers take the
 * ordered list from getItems and should call updateEnabledState again whenever the selection
 * changes.
 */
package app.attachments;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.utils.SystemUtils;

import java.awt.event.ActionListener;
import java.util.ArrayList;

public class AttachmentMenuBuilder {
  /**
   * Public so callers can reach each item directly. All of them are created in the constructor,
   * whether or not they end up in the list.
   */
  public LocalizedMenuItem attachAction;
  public LocalizedMenuItem openAction;
  public LocalizedMenuItem openWithAction;
  public LocalizedMenuItem openFolderAction;
  public LocalizedMenuItem saveAction;
  public LocalizedMenuItem saveAllAction;  
  public LocalizedMenuItem printAction;
  public LocalizedMenuItem emailAction;
  public LocalizedMenuItem removeAction;
  public LocalizedMenuItem downloadDefaultAction;
  public LocalizedMenuItem downloadFromOwnerAction;
  public LocalizedMenuItem downloadFromServerAction;
  public LocalizedMenuItem propertiesAction;
  MenuSeparator firstSeparator;
  /**
   * The second and third separators are kept so updateEnabledState can hide them together with the
   * save and download items.
   */
  private MenuSeparator thirdSeparator;
  private MenuSeparator secondSeparator;
  private ArrayList items = new ArrayList();

  /**
   * isSaveAll decides whether Save all is listed, and Open with is listed only on Windows. The
   * actions use the same resource, key and command arguments as the toolbar builder, so both send
   * the same commands to the listener.
   */
  public AttachmentMenuBuilder(ActionListener actionListener, boolean isSaveAll) {
    attachAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Attach", "Attach", "AttachAction", actionListener), true);
    openAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Open", "Open", "OpenAction", actionListener), true);
    openWithAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "OpenWith", "OpenWith", "OpenWithAction", actionListener), true);
    openFolderAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Open_Folder", "FolderAction", actionListener));
    saveAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", actionListener));
    saveAllAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Save_all", "SaveAllAction", actionListener));    
    printAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Print", "Print", "PrintAction", actionListener));
    removeAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Remove", "Remove", "DeleteAction", actionListener), true);
    emailAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Email", "Email", "EMailAction", actionListener), true);
    downloadDefaultAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "DownloadDefault", "DownloadDefault", "DownloadAction", actionListener), true);
    downloadFromOwnerAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "DownloadFromOwner", "DownloadFromOwnerAction", actionListener));
    downloadFromServerAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "DownloadFromServer", "DownloadFromServerAction", actionListener));
    propertiesAction = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Properties", "PropertiesAction", actionListener));
    
    // Example: on a non-Windows system with isSaveAll false, the list holds 14 entries: Attach,
    // separator, Open, Open folder, separator, Save, separator, Print, Remove, Email, separator,
    // Download default, separator, Properties.
    items.add(attachAction);
    items.add(firstSeparator = new MenuSeparator());
    items.add(openAction);
    if (SystemUtils.isWindowsOs()) items.add(openWithAction);
    items.add(openFolderAction);    
    items.add(secondSeparator = new MenuSeparator());
    items.add(saveAction);
    if (isSaveAll) items.add(saveAllAction);    
    items.add(new MenuSeparator());
    items.add(printAction);
    items.add(removeAction);
    items.add(emailAction);
    items.add(thirdSeparator = new MenuSeparator());
    items.add(downloadDefaultAction);    
    items.add(new MenuSeparator());
    items.add(propertiesAction);
  }

  /**
   * Returns the internal list itself, so changes made by the caller alter this builder's list.
   */
  public ArrayList getItems() {
    return items;
  }

  public void updateEnabledState(FileAttachment[] attachments, boolean fromRemoteStore) {
    // A null array is treated as empty, which disables every item that needs at least one
    // attachment.
    if (attachments == null) {
      attachments = new FileAttachment[0];
    }

    openAction.setEnabled(attachments.length > 0);
    openWithAction.setEnabled(attachments.length > 0);
    // Only the first attachment's path is checked.
    openFolderAction.setEnabled(attachments.length > 0 && attachments[0].getPath() != null);

    // the save items are only shown when some attachment has a non-zero owner code
    boolean isOnline = true;
    // isOnline turns false as soon as any attachment has a non-zero owner code. For owner codes
    // {0, 7} the save items and their separator are shown; for {0, 0} or an empty array they stay
    // hidden.
    for (int i = 0; i < attachments.length; ++i) {
      if (attachments[i].getOwnerCode() != 0) {
        isOnline = false;
      }
    }

    secondSeparator.setVisible(isOnline == false);
    saveAction.setVisible(isOnline == false);
    saveAllAction.setVisible(isOnline == false);

    saveAction.setEnabled(attachments.length > 0);
    // Remove is hidden rather than disabled when the attachments come from the remote store.
    removeAction.setVisible(fromRemoteStore == false);
    removeAction.setEnabled(attachments.length > 0);
    emailAction.setEnabled(attachments.length > 0);
    printAction.setEnabled(attachments.length > 0);

    boolean hasDownloads = false;
    // hasDownloads is true when at least one attachment has a local path and reports itself
    // expired. Only then are the download items and the third separator shown.
    for (int i = 0; i < attachments.length; ++i) {
      if (attachments[i].getPath() != null && attachments[i].isExpired()) {
        hasDownloads = true;
      }
    }
        
    thirdSeparator.setVisible(hasDownloads);
    downloadDefaultAction.setVisible(hasDownloads);
    downloadFromOwnerAction.setVisible(hasDownloads);
    downloadFromServerAction.setVisible(hasDownloads);
    
    propertiesAction.setEnabled(attachments.length > 0);
  }

}
