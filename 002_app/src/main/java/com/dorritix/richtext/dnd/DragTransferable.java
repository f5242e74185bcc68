package com.dorritix.richtext.dnd;

import com.dorritix.columns.support.DragImageOverlay;
import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.EditableList;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.EnhancedTree;
import com.dorritix.richtext.LafHelper;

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
 * Abstract implementation for object transferring via JDK's DnD API. In general
 * it only prepares and starts the dragging process.
 */
public abstract class DragTransferable implements Transferable, DragSourceListener {

    /**
     * Stays null unless startDrag installed the shared glass pane, which happens only when there
     * is an image and a root pane and the look and feel cannot show drag images itself.
     */
    public DragImageOverlay glassPane;
    protected AbstractApplication application;

    /**
     * The application receives this object as its current drag object while a drag runs, so it
     * must not be null.
     */
    public DragTransferable(AbstractApplication application) {
        this.application = application;
    }

    /**
     * Prepares and starts the drag'n'drop session. If a drag image and a
     * root pane are given and <code>LafHelper.canShowDragImage()</code>
     * returns <code>false</code>, it creates and configures the glasspane
     * that shows the image during the dragging.
     * 
     * @param event event that caused the drag
     * @param dragSource component that is the drag source
     * @param dragImage image which is to be shown during dragging
     * @param imageCenter point in the drag source where the image is shown
     * @param positionInImage position of the <tt>event</tt> in the image
     * @param client root pane that receives the glass pane
     */
    public void startDrag(DragGestureEvent event, Component dragSource, Image dragImage,
                          Point imageCenter, Point positionInImage, JRootPane client) {
        // An open cell editor is stopped before the drag begins, so the drag never starts with an
        // editor still active in the source.
        if (dragSource instanceof EnhancedTable) {
            ((EnhancedTable)dragSource).clearPendingEdit();
            if (((EnhancedTable)dragSource).isEditing()) {
                ((EnhancedTable)dragSource).getCellEditor().stopCellEditing();
            }
        } else if (dragSource instanceof EnhancedTree) {
            if (((EnhancedTree)dragSource).isEditing()) {
                ((EnhancedTree)dragSource).getCellEditor().stopCellEditing();
            }
        } else if (dragSource instanceof EditableList) {
            ((EditableList)dragSource).resetPendingEdit();
            if (((EditableList)dragSource).isEditing()) {
                ((EditableList)dragSource).getCellEditor().stopCellEditing();
            }
        }
        // The drag starts with a null cursor and a fixed (5,5) image offset; this object is both
        // the transferable and the source listener.
        LafHelper.startDragSafely(event, null, dragImage, new Point(5,5), this, this);
        // Cleared again to null in dragDropEnd.
        application.setDragObject(this);
        if (dragImage != null && client != null && !LafHelper.canShowDragImage()) {
            glassPane = DragImageOverlay.getInstance();
            client.setGlassPane(glassPane);
            // This converts imageCenter to screen coordinates in place, so the caller's Point is
            // changed.
            SwingUtilities.convertPointToScreen(imageCenter, dragSource);
            if (positionInImage == null) {
                // With no position given, the image is drawn at an offset of (-5,-5).
                positionInImage = new Point(-5,-5);
            }
            glassPane.startOverlay(dragImage, true, imageCenter, positionInImage);                    
            // Matches the cursor that dragEnter and dragExit reset to.
            setCursor(DragSource.DefaultCopyNoDrop);
        }
    }

    /**
     * When null, events are handled only by this class.
     */
    private DragSourceListener delegateListener = null;

    /**
     * Sets the listener to which all method will be delegated
     * after they are processed.
     * 
     * @param listener listener delegate
     */
    public void setDelegateListener(DragSourceListener listener) {
        delegateListener = listener;
    }
    
    /**
     * Sets the cursor of the glass pane, if one is shown.
     * 
     * @param cursor cursor to set
     */
    public void setCursor(Cursor cursor) {
        // Does nothing when no glass pane was installed, so the cursor only changes if this class
        // draws the drag image itself.
        if (glassPane != null) {
            glassPane.setCursor(cursor);
        }
    }

    /**
     * Lets the glass pane finish the drag image, clears the application's
     * drag object and the cursor and notifies the delegate listener.
     * 
     * @param event drag event
     */ 
    public void dragDropEnd(DragSourceDropEvent event) {
        // The glass pane finishes first, then the drag object is cleared, and the delegate is
        // notified last.
        if (glassPane != null) {
            glassPane.finishDrop(event);
        }
        application.setDragObject(null);
        setCursor(null);
        if (delegateListener != null) {
            delegateListener.dragDropEnd(event);
        }
    }

    /**
     * Every enter or exit puts the no-drop cursor back.
     */
    public void dragEnter(DragSourceDragEvent event) {
        resetCursor();
        if (delegateListener != null) {
            delegateListener.dragEnter(event);
        }
    }

    public void dragExit(DragSourceEvent event) {
        resetCursor();
        if (delegateListener != null) {
            delegateListener.dragExit(event);
        }
    }

    public void dragOver(DragSourceDragEvent event) {
        if (delegateListener != null) {
            delegateListener.dragOver(event);
        }
    }

    public void dropActionChanged(DragSourceDragEvent event) {
        if (delegateListener != null) {
            delegateListener.dropActionChanged(event);
        }
    }
    
    private void resetCursor() {
        setCursor(DragSource.DefaultCopyNoDrop);
    }

    /**
     * Schedules a drop task for the given files on the application's
     * thread pool, delayed by 15 seconds.
     * 
     * @param files files
     */
    protected void scheduleFileDrop(File[] files) {
        // The delay is 15000 ms, which is 15 seconds.
        application.getThreadPool().schedule(new FileDropTask(this, files), 15000L);
    }
}
