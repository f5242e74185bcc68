/*
 * Action that runs one editor command picked by the key it was created with: bold, italic and
 * underline toggles, undo, redo, find, or timestamp insertion.
 */
package com.dorritix.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditorActionDispatcher
extends AbstractAction {

  private final Object key;
  final RichTextEditor editor;

  EditorActionDispatcher( RichTextEditor editor, Object key ) {

    this.editor = editor;
    this.key = key;
  }

  public void actionPerformed( ActionEvent e ) {

    // Each style branch flips its button's selection before calling the editor's style method, and
    // a key matching no branch does nothing.
    if( key == editor.boldButton ) {

      editor.boldButton.setSelected( !editor.boldButton.isSelected() );
      editor.setBold( e );
    }
    else if( key == editor.italicButton ) {

      editor.italicButton.setSelected( !editor.italicButton.isSelected() );
      editor.setItalic( e );
    }
    else if( key == editor.underlineButton ) {

      editor.underlineButton.setSelected( !editor.underlineButton.isSelected() );
      editor.setUnderline( e );
    }
    else if( key == editor.undoAction ) {
      editor.undo();
    }
    else if( key == editor.redoAction ) {
      editor.redo();
    }
    else if( key == "FindAction" ) {
      editor.showFindDialog();
    }
    else if( key == "InsertTimeStampAction" ) {
      editor.insertTimeStamp();
    }
  }
}
