/*
 * Forwards focus gain and loss, and mouse presses and releases, to the RichTextEditor, which saves
 * the selection on blur and restores it on focus.
 */
package com.dorritix.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class EditorFocusMouseListener
implements FocusListener, MouseListener {

  final RichTextEditor editor;

  EditorFocusMouseListener( RichTextEditor editor ) {
    this.editor = editor;
  }

  public void focusGained( FocusEvent e ) {
    editor.restoreSelectionOnFocus( e );
  }

  public void focusLost( FocusEvent e ) {
    editor.saveSelectionOnBlur( e );
  }

  /**
   * Clicks, enters and exits are not used.
   */
  public void mouseClicked( MouseEvent e ) {
  }

  public void mouseEntered( MouseEvent e ) {
  }

  public void mouseExited( MouseEvent e ) {
  }

  public void mousePressed( MouseEvent e ) {
    editor.onMouseDown( e );
  }

  public void mouseReleased( MouseEvent e ) {
    editor.onMouseUp( e );
  }
}
