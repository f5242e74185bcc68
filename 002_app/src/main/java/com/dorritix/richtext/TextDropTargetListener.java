/*
 * Drop target that wraps another drop target. An HTML string dropped onto an HTML pane is inserted
 * by the pane itself; any other drop goes to the wrapped target. With no wrapped target, drags and
 * drops are rejected.
 */
package com.dorritix.richtext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;

class TextDropTargetListener extends DropTarget {
	private DropTarget delegate;
	final RichTextPane pane;
	
	TextDropTargetListener(RichTextPane richtextpane, DropTarget droptarget) {
		super();
		
		this.pane = richtextpane;
		this.delegate = droptarget;
	}

	public void dragEnter(DropTargetDragEvent droptargetdragevent) {
		if(this.delegate != null)
			this.delegate.dragEnter(droptargetdragevent);
		else
			droptargetdragevent.rejectDrag();
	}

	public void dragExit(DropTargetEvent droptargetevent) {
		if(this.delegate != null)
			this.delegate.dragExit(droptargetevent);
	}

	public void dragOver(DropTargetDragEvent droptargetdragevent) {
		if(this.delegate != null)
			this.delegate.dragOver(droptargetdragevent);
		else
			droptargetdragevent.rejectDrag();
	}

	public void drop(DropTargetDropEvent droptargetdropevent) {
		if(this.pane.getEditorKit() instanceof HTMLEditorKit)
			try {
				Transferable transferable = droptargetdropevent.getTransferable();
				DataFlavor adataflavor[] = transferable.getTransferDataFlavors();
				
				for(int i = 0; i < adataflavor.length; ++i) {
					String mimeType = adataflavor[i].getMimeType();
					
					// getMimeType includes the parameters, so a flavor such as "text/html;
					// class=java.lang.String; charset=Unicode" matches. The first matching flavor
					// with non-null data is used.
					if(mimeType.indexOf("String") >= 0 && mimeType.indexOf("html") >= 0) {
						droptargetdropevent.acceptDrop(droptargetdropevent.getDropAction());
						String html = (String)transferable.getTransferData(adataflavor[i]);
						
						if(html == null)
							continue;
						
						// The filtered HTML replaces the selection and is read in at the selection
						// start. dropComplete and return keep the wrapped target from seeing this
						// drop.
						html = this.pane.filterPastedText(html, adataflavor[i], false);
						this.pane.modified = true;
						int j = this.pane.getSelectionStart();
						int k = this.pane.getSelectionEnd();
						
						if(j != k)
							this.pane.styledDocument.remove(j, k - j);
						
						this.pane.getEditorKit().read(new StringReader(html), this.pane.styledDocument, j);
						droptargetdropevent.dropComplete(true);
						
						return;
					}
				}
				
			}catch(Throwable throwable) { }
		
		// Reached when the kit is not HTML, when no flavor matched, or when any step threw,
		// because the catch discards the error.
		if(this.delegate != null)
			this.delegate.drop(droptargetdropevent);
		else
			LafHelper.rejectDropSafely(droptargetdropevent);
	}

	/**
	 * Changes of the drop action are neither forwarded nor rejected.
	 */
	public void dropActionChanged(DropTargetDragEvent droptargetdragevent) {
	}
}
