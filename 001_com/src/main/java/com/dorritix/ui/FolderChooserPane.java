/*
 * A folder chooser that builds its own FolderChooserDialog on each showDialog call and stores it
 * in dialog, the field that cancelSelection, approveSelection and the dialog's close use and
 * reset. On approval the chosen location is written to the shared SwingHelper.lastDirectory, which
 * createDefault reads as the starting folder of the next chooser. On Windows in files-only mode,
 * approving resolves shell shortcuts: a shortcut to a directory opens that directory, and one to a
 * file replaces that entry of the selection, which getSelectedFile and getSelectedFiles then
 * report until the next showDialog.
 */
package com.dorritix.ui;

import com.jidesoft.swing.FolderChooser;
import com.dorritix.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.UIManager;

public class FolderChooserPane extends FolderChooser {
   FolderChooserDialog dialog = null;
   private File[] lastApprovedFiles = null;

   public FolderChooserPane(String currentDirectoryPath) {
      super(currentDirectoryPath);
      // The start directory becomes the only recent entry, and only when it exists.
      if(currentDirectoryPath != null && (new File(currentDirectoryPath)).exists()) {
         ArrayList list = new ArrayList(1);
         list.add(new File(currentDirectoryPath));
         this.setRecentList(list);
      }

   }

   public static FolderChooserPane createDefault() {
      return createWithDirectory(SwingHelper.lastDirectory);
   }

   public static FolderChooserPane createWithDirectory(String startLocation) {
      return new FolderChooserPane(startLocation);
   }

   public void updateUI() {
      super.updateUI();
   }

   /**
    * Re-declared so that the dialog of this package can fire actions.
    */
   protected void fireActionPerformed(String command) {
      super.fireActionPerformed(command);
   }

   /**
    * Re-declared so that the dialog of this package can fire property changes.
    */
   protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
      super.firePropertyChange(propertyName, oldValue, newValue);
   }

   protected FolderChooserDialog createDialog(Component parent) {
      // The title comes from the UI delegate, so it follows the dialog type and approve text set
      // beforehand.
      String title = this.getUI().getDialogTitle(this);
      this.getAccessibleContext().setAccessibleDescription(title);
      Window window = OptionDialogPane.getOwnerWindow(parent);
      Object dialog;
      // Any owner window that is not a Frame is cast to Dialog, so the parent must sit in one of
      // the two.
      if(window instanceof Frame) {
         dialog = new FolderChooserDialog(this, (Frame)window, false);
      } else {
         dialog = new FolderChooserDialog(this, (Dialog)window, false);
      }

      ((FolderChooserDialog)dialog).setTitle(title);
      ((FolderChooserDialog)dialog).setComponentOrientation(this.getComponentOrientation());
      Container contentPane = ((FolderChooserDialog)dialog).getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(this, "Center");
      // With look-and-feel decorations, the dialog draws its own frame in the file chooser
      // decoration style.
      if(FolderChooserDialog.isDefaultLookAndFeelDecorated() && UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
         ((FolderChooserDialog)dialog).setUndecorated(true);
         ((FolderChooserDialog)dialog).getRootPane().setWindowDecorationStyle(6);
      }

      ((FolderChooserDialog)dialog).pack();
      ((FolderChooserDialog)dialog).setLocationRelativeTo(window);
      return (FolderChooserDialog)dialog;
   }

   public void cancelSelection() {
      this.fireActionPerformed("CancelSelection");
      if(this.dialog != null) {
         this.dialog.close();
      }

   }

   public File getSelectedFile() {
      // Resolved shortcut targets, when present, take precedence over the chooser's own selection.
      return this.lastApprovedFiles != null?this.lastApprovedFiles[0]:super.getSelectedFile();
   }

   public File[] getSelectedFiles() {
      return this.lastApprovedFiles != null?this.lastApprovedFiles:super.getSelectedFiles();
   }

   public void approveSelection() {
      File file = this.getSelectedFile();
      // With no selection the dialog just closes and no action event is fired.
      if(file == null) {
         if(this.dialog != null) {
            this.dialog.close();
         }

      } else {
         // On Windows, resolve shortcuts among the selected files to their targets
         if(File.separatorChar == 92 && this.getFileSelectionMode() == 0) {
            // Mode 0 is files only; entries of this array are replaced in place, and the same
            // array is kept as lastApprovedFiles.
            File[] files = this.getSelectedFiles();

            for(int i = 0; i < files.length; ++i) {
               if(FileUtils.isShortcut(files[i])) {
                  File realFile = FileUtils.resolveShellLink(files[i]);
                  if(realFile != null) {
                     // A shortcut to a directory navigates into it and ends approval, leaving the
                     // dialog open.
                     if(realFile.isDirectory()) {
                        this.setCurrentDirectory(realFile);
                        return;
                     }

                     if(!realFile.equals(files[i])) {
                        this.lastApprovedFiles = files;
                        files[i] = realFile;
                     }
                  }
               }
            }
         }

         // A directory is remembered itself, and a file by its parent folder.
         if(file.isDirectory()) {
            SwingHelper.lastDirectory = file.getAbsolutePath();
         } else {
            SwingHelper.lastDirectory = file.getParent();
         }

         if(this.dialog != null) {
            // The dialog is hidden before listeners run and closed afterwards, so close's property
            // event follows the approval.
            this.dialog.setVisible(false);
         }

         this.fireActionPerformed("ApproveSelection");
         if(this.dialog != null) {
            this.dialog.close();
         }

      }
   }

   public void showDialog(Component parent, String approveButtonText, JRootPane glass) {
      if(parent != null) {
         // The wait cursor is shown while the dialog is built and the directory rescanned.
         parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }

      // Cleared so that resolved files from an earlier showing are not reported again.
      this.lastApprovedFiles = null;
      if(approveButtonText != null) {
         this.setApproveButtonText(approveButtonText);
         // The custom dialog type uses the given approve button text.
         this.setDialogType(JFileChooser.CUSTOM_DIALOG);
      }

      // A new dialog is built on every call and stored before it is shown, so cancel and approve
      // can close it.
      this.dialog = this.createDialog(parent);
      this.rescanCurrentDirectory();
      if(parent != null) {
         parent.setCursor((Cursor)null);
      }

      this.dialog.showAttached(glass, false);
   }
}
