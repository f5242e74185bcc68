package app.attachments2;

import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.utils.SystemUtils;

import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * This class creates the popup menu items and refreshes their state for the selected attachments.
 */
public class FileContextMenuActions
{
  /** Various attachment actions */
  public ActionMenuItem attachAction, openAction, openWithAction, openFolderAction, saveAction, saveAllAction, printAction, emailAction, removeAction, downloadDefaultAction, downloadFromOwnerAction,
                        downloadFromServerAction, propertiesAction;

  /** Separators between groups of menu items */
  PopupSeparator separator1;
  private final PopupSeparator separator2, separator3;

  /** The list of menu items */
  private final ArrayList actions = new ArrayList();

  /** Creates the various menu items for the given listener */
  public FileContextMenuActions(ActionListener listener, boolean allowSaveAll)
  {
    // create the actions
    attachAction = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", "Attach", "Attach", "AttachAction", listener), true);
    openAction = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "Open", "Open", "OpenAction", listener), true);
    openWithAction = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "OpenWith", "OpenWith", "OpenWithAction", listener), true);
    openFolderAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Open_Folder", "FolderAction", listener));
    saveAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", listener));
    saveAllAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Save_all", "SaveAllAction", listener));
    printAction = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/MainPackage/LocaleInfo", "Print", "Print", "PrintAction", listener));
    removeAction = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", "Remove", "Remove", "DeleteAction", listener), true);
    emailAction = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", "Email", "Email", "EMailAction", listener), true);
    downloadDefaultAction = new ActionMenuItem(LocalizedAction.createSharedActionWithTooltip("Resources/LocaleInfo", "DownloadDefault", "DownloadDefault", "DownloadAction", listener), true);
    downloadFromOwnerAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "DownloadFromOwner", "DownloadFromOwnerAction", listener));
    downloadFromServerAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "DownloadFromServer", "DownloadFromServerAction", listener));
    propertiesAction = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Properties", "PropertiesAction", listener));
    // build the list of menu items
    actions.add(attachAction);
    actions.add(separator1 = new PopupSeparator());
    actions.add(openAction);
    // Open With is listed only on Windows, but updateEnabledState still sets its state.
    if (SystemUtils.isWindowsOs())
      actions.add(openWithAction);
    actions.add(openFolderAction);
    // separator3 heads the save group, so updateEnabledState hides them together.
    actions.add(separator3 = new PopupSeparator());
    actions.add(saveAction);
    if (allowSaveAll)
      actions.add(saveAllAction);
    // The unnamed separators are never hidden.
    actions.add(new PopupSeparator());
    actions.add(printAction);
    actions.add(removeAction);
    actions.add(emailAction);
    // separator2 heads the download group and is toggled with it. The from-owner and from-server
    // items are not added to this list, though their visibility is still updated.
    actions.add(separator2 = new PopupSeparator());
    actions.add(downloadDefaultAction);
    actions.add(new PopupSeparator());
    actions.add(propertiesAction);
  }

  /** Return the array of popup menu items for this object */
  public ArrayList getActions()
  {
    // Returns the live list, so changes made by callers affect this object.
    return actions;
  }

  /** This is UI related code for setting the enabled state of the actions */
  public void updateEnabledState(Attachment[] attachments, boolean enabled)
  {
    // A null selection counts as empty, which disables every selection-based action.
    if (attachments == null)
      attachments = new Attachment[0];
    // enable the open actions if there is a selection
    openAction.setEnabled(attachments.length > 0);
    openWithAction.setEnabled(attachments.length > 0);
    // Only the first selected attachment's local path decides whether Open Folder is enabled.
    openFolderAction.setEnabled((attachments.length > 0) && (attachments[0].getLocalPath() != null));
    // use the current list of attachments to determine if the save actions should be shown
    boolean allNew = true;
    // allNew stays true for an empty selection, so the save group is hidden when nothing is
    // selected.
    for (Attachment attachment : attachments)
    {
      if (attachment.getStatus() != 0)
        allNew = false;
    }
    separator3.setVisible(!allNew);
    saveAction.setVisible(!allNew);
    saveAllAction.setVisible(!allNew);
    // allow save if a selection of items is made
    saveAction.setEnabled(attachments.length > 0);
    // set the enabled state of the remove and delete actions
    removeAction.setVisible(enabled);
    removeAction.setEnabled(attachments.length > 0);
    emailAction.setEnabled(attachments.length > 0);
    printAction.setEnabled(attachments.length > 0);
    // check if this set of files contains any server items
    boolean serverFile = false;
    for (int i = 0; i < attachments.length; i++)
    {
      // A server item is one with no local path that is on the server.
      if ((attachments[i].getLocalPath() == null) && attachments[i].isOnServer())
        serverFile = true;
    }
    // show the download items if there are server items
    separator2.setVisible(serverFile);
    downloadDefaultAction.setVisible(serverFile);
    downloadFromOwnerAction.setVisible(serverFile);
    downloadFromServerAction.setVisible(serverFile);
    // set the enabled state of the properties action
    propertiesAction.setEnabled(attachments.length > 0);
  }
}
