/*
 * Undo manager for a text component that can collect edits into one group undone as a single step,
 * records whether any edit happened, and flags when an undo or redo is being applied.
 */
package com.dorritix.ui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

class TextUndoManager extends UndoManager {

  private SignificantCompoundEdit currentGroup = null;
  boolean modified = false;
  private boolean applying = false;
  private final JTextComponent component;

  public TextUndoManager(final JTextComponent component) {
    this.component = component;
  }

  public void undoableEditHappened( final UndoableEditEvent e ) {

    // While a group is open every edit joins it, even if the component is not editable; outside a
    // group only an editable component records edits, but the modified flag is set either way.
    if( currentGroup != null ) {
      currentGroup.addEdit( e.getEdit() );
    }
    else if( component.isEditable() ) {
      addEdit( e.getEdit() );
    }
    modified = true;
  }

  void beginGroup( final boolean semanticallySignificant ) {

    // Groups do not nest: a second begin is ignored and the first endGroup closes the group.
    if( currentGroup == null ) {
      currentGroup = new SignificantCompoundEdit( semanticallySignificant );
    }
  }

  void endGroup( final boolean discard ) {

    if( currentGroup != null ) {

      currentGroup.end();
      if( currentGroup.canUndo() ) {
        // Discarding undoes the grouped changes at once instead of storing them; otherwise the
        // group becomes one undo step, which canUndoGroup then reports.
        if( discard ) {
          try {
            currentGroup.undo();
          }
          catch( Throwable ignored ) {}
        }
        else {
          addEdit( currentGroup );
        }
      }
    }
    currentGroup = null;
  }

  public boolean canUndoGroup() {
    return editToBeUndone() instanceof SignificantCompoundEdit;
  }

  public boolean canRedoGroup() {
    return editToBeRedone() instanceof SignificantCompoundEdit;
  }

  public void performUndo() {

    applying = true;
    try {
      undo();
    }
    catch( Throwable t ) {
      System.err.println( "Unable to undo: " + t );
    }
    applying = false;
  }

  public void performRedo() {

    applying = true;
    try {
      redo();
    }
    catch( Throwable t ) {
      System.err.println( "Unable to redo: " + t );
    }
    applying = false;
  }

  public void resetModified() {
    modified = false;
    discardAllEdits();
  }

  public boolean isApplying() {
    return applying;
  }

  public boolean isModified() {
    return modified;
  }
}
