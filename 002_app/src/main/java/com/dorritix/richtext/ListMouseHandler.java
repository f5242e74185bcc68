/*
 * Mouse listener installed by EditableList for editable models that turns left-button presses into
 * edit requests. mousePressed maps the point to a row, asks editCellAt to start editing and, when
 * an editor appears, forwards the same press to the deepest component under it; lastClickedIndex
 * is updated last so the next press can recognise a repeat click on the same row.
 */
package com.dorritix.richtext;

import com.dorritix.ui.color.CheckList;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class ListMouseHandler extends MouseAdapter {
    /**
     * Component inside the editor that receives forwarded presses; recomputed each time an edit
     * starts.
     */
    private Component deepComponent;
    final EditableList owner;

    ListMouseHandler(EditableList aThis) {
        owner = aThis;
    }

    private void updateDeepComponent(MouseEvent e) {
        Component editor = owner.getEditorComponent();
        Point p = e.getPoint();
        // The press point is converted to the editor's coordinates before searching for its
        // deepest child.
        p = SwingUtilities.convertPoint(owner, p, editor);
        deepComponent = SwingUtilities.getDeepestComponentAt(editor, p.x, p.y);
    }

    private boolean forwardEvent(MouseEvent e) {
        if (deepComponent == null || !owner.isEditing()) {
            return false;
        }
        MouseEvent dispatchEvent = SwingUtilities.convertMouseEvent(owner, e,
                deepComponent);
        deepComponent.dispatchEvent(dispatchEvent);
        return true;
    }

    private boolean shouldIgnore(MouseEvent e) {
        return e.isConsumed()
                || !SwingUtilities.isLeftMouseButton(e)
                || !owner.isEnabled();
    }

    public void mouseReleased(MouseEvent e) {
        // A popup-trigger release commits any running edit.
        if (owner.cellEditor != null && e.isPopupTrigger()) {
            owner.cellEditor.stopCellEditing();
        }

    }

    public void mousePressed(MouseEvent e) {
        if (shouldIgnore(e)) {
            return;
        }
        Point p = e.getPoint();
        // Get index corresponding to click coordinates.
        int index = owner.locationToIndex(p);
        // Presses below the last row, or on an empty list, give -1 and commit any running edit.
        if (index == -1) {
            // On no item.
            if (owner.isEditing()) {
                owner.cellEditor.stopCellEditing();
            }
            return;
        }
        // Leave clicks on a check box to the check list.
        if (owner instanceof CheckList && ((CheckList) owner).isOnCheckBox(p)) {
            return;
        }
        // true means an editor now exists; false covers refused, out-of-range and delayed edits,
        // after which the list takes focus if it allows.
        boolean selected = owner.editCellAt(index, e);
        if (selected) {
            updateDeepComponent(e);
            forwardEvent(e);
        } else if (owner.isRequestFocusEnabled()) {
            owner.requestFocus();
        }
        owner.lastClickedIndex = index;
    }

}
