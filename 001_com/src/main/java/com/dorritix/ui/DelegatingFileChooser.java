/*
 * A FileChooserFacade that hands every call to a UVCFileChooser created from the given string, and
 * remembers the parent component for its sheets. The three show methods pass the parent and root
 * pane to the delegate's sheet methods. Action events from the delegate come back to this object,
 * which re-issues them with itself as source to one registered listener.
 */
package com.dorritix.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;

public class DelegatingFileChooser extends FileChooserFacade implements ActionListener {
   UVCFileChooser delegate;
   ActionListener listener = null;
   Component parent;

   /**
    * The parent is kept for every later sheet call; the string goes only to the delegate's
    * constructor.
    */
   DelegatingFileChooser(Component comp, String s) {
      this.parent = comp;
      this.delegate = new UVCFileChooser(s);
   }

   public File getSelectedFile() {
      return this.delegate.getSelectedFile();
   }

   public File[] getSelectedFiles() {
      return this.delegate.getSelectedFiles();
   }

   public void setSelectedFile(File file) {
      this.delegate.setSelectedFile(file);
   }

   public void setSelectedFiles(File[] files) {
      this.delegate.setSelectedFiles(files);
   }

   public void setDialogTitle(String title) {
      this.delegate.setDialogTitle(title);
   }

   public void setMultiSelectionEnabled(boolean enabled) {
      this.delegate.setMultiSelectionEnabled(enabled);
   }

   public int getDialogType() {
      return this.delegate.getDialogType();
   }

   public void showUVCDialog(String title, JRootPane rootPane) {
      this.delegate.showCustomSheet(this.parent, title, rootPane);
   }

   public void showUVCOpenDialog(JRootPane rootPane) {
      this.delegate.openSheet(this.parent, rootPane);
   }

   public void showUVCSaveDialog(JRootPane rootPane, boolean includeAcceptAllFilter) {
      this.delegate.saveSheet(this.parent, rootPane, includeAcceptAllFilter);
   }

   public void addChoosableFileFilter(FileFilter filter) {
      this.delegate.addChoosableFileFilter(filter);
   }

   public void setFileFilter(FileFilter filter) {
      this.delegate.setFileFilter(filter);
   }

   public void addActionListener(ActionListener l) {
      // Only the first listener is kept and later ones are ignored, so this object registers with
      // the delegate just once.
      if(this.listener == null) {
         this.delegate.addActionListener(this);
         this.listener = l;
      }

   }

   public void actionPerformed(ActionEvent e) {
      if(this.listener != null) {
         // Keeps the event's ID and command but names this facade as source, so listeners see the
         // object they registered with.
         ActionEvent e1 = new ActionEvent(this, e.getID(), e.getActionCommand());
         this.listener.actionPerformed(e1);
      }

   }
}
