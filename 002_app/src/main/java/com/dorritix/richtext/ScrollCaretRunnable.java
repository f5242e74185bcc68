/*
 * Restores a view and selection in the pane. It scrolls to the saved rectangle, then sets either a
 * selection from two points or a caret position, and then updates the style state.
 */
package com.dorritix.richtext;

import java.awt.Point;
import java.awt.Rectangle;

class ScrollCaretRunnable implements Runnable {
	final Rectangle visibleRect;
	final Point anchor;
	final Point focus;
	final int position;
	final RichTextPane pane;
	
	ScrollCaretRunnable(RichTextPane pane, Rectangle visibleRect, Point anchor, Point focus, int position) {
		super();
		
		this.pane = pane;
		this.visibleRect = visibleRect;
		this.anchor = anchor;
		this.focus = focus;
		this.position = position;
	}

	public void run() {
		this.pane.scrollRectToVisible(this.visibleRect);
		if(this.anchor != null)
			this.pane.setSelectionFromPoints(this.anchor, this.focus);
		else if(this.position >= this.pane.styledDocument.getLength())
			this.pane.setCaretPosition(this.pane.styledDocument.getLength());
		else
			this.pane.setCaretPosition(this.position);
		
		this.pane.updateStyleState();
	}
}
