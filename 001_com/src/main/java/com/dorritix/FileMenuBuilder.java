/*
 * Builds the File menu for MainMenuBuilder and keeps its changing items up to date. The
 * constructor adds the items in a fixed order, adding Import, Export and Mail Merge entries only
 * for the enabled features. It also registers this object as the menu's listener, so menuSelected
 * re-reads undo, offline and subscription state each time the menu opens. actionPerformed handles
 * only the Undo and Work Offline commands, whose actions are bound to this object; the constructor
 * binds every other item's action to owner.webDev. The object stays reachable through those
 * registrations, so callers keep only the menu returned by getMenu.
 */
package com.dorritix;

import app.db.RecordSetPool;

import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedCheckBoxMenuItem;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class FileMenuBuilder implements ActionListener, MenuListener{

    ModuleMenu fileMenu;
    /**
     * Kept as a field so menuSelected and actionPerformed can enable, disable and relabel it.
     */
    ActionMenuItem undoItem;
    LocalizedCheckBoxMenuItem workOfflineItem;
    /**
     * Created only when at least one of the four feature flags is true; otherwise these and
     * mailMergeItem stay null, which is why menuSelected null-checks them.
     */
    ModuleMenu importMenu, exportMenu;
    ActionMenuItem mailMergeItem, accountItem, changePasswordItem;
    final MainMenuBuilder owner;

    /**
     * Each flag adds its own import and export entries, except tasks, which get only export
     * entries for tasks and projects; the address-book flag also puts Mail Merge at the top level
     * of the File menu.
     */
    FileMenuBuilder(MainMenuBuilder owner, boolean enabledPOP3, boolean enabledWAB, boolean enabledTASK, boolean enabledCAL) {
        this.owner = owner;

        fileMenu = new ModuleMenu("Resources/LocaleInfo", "File", "FileMenuAction", true);

        // Undo uses getOrCreateAction with this object as its listener, so its command reaches
        // actionPerformed below rather than owner.webDev.
        undoItem = new ActionMenuItem(LocalizedAction.getOrCreateAction(
            "Resources/MainPackage/LocaleInfo", "Undo", "Undo", "UndoAction", this, true, true, false));
        ActionMenuItem signOutItem = new ActionMenuItem(LocalizedAction.createSharedAction(
            "Resources/LocaleInfo", "Sign_Out", "SignOutAction", owner.webDev));
        ActionMenuItem switchItem = new ActionMenuItem(LocalizedAction.createSharedAction(
            "Resources/LocaleInfo", "Switch_Identity...", "SwitchIdentityAction", owner.webDev));
        ActionMenuItem refreshItem = new ActionMenuItem(LocalizedAction.createSharedAction(
            "Resources/MainPackage/LocaleInfo", "Refresh/Reconnect", "RefreshAction", owner.webDev));
        ActionMenuItem userInfoItem = new ActionMenuItem(LocalizedAction.createSharedAction(
            "Resources/LocaleInfo", "Edit_Your_Information...", "EditUserInfoAction", owner.webDev));

        fileMenu.add(undoItem);
        fileMenu.add(new PopupSeparator());
        fileMenu.add(signOutItem);
        fileMenu.add(switchItem);
        fileMenu.add(refreshItem);
        fileMenu.add(userInfoItem);

        fileMenu.add(new PopupSeparator());

        if (enabledPOP3 || enabledWAB || enabledCAL || enabledTASK) {
            importMenu = new ModuleMenu("Resources/LocaleInfo", "Import", null, false);
            fileMenu.add(importMenu);
            exportMenu = new ModuleMenu("Resources/LocaleInfo", "Export", null, false);
            fileMenu.add(exportMenu);

            if (enabledPOP3) {
                final ActionMenuItem importEmailItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Email_Messages...", "ImportInboxAction", owner.webDev));
                final ActionMenuItem exportEmailItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Email_Messages...", "ExportInboxAction", owner.webDev));
                importMenu.add(importEmailItem);
                exportMenu.add(exportEmailItem);
            }
            if (enabledWAB) {
                final ActionMenuItem importWABItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Address_Book_Items...", "ImportAddressBookAction", owner.webDev));
                final ActionMenuItem exportWABItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Address_Book_Items...", "ExportAddressBookAction", owner.webDev));
                importMenu.add(importWABItem);
                exportMenu.add(exportWABItem);
                mailMergeItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Mail_Merge...", "MailMergeAction", owner.webDev));
                fileMenu.add(mailMergeItem);
            }
            if (enabledCAL) {
                final ActionMenuItem importCalendarItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Calendar_Items...", "ImportCalendarAction", owner.webDev));
                final ActionMenuItem exportCalendarItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Calendar_Items...", "ExportCalendarAction", owner.webDev));
                importMenu.add(importCalendarItem);
                exportMenu.add(exportCalendarItem);
            }
            if (enabledTASK) {
                final ActionMenuItem exportTaskItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Task_Items...", "ExportTaskAction", owner.webDev));
                final ActionMenuItem exportProjectItem = new ActionMenuItem(
                    LocalizedAction.createSharedAction("Resources/LocaleInfo", "Project_Items...", "ExportProjectAction", owner.webDev));
                exportMenu.add(exportTaskItem);
                exportMenu.add(exportProjectItem);
            }

            // Closes the import/export group; with all flags false no extra separator is added, so
            // the earlier one alone divides the identity items from the account items.
            fileMenu.add(new PopupSeparator());
        }

        changePasswordItem = new ActionMenuItem(LocalizedAction.createSharedAction(
            "Resources/LocaleInfo", "Change_Password...", "ChangePasswordAction", owner.webDev));
        accountItem = new ActionMenuItem(LocalizedAction.createSharedAction(
            "Resources/LocaleInfo", "Account_Maintenance...", "AccountMaintenanceAction", owner.webDev));
        final ActionMenuItem printItem = new ActionMenuItem(LocalizedAction.getOrCreateAction(
            "Resources/MainPackage/LocaleInfo", "Print...", "Print...", "PrintAction", owner.webDev, true, false, false));
        final ActionMenuItem printPreviewItem = new ActionMenuItem(LocalizedAction.createSharedAction(
            "Resources/MainPackage/LocaleInfo", "Print_Preview...", "PrintPreviewAction", owner.webDev));

        fileMenu.add(changePasswordItem);
        fileMenu.add(accountItem);
        // Preferences is left out when the macOS integration is active, unless webDev reports
        // nativeSwingReady; with macSpecialEnabled false it is always shown.
        if (!owner.macSpecialEnabled || owner.webDev.nativeSwingReady) {
            final ActionMenuItem prefItem = new ActionMenuItem(
                LocalizedAction.createSharedAction("Resources/LocaleInfo", "Options_and_Preferences...", "PreferencesAction", owner.webDev));
            fileMenu.add(prefItem);
        }

        fileMenu.add(new PopupSeparator());

        fileMenu.add(printPreviewItem);
        fileMenu.add(printItem);

        // Its action also targets this object; the check box has already toggled its selection
        // when actionPerformed reads it.
        workOfflineItem = new LocalizedCheckBoxMenuItem(
            LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Work_Offline", "WorkOfflineAction", this));

        fileMenu.add(new PopupSeparator());
        fileMenu.add(workOfflineItem);

        // Registered last, so every opening of the menu refreshes the item states through
        // menuSelected.
        fileMenu.addMenuListener(this);
    }

    public ModuleMenu getMenu() {
        return fileMenu;
    }

    /**
     * Commands are matched against the literal strings given to the action factories above; any
     * other command does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand == "UndoAction") {
            // If the undo stack has emptied since the menu was last opened, the item is disabled
            // instead of undoing.
            if (!owner.application.getUndoManager().canUndo()) {
                undoItem.setEnabled(false);
                return;
            }

            // When isLastOperationNotUndoableEdit is false the edit is undone at once; when true,
            // the user is warned with the undo presentation name, and the undo runs only on YES,
            // so NO and CANCEL both leave the stack untouched.
            if (!owner.application.getUndoManager().isLastOperationNotUndoableEdit()) {
                owner.application.getUndoManager().undo();
            } else if (OptionDialogPane.showConfirmDialog(
                owner.application.getDesktopExtensions().getActiveFrame(),
                LocaleUtils.getText("Resources/LocaleInfo", "LastOperationCannotBeUndone") + "\n" + owner.application.getUndoManager().getUndoPresentationName(),
                LocaleUtils.getText("Resources/MainPackage/LocaleInfo", "Warning"),
                OptionDialogPane.YES_NO_CANCEL_OPTION) == OptionDialogPane.YES_OPTION)
            {
                owner.application.getUndoManager().undo();
            }
        } else if (actionCommand == "WorkOfflineAction") {
            // The check box's new selection is pushed to the session of the global pool, which
            // must be a RecordSetPool or the cast throws ClassCastException.
            boolean workingOff = workOfflineItem.isSelected();
            ((RecordSetPool)owner.application.getGlobalPool()).getSession().setOffline(workingOff);
        }
    }

    /**
     * Runs each time the File menu opens, so item states reflect the pool and undo manager at that
     * moment rather than when the menu was built.
     */
    @Override
    public void menuSelected(MenuEvent event) {
        // Work Offline can be used only with local caching and a GOLD1 subscription, while its
        // tick always mirrors the pool's actual offline flag.
        workOfflineItem.setEnabled(owner.application.getGlobalPool().isLocalCachingEnabled() &&
                owner.preferences.isSubscribedUser("GOLD1", false, null, null));
        workOfflineItem.setSelected(owner.application.getGlobalPool().isWorkingOffline());

        undoItem.setEnabled(owner.application.getUndoManager().canUndo());
        // The label shows the pending edit's presentation name and falls back to the localized
        // Undo text when nothing can be undone.
        undoItem.setText(owner.application.getUndoManager().canUndo() ?
              owner.application.getUndoManager().getUndoPresentationName() :
                LocaleUtils.getText("Resources/MainPackage/LocaleInfo", "Undo"));
        // Items that need the server are disabled while the pool works offline and enabled again
        // once it is back online.
        if (importMenu != null)
            importMenu.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
        if (exportMenu != null)
            exportMenu.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
        if (mailMergeItem != null)
            mailMergeItem.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
        if (accountItem != null)
            accountItem.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
        if (changePasswordItem != null)
            changePasswordItem.setEnabled(!owner.application.getGlobalPool().isWorkingOffline());
    }

    /**
     * Closing or cancelling needs no work, since every state is recomputed on the next open.
     */
    @Override
    public void menuDeselected(MenuEvent event) {}

    @Override
    public void menuCanceled(MenuEvent event) {}
}
