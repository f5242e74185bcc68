/*
 * Refreshes the editor's undo and redo actions each time the menu opens: enabled with the undo
 * manager's presentation name when a step exists, otherwise disabled with the localized plain Undo
 * or Redo text.
 */
package com.dorritix.ui;

import com.dorritix.utils.LocaleUtils;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class UndoRedoMenuListener
implements MenuListener {

  final RichTextEditor editor;

  UndoRedoMenuListener( RichTextEditor editor ) {
    this.editor = editor;
  }

  public void menuSelected( MenuEvent evt ) {

    if( editor.undoHandler.canUndo() ) {

      editor.undoAction.setEnabled( true );
      editor.undoAction.setText( editor.undoHandler.getUndoPresentationName() );
    }
    else {

      editor.undoAction.setEnabled( false );
      editor.undoAction.setText( LocaleUtils.getString( "Resources/MainPackage/LocaleInfo", "Undo" ) );
    }

    if( editor.undoHandler.canRedo() ) {

      editor.redoAction.setEnabled( true );
      editor.redoAction.setText( editor.undoHandler.getRedoPresentationName() );
    }
    else {

      editor.redoAction.setEnabled( false );
      editor.redoAction.setText( LocaleUtils.getString( "Resources/MainPackage/LocaleInfo", "Redo" ) );
    }
  }

  /**
   * Closing or cancelling the menu leaves the actions as they are.
   */
  public void menuDeselected( MenuEvent evt ) {}

  public void menuCanceled( MenuEvent evt ) {}

}
