package com.dorritix.columns.support;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.ColumnJList;
import com.dorritix.ui.CustomTree;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.SwingHelper;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.io.File;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Provides mechanism to do drag and drop from a component which supports drag and drop operations through its transferable implementation.
 * 
 *
 */
public abstract class AbstractDragSource implements Transferable, DragSourceListener {
	/**
	 * drag image overlay.
	 */
	public DragImageOverlay imageOverlay;
	protected AbstractApplication app;
	private DragSourceListener listener = null;
	private Component sourceComponent;

	/**
	 * Creates a drag source.
	 * 
	 * @param app The application.
	 */
	public AbstractDragSource(AbstractApplication app) {
		this.app = app;
	}

	/**
	 * Prepares the drag operation from the specified drag gesture.
	 * 
	 * @param e           The drag gesture.
	 * @param comp        The source component.
	 * @param dragImage   NOTE - drag image is NOT ALWAYS used.
	 * @param p           The mouse point.
	 * @param dragImagePt The drag image point.
	 * @param rootPane    The root pane.
	 */
	public void startDrag(final DragGestureEvent e, final Component comp, final Image dragImage, Point p,
			Point dragImagePt, final JRootPane rootPane) {
		// Remember the source so dragDropEnd can clear its dragging state; any in-progress cell
		// edit or list state is ended first so the drag does not carry a half-edited value.
		sourceComponent = comp;
		if (comp instanceof EnhancedTable) {
			((EnhancedTable) comp).resetEditing();
		} else if (comp instanceof CustomTree) {
			if (((CustomTree) comp).isEditing()) {
				((CustomTree) comp).getCellEditor().stopCellEditing();
			}
		} else if (comp instanceof ColumnJList) {
			((ColumnJList) comp).resetState();
		}
		// The drag image offset passed to the system is fixed at (5, 5); this object acts as both
		// the transferable and the listener for the drag.
		SwingHelper.startDragSafely(e, null, dragImage, new Point(5, 5), this, this);
		// Registered with the application for the whole drag; dragDropEnd always resets it to
		// null.
		app.setDragObject(this);
		// The glass-pane overlay is only used when the platform cannot show drag images itself and
		// a root pane is available to host it.
		if ((dragImage != null) && (rootPane != null) && !SwingHelper.isDragImageEnabled()) {
			imageOverlay = DragImageOverlay.getInstance();
			rootPane.setGlassPane(imageOverlay);
			// Converts p in place from component to screen coordinates, so the caller's Point is
			// changed.
			SwingUtilities.convertPointToScreen(p, comp);
			if (dragImagePt == null) {
				// Without a given offset the image is drawn up and to the left of the cursor,
				// mirroring the (5, 5) offset above.
				dragImagePt = new Point(-5, -5);
			}
			imageOverlay.startOverlay(dragImage, true, p, dragImagePt);
			// Starts with the no-drop cursor until a drop target reports otherwise.
			setCursor(DragSource.DefaultCopyNoDrop);
		}
	}

	/**
	 * Sets a DragSource listener.
	 * 
	 * @param listener The DragSource listener.
	 */
	public void setListener(DragSourceListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the cursor.
	 * 
	 * @param curs The cursor.
	 */
	public void setCursor(Cursor curs) {
		if (imageOverlay != null) {
			imageOverlay.setCursor(curs);
		}
	}

	/**
	 * @see java.awt.dnd.DragSourceListener#dragDropEnd(DragSourceDropEvent)
	 */
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// The overlay is told the drop result before the references are cleared, so it can animate
		// the finish.
		if (imageOverlay != null) {
			imageOverlay.finishDrop(dsde);
		}
		app.setDragObject(null);
		setCursor(null);
		if (listener != null) {
			listener.dragDropEnd(dsde);
		}
		if (sourceComponent instanceof EnhancedTable) {
			((EnhancedTable) sourceComponent).clearDragging();
		}
		// Both are cleared so the next drag starts clean and the shared overlay is not held after
		// the drop.
		sourceComponent = null;
		imageOverlay = null;
	}

	/**
	 * @see java.awt.dnd.DragSourceListener#dragEnter(DragSourceDragEvent)
	 */
	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		resetCursor();
		if (listener != null) {
			listener.dragEnter(dsde);
		}
	}

	/**
	 * @see java.awt.dnd.DragSourceListener#dragExit(java.awt.dnd.DragSourceEvent)
	 */
	@Override
	public void dragExit(DragSourceEvent dse) {
		resetCursor();
		if (listener != null) {
			listener.dragExit(dse);
		}
	}

	/**
	 * @see java.awt.dnd.DragSourceListener#dragOver(DragSourceDragEvent)
	 */
	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		if (listener != null) {
			listener.dragOver(dsde);
		}
	}

	/**
	 * @see java.awt.dnd.DragSourceListener#dropActionChanged(DragSourceDragEvent)
	 */
	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		if (listener != null) {
			listener.dropActionChanged(dsde);
		}
	}

	/**
	 * Used on enter and exit so the overlay cursor falls back to the no-drop cursor.
	 */
	private void resetCursor() {
		setCursor(DragSource.DefaultCopyNoDrop);
	}

	/**
	 * delete the specified <code>File</code>s files after a delay.
	 */
	protected void deleteFilesLater(final File[] files) {
		// Deletion waits 15 seconds, giving the drop target time to read the files; null entries
		// and files already gone are skipped.
		app.getThreadPool().schedule(new Runnable() {
			public void run() {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f != null && f.exists()) {
						f.delete();
					}
				}
			}
		}, 15000L);
	}
}
