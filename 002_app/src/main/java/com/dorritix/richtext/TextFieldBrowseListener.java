/*
 * Copies the absolute path of an approved file into a text component when the source is a
 * JFileChooser or a FileChooserFacade; other commands and sources are ignored.
 */
package com.dorritix.richtext;

import com.dorritix.ui.FileChooserFacade;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

/**
 * This class is an action listener that puts the path of the approved file into a text component
 */
class TextFieldBrowseListener implements ActionListener
{
  final JTextComponent textField;

  TextFieldBrowseListener(JTextComponent textField)  {
    this.textField = textField;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(FileChooserFacade.APPROVE_SELECTION)) {
      if (e.getSource() instanceof JFileChooser) {
        File file = ((JFileChooser)e.getSource()).getSelectedFile();
        // Outside a save dialog the file must already exist, so a typed name of a missing file
        // leaves the field unchanged, while a save dialog accepts new names.
        if ( ((JFileChooser)e.getSource()).getDialogType() != JFileChooser.SAVE_DIALOG
             && !file.exists())
          return;
        textField.setText( file.getAbsolutePath() );
      }
      else if (e.getSource() instanceof FileChooserFacade) {
        File file = ((FileChooserFacade)e.getSource()).getSelectedFile();

        // The same existence rule, applied to the facade's dialog type.
        if ( ((FileChooserFacade)e.getSource()).getDialogType() != JFileChooser.SAVE_DIALOG
             && !file.exists())
          return;
        textField.setText( file.getAbsolutePath() );
      }
    }
  }
}
