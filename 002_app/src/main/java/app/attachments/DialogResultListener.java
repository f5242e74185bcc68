package app.attachments;

import com.dorritix.data.UserAvailabilityData;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.richtext.OptionPaneCallback;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class implements the ActionListener and OptionPaneCallback interfaces.
 */

class DialogResultListener implements OptionPaneCallback, ActionListener {
    final AttachmentPanel owner;
    AttachmentRow item;
    int actionKind;
    int sourceIndex;
    AttachmentRow[] items;
    JCheckBox deleteSourceBox;

    /**
     * onOptionSelected compares the option it receives against these, while actionPerformed
     * dispatches on actionKind.
     */
    final static int OPEN = 1;
    final static int REMOVE = 2;
    final static int DELETE = 3;
    final static int RESUME = 4;
    final static int RENAME = 10;
    final static int MOVE = 11;
    final static int SAVE_AS = 12;
    final static int ADD_FILES = 13;
    final static int SAVE_TO_DIRECTORY = 14;


    DialogResultListener(AttachmentPanel aPanel, int aActionKind, int fromTable, AttachmentRow anItem) {
        owner = aPanel;
        actionKind = aActionKind;
        item = anItem;
        sourceIndex = fromTable;
    }
    DialogResultListener(AttachmentPanel aPanel, int aType, AttachmentRow[] list) {
        owner = aPanel;
        items = list;
        actionKind = aType;
    }
    /**
     * REMOVE/DELETE confirmation: deleteSourceBox must be set here, since the other constructors
     * leave it null and onOptionSelected reads it for items with a local path. actionKind and
     * sourceIndex stay 0.
     */
    DialogResultListener(AttachmentPanel aPanel, AttachmentRow[] list, JCheckBox chk) {
        owner = aPanel;
        items = list;
        deleteSourceBox = chk;
    }

    /**
     *This is the main event processing routine of this class.
     * @param theOption The option that caused this to be called.
     * @param index The index of the selected button, 0 being the first.
     */

    public void onOptionSelected(int theOption, int index) {
        if (theOption == OPEN){
            if(index == 0){
                owner.openAttachment(item, false, actionKind, sourceIndex);
            }else{
                // Any button other than the first opens the local copy instead.
                owner.openLocalFile(item, sourceIndex);
            }
        }else if (theOption == RESUME) {
            if (index == 0) {
                // A resume always opens with kind 1, not the stored actionKind.
                owner.openAttachment(item, false, 1, sourceIndex);
            }
        }else if(theOption == RENAME){
            if (index == 0) {
                //Show the Update from File Dialog.
                FileChooserFacade dlg = FileChooserFacade.getInstance(owner, false);
                // The chooser result arrives in actionPerformed, which acts only if actionKind is
                // RENAME.
                dlg.addActionListener(this);
                dlg.showUVCOpenDialog(owner.application.getDesktopExtensions().getGlassPaneParent(owner));
            }
        }else if(theOption == REMOVE || theOption == DELETE){
            if (index == 0) {
                for(int i = 0; i < items.length; i++){
                    if(items[i] == null){
                        continue;
                    }
                    if(theOption == REMOVE){//Also taken out of the list.
                        // DELETE keeps the row and clears only its local file; REMOVE also drops
                        // the row.
                        owner.tableModel.remove(items[i]);
                    }
                    //Delete the local file if requested and clear the local path.
                    if(items[i].transfer.getLocalPath() != null){
                        if(deleteSourceBox.isSelected()){
                            new File(items[i].transfer.getLocalPath()).delete();
                        }
                        // Passing a null path clears the local file record.
                        AttachmentUtils.updateFileRecord(items[i].transfer, owner.application, owner.module.getUserLocalMachineCode(), null, null, 0, 0, true);
                        int index1 = owner.tableModel.getItems().indexOf(items[i]);
                        owner.tableModel.fireRowsDeleted(index1, index1);
                    }

                }
                // Buttons are refreshed once after all items are processed.
                owner.updateButtons();
            }
        }

    }


    /**
     * This implements the ActionListener interface. This is called when the user
     * is done selecting the file(s).
     * @param e The action event fired by the file selection.
     */

    public void actionPerformed(ActionEvent e) {
        // Cancel and any other chooser command are ignored.
        if(!e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)){
            return;
        }
        FileChooserFacade dlg = null;
        File aFile = null;
        // dlg and aFile are set only for a FileChooserFacade source; SAVE_TO_DIRECTORY also reads
        // a plain JFileChooser source.
        if(e.getSource() instanceof FileChooserFacade){
            dlg = (FileChooserFacade)e.getSource();
            aFile = dlg.getSelectedFile();
            owner.lastDirectory = aFile.getParent();
        }
        if(actionKind == RENAME){
            //The file name must be the same
            if(aFile.getName().equals(item.transfer.getFileName())){
                AttachmentUtils.updateFileRecord(item.transfer, owner.application, owner.module.getUserLocalMachineCode(), aFile.getAbsolutePath(), AttachmentUtils.getFileModifiedDate(aFile), 0, 0, true);
                item.refreshIcon();
                owner.tableModel.fireTableDataChanged();
                owner.module.validatePaths(item.transfer, false, true);
                //Refresh the table.
                owner.module.refresh(owner.currentView, owner.sortColumn, false, false);
            }else{//It was not valid.
                DialogUtils.showMessage(owner, LocaleUtils.getString("Resources/LocaleInfo", "UpdateLinkInvalid"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, false);
            }
        }else if ((actionKind == MOVE || actionKind == SAVE_AS)) {

            if (owner.transferHandler == null) {
                return;
            }

            // stateCode carries the originating view to the handler.
            item.stateCode = sourceIndex;

            //A Plug-In is handling this.
            owner.transferHandler.handleItem(item, actionKind == SAVE_AS, false, aFile.getAbsolutePath());


        }else if(actionKind == SAVE_TO_DIRECTORY){

            if(e.getSource() instanceof JFileChooser){
                JFileChooser j = (JFileChooser)e.getSource();
                aFile = j.getSelectedFile();
                owner.lastDirectory = j.getSelectedFile().getAbsolutePath();
            }

            for(int i = 0; i < items.length; i++){
                if(items[i] == null){
                    continue;
                }

                // Unsynced items are first copied locally; a failed copy falls through to the
                // transfer handler below.
                if(!items[i].transfer.isSynced()){

                    //Copy the local file directly when possible instead of starting a transfer.
                    File f = new File(items[i].transfer.getLocalPath());
                    File f1 = aFile;
                    // With several items, or a directory chosen, each item gets its own target in
                    // lastDirectory.
                    if(items.length > 1 || f1.isDirectory()){
                        f1 = FileUtils.getTargetFile(owner.lastDirectory, items[i].transfer.getFileName(), true);
                    }
                    // Nothing is copied onto itself, and with several items nothing is copied into
                    // the directory it came from.
                    if(f1.equals(f) || (items.length > 1 && f1.getParentFile().equals(f.getParentFile()))){//Must be a different file.
                        continue;
                    }

                    if(FileUtils.copyFile(f, f1)){
                        //Keep the original modified date on the copy.
                        f1.setLastModified((items[i].transfer.getModifiedDate()).getTime());

                        //Save the path and the date and commit it.
                        AttachmentUtils.updateFileRecord(items[i].transfer, owner.application, owner.module.getUserLocalMachineCode(), f1.getAbsolutePath(), items[i].transfer.getModifiedDate(), 0, 0, true);

                        // The source is deleted only after the record points at the copy, which
                        // makes this a move.
                        f.delete();
                        owner.module.validatePaths(items[i].transfer, false, false);
                        //Refresh the table.
                        owner.module.refresh(owner.currentView, owner.sortColumn, false, false);

                        continue;//Try for the next one.
                    }

                }

                // Busy items are skipped, as is everything when no handler is set.
                if(owner.transferHandler == null || items[i].isBusy()){
                    continue;//A plug-in must handle the transfer.
                }
                items[i].stateCode = sourceIndex;

                //Target file within the chosen location.
                File dir = aFile;
                // dir is the target file path, not a directory, once a file name has been added to
                // it.
                if(items.length > 1 || dir.isDirectory()){
                    dir = new File(aFile, items[i].transfer.getFileName());
                }

                //Get the user's availability.
                UserAvailabilityData foo = null;
                // Availability is only looked up for items owned by another user.
                if(items[i].transfer.getUserId() != owner.currentUser.getUserIDCode()){
                    //Only ask if the item belongs to another user.
                    foo = owner.application.getMessengerModule().getUserAvailability(items[i].transfer.getUserId(), 0, null);
                }

                //A Plug-In is handling this.
                if(items[i].transfer.getSize() != 0 && (owner.module.isAvailable(items[i].transfer) || (foo != null && foo.getOnlineStatus() == 51))){
                    owner.transferHandler.handleItem(items[i], true, false, dir.getAbsolutePath());
                }else if(items[i].transfer.getUserId() != owner.currentUser.getUserIDCode()){
                    owner.transferHandler.handleItem(items[i], false, false, dir.getAbsolutePath());
                }
            }

        }else if(actionKind == ADD_FILES){
            File[] files = dlg.getSelectedFiles();
            int last;
            // Old row count, so the inserted range starts at the previous end.
            last = owner.table.getRowCount();
            int i;
            int added = 0;
            for (i = 0; i < files.length; i++) {
                if (!owner.containsPath(files[i].getAbsolutePath())) {
                    if (owner.addFile(files[i])) {
                        added++;
                    }
                }
            }
            if (added > 0) {
                owner.tableModel.fireTableRowsInserted(last, last + added - 1);
            }
        }
    }

}
