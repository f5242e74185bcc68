/*
 * Forwards mouse press, release, click, drag and motion events, and caret events, from the editor
 * pane to the matching handlers of its CustomEditorKit. One object serves all three listener
 * kinds, so it can be added and removed as a unit.
 */
package com.dorritix.h.html;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class ViewMouseHandler extends MouseAdapter implements MouseMotionListener, CaretListener
{
	final CustomEditorKit view;

	ViewMouseHandler(CustomEditorKit editorkit)
	{
		super();
		view = editorkit;
	}

	public void mousePressed(MouseEvent e)
	{
		view.onMousePressed(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		view.onMouseReleased(e);
	}

	public void mouseClicked(MouseEvent e)
	{
		// Only single clicks that are not popup triggers reach onMouseClicked; the second event of
		// a double click, with a count of 2, is dropped.
		if ((e.getClickCount() == 1) && (!e.isPopupTrigger()))
		{
		view.onMouseClicked(e);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		view.onMouseDragged(e);
	}

        @Override
	public void mouseMoved(MouseEvent e)
	{
		view.onMouseMoved(e);
	}

        @Override
	public void mouseWheelMoved(MouseWheelEvent mousewheelevent)
	{		
	}

        @Override
	public void caretUpdate(CaretEvent caretevent)
	{
		view.onCaretMoved(caretevent);
	}
}
