/*
 * Caret that lets a press inside the current selection leave that selection intact, recording its
 * bounds for HtmlDropTarget instead of moving the caret; drags are then ignored.
 */
package com.dorritix.ui;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.text.DefaultCaret;

class SelectionAwareCaret
extends DefaultCaret {

  private boolean inSelection = false;
  int selectionStart;
  int selectionEnd;
  final RichTextEditor editor;

  SelectionAwareCaret(RichTextEditor editor) {
    this.editor = editor;
  }

  public void focusLost( FocusEvent evt ) {
    setVisible( false );
  }

  public void mousePressed( MouseEvent e ) {

    int startPos = editor.viewToModel( e.getPoint() );

    // Bounds are exclusive: with a selection from 5 to 12, a press at 8 keeps it, while a press at
    // 5 or 12 is handled normally.
    if( startPos > editor.getSelectionStart() && startPos < editor.getSelectionEnd() ) {

      inSelection = true;
      selectionStart = editor.getSelectionStart();
      selectionEnd = editor.getSelectionEnd();
    }
    else {

      inSelection = false;
      super.mousePressed( e );
    }
  }

  public void mouseDragged( MouseEvent e ) {

    if( inSelection ) {
      return;
    }
    super.mouseDragged( e );
  }
}
