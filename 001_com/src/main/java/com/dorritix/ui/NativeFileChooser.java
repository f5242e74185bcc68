/*
 * A FileChooserFacade over an AWT FileDialog owned by the parent's window and starting in the
 * given directory. The open and save show methods set the dialog mode and a title from UIManager,
 * try SheetDialog.showModalSheet, and show the dialog directly when that returns false. When the
 * dialog returns with a file chosen, the one stored listener gets an ApproveSelection event;
 * cancelling sends nothing. Multi-file calls reach FileDialog methods through reflection.
 */
package com.dorritix.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;

import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class NativeFileChooser extends FileChooserFacade {
   FileDialog dialog;
   ActionListener listener = null;

   NativeFileChooser(Component parent, String s) {
      Window w = OptionDialogPane.getOwnerWindow(parent);
      // A Dialog owner is used as such; any other owner window is cast to Frame.
      if(w instanceof Dialog) {
         dialog = new FileDialog((Dialog)w);
      } else {
         dialog = new FileDialog((Frame)w);
      }

      dialog.setDirectory(s);
   }

   public File getSelectedFile() {
      String s = dialog.getFile();
      // Null when nothing was chosen; otherwise the name is resolved against the dialog's
      // directory.
      return s == null?null:new File(dialog.getDirectory(), s);
   }

   public File[] getSelectedFiles() {
      try {
         // FileDialog.getFiles is looked up reflectively so older runtimes without it still work
         Method method = FileDialog.class.getDeclaredMethod("getFiles", new Class[0]);
         return (File[])method.invoke(this.dialog, new Object[0]);
      } catch (Throwable e) {
         // If the reflective call fails, the single chosen name is wrapped in an array, or null
         // comes back when none was chosen.
         String filename = dialog.getFile();
         return filename == null ? null : new File[] {new File(filename)};
      }
   }

   public void setSelectedFile(File file) {
      // A bare name without a parent keeps the current directory.
      if(file.getParentFile() != null) {
         dialog.setDirectory(file.getParentFile().getAbsolutePath());
      }

      dialog.setFile(file.getName());
   }

   public void setSelectedFiles(File[] files) {
   }

   public void setDialogTitle(String title) {
      dialog.setTitle(title);
   }

   public void setMultiSelectionEnabled(boolean enabled) {
      try {
         // Any failure, such as a runtime without setMultipleMode, is ignored and the mode stays
         // unchanged.
         Method method = FileDialog.class.getDeclaredMethod("setMultipleMode", new Class[]{Boolean.TYPE});
         method.invoke(dialog, new Object[]{Boolean.valueOf(enabled)});
      } catch (Throwable e) {
         ;
      }

   }

   public int getDialogType() {
      // FileDialog LOAD (0) maps to 0 and SAVE to 1, matching JFileChooser's open and save dialog
      // types.
      return dialog.getMode() == 0?0:1;
   }

   public void showUVCDialog(String approveButtonText, JRootPane rootPane) {
      // The approve text is not used, and a custom dialog opens as an open dialog.
      showUVCOpenDialog(rootPane);
   }

   public void showUVCOpenDialog(JRootPane rootPane) {
      dialog.setMode(0);
      dialog.setTitle(UIManager.getString("FileChooser.openDialogTitleText"));
      boolean sh = SheetDialog.showModalSheet(dialog, null, null, false);
      // A false result means no sheet was shown, so the modal dialog is shown here and blocks
      // until dismissed.
      if(!sh) {
         this.dialog.setVisible(true);
      }

      if(dialog.getFile() != null && this.listener != null) {
         // 1001 is ActionEvent.ACTION_PERFORMED.
         this.listener.actionPerformed(new ActionEvent(this, 1001, "ApproveSelection"));
      }

   }

   public void showUVCSaveDialog(JRootPane rootPane, boolean includeAcceptAllFilter) {
      dialog.setMode(1);
      dialog.setTitle(UIManager.getString("FileChooser.saveDialogTitleText"));
      boolean sh = SheetDialog.showModalSheet(dialog, null, null, false);
      if(!sh) {
         dialog.setVisible(true);
      }

      if(this.dialog.getFile() != null && this.listener != null) {
         listener.actionPerformed(new ActionEvent(this, 1001, "ApproveSelection"));
      }

   }

   public void addChoosableFileFilter(FileFilter filter) {
   }

   public void setFileFilter(FileFilter filter) {
      // Only filters that also implement FilenameFilter reach the dialog; others are ignored.
      if(filter instanceof FilenameFilter) {
         dialog.setFilenameFilter((FilenameFilter)filter);
      }

   }

   public void addActionListener(ActionListener l) {
      // The first listener is kept and later ones are ignored.
      if(this.listener == null) {
         this.listener = l;
      }

   }
}
