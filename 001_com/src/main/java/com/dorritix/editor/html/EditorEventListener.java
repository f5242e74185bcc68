/*
 * Relays mouse, motion and caret events from the editor pane to its HtmlViewKit, which keeps all
 * link and view state; the kit registers one instance for all three roles.
 */
package com.dorritix.editor.html;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class EditorEventListener extends MouseAdapter implements MouseMotionListener, CaretListener {

    final HtmlViewKit owner;

    EditorEventListener(HtmlViewKit owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        owner.onMousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only single clicks that are not popup triggers reach the kit, so double clicks and
        // context-menu clicks leave the active image view as it is.
        if (e.getClickCount() == 1 && !e.isPopupTrigger()) {
            owner.onMouseClicked(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        owner.onMouseReleased(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        owner.onMouseDragged(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        owner.onMouseMoved(e);
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        owner.onCaretUpdated(e);
    }

    /**
     * Wheel events are accepted but do nothing, so scrolling never changes the active link.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    }

}
