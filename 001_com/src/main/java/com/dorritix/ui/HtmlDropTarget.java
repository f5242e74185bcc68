/*
 * Drop target for a RichTextEditor that inserts dropped HTML strings itself and passes drag enter,
 * over and exit to an optional delegate, rejecting enter and over when there is none. A drop is
 * taken over only with an HTML editor kit and a string HTML flavor: the editor filters the markup,
 * the selection saved by SelectionAwareCaret is removed, and the markup is read in at the adjusted
 * position. Otherwise, or if a step throws, the drop goes to the delegate or is rejected through
 * PopupPlacer.
 */
package com.dorritix.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;

class HtmlDropTarget
extends DropTarget {

  private final DropTarget delegate;

  final RichTextEditor editor;

  HtmlDropTarget( RichTextEditor editor, DropTarget delegate ) {

    this.editor = editor;
    this.delegate = delegate;
  }

  public void dragEnter( DropTargetDragEvent dtde ) {

    if( delegate != null ) {

      delegate.dragEnter( dtde );
    }
    else {
      dtde.rejectDrag();
    }
  }

  public void dragExit( DropTargetEvent dte ) {

    System.out.println( "Exiting: " + dte.getSource() );

    if( delegate != null ) {
      delegate.dragExit( dte );
    }
  }

  public void dragOver( DropTargetDragEvent dtde ) {

    if( delegate != null ) {

      delegate.dragOver( dtde );
    }
    else {
      dtde.rejectDrag();
    }
  }

  public void dropActionChanged( DropTargetDragEvent dtde ) {}

  public void drop( DropTargetDropEvent dtde ) {

    if( editor.getEditorKit() instanceof HTMLEditorKit ) {

      try {

        Transferable tr = dtde.getTransferable();
        DataFlavor[] types = tr.getTransferDataFlavors();
        for( int i = 0; i < types.length; i++ ) {

          String mimeType = types[i].getMimeType();
          // Only flavors whose MIME type names both String and html are taken, such as a text/html
          // flavor carried as java.lang.String.
          if( !mimeType.contains( "String" ) || !mimeType.contains( "html" ) ) {
            continue;
          }
          dtde.acceptDrop( dtde.getDropAction() );
          Object data = tr.getTransferData( types[i] );
          if( data == null ) {
            continue;
          }
          String text = (String) data;
          text = editor.filterPastedText( text, types[i], false );
          editor.richContent = true;
          int selStart = editor.getSelectionStart();
          int selEnd = editor.getSelectionEnd();
          int startPos = selStart;
          if( editor.getCaret() instanceof SelectionAwareCaret ) {

            // Uses the selection the caret saved when the press landed inside it, in place of the
            // live one.
            selStart = ( (SelectionAwareCaret) editor.getCaret() ).selectionStart;
            selEnd = ( (SelectionAwareCaret) editor.getCaret() ).selectionEnd;
          }
          if( selStart != selEnd ) {

            editor.styledDocument.remove( selStart, selEnd - selStart );
            // Keeps the insert point on the same text: removing 10 to 15 moves 20 to 15 and 12 to
            // 10, while 5 stays.
            if( startPos >= selEnd ) {
              startPos -= selEnd - selStart;
            }
            else if( startPos > selStart ) {
              startPos = selStart;
            }
          }
          editor.getEditorKit().read( new StringReader( text ), editor.styledDocument, startPos );
          dtde.dropComplete( true );
          return;
        }
      }
      catch( Throwable t ) {
      }
    }
    if( delegate != null ) {
      delegate.drop( dtde );
    }
    else {
      PopupPlacer.rejectDropSafely( dtde );
    }
  }
}
