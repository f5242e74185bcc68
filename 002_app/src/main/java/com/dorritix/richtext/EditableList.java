/*
 * JList that overlays an editor component on one cell and adds tooltips for clipped items,
 * autoscroll, a drop-target highlight and optional transparency. Setting an EditableListModel
 * wires in F2 and Escape actions and ListMouseHandler; a mouse press calls editCellAt, which
 * either starts editing at once through beginEditing or, on a press of the previously clicked row,
 * arms a 500 ms timer whose EditTimerListener calls startPendingEdit. While editing,
 * editorComponent, editingIndex and a FocusLostListener are live; editingStopped writes the value
 * into the model and removeEditor tears everything down.
 */
package com.dorritix.richtext;

import com.dorritix.border.ColorRgba;
import com.dorritix.h.renderer.ListItem;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * JList capable of making its items editable.
 */
public class EditableList extends JList implements Autoscroll, CellEditorListener {
    /**
     * Child component placed over the edited cell; isEditing is defined by this being non-null.
     */
    protected Component editorComponent = null;
    /**
     * Row being edited, or -1; removeEditor clears it only after reading its bounds for the
     * repaint.
     */
    protected int editingIndex = -1;
    protected ListCellEditor cellEditor = null;
    /**
     * Registered with the keyboard focus manager on the first editCellAt, removed in removeEditor
     * and removeNotify.
     */
    private PropertyChangeListener focusListener = null;
    /**
     * Row of the previous mouse press, written by ListMouseHandler after editCellAt returns, so
     * editCellAt compares against the press before the current one.
     */
    int lastClickedIndex = -1;
    /**
     * Row waiting for the delayed edit, or -1; startPendingEdit does nothing while it is -1.
     */
    private int pendingIndex = -1;
    /**
     * The mouse press that armed the delayed edit; it is replayed to non-text editors.
     */
    private EventObject pendingEvent;
    /**
     * Created on first need as a single-shot 500 ms timer and restarted by each qualifying press.
     */
    private Timer editTimer = null;
    /**
     * Pixel band along the visible edge used both to trigger autoscroll and to compute the
     * autoscroll insets.
     */
    private int autoscrollMargin = 12;
    /**
     * Row highlighted as drop target in paintComponent, or -1 for none.
     */
    protected int dropIndex = -1;
    private boolean transparent = false;

    public void setModel(ListModel model) {
        super.setModel(model);
        // Editing support is wired only for models implementing EditableListModel; any other model
        // gives a plain list.
        if (model instanceof EditableListModel) {
            initEditing();
        }
    }

    private void initEditing() {
        // Reset for every editable model, so a timer still running from the old model finds
        // nothing pending.
        pendingIndex = -1;
        lastClickedIndex = -1;
        // The action map entry shows the handlers are already installed, so a second editable
        // model adds no duplicate mouse handler or key bindings.
        if (getActionMap().get("startEditing") != null) {
            return;
        }
        getActionMap().put("startEditing", new StartEditingAction());
        getActionMap().put("cancel", new CancelEditAction(this));
        addMouseListener(new ListMouseHandler(this));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
                "startEditing");
        // Escape is bound in the ancestor-of-focused map so it also works while focus is inside
        // the editor component.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                "cancel");
        // Read by FocusLostListener; editing ends when focus moves elsewhere in the same window.
        putClientProperty("terminateEditOnFocusLost",
                Boolean.TRUE);
    }

    public void enableDrag(boolean enabled) {
        // Drag is switched on only when the version code is at least 160, but the transfer handler
        // is installed either way.
        if (SystemUtils.getJavaVersionCode() >= 160) {
            setDragEnabled(enabled);
        }
        LafHelper.installTransferHandler(this);
    }

    public JToolTip createToolTip() {
        RichTextToolTip tip = new RichTextToolTip();
        tip.setComponent(this);
        return tip;
    }

    public void applyComponentOrientation(ComponentOrientation orientation) {
        super.applyComponentOrientation(orientation);
        // Also applies the orientation to the component the renderer returns, requested with an
        // empty value at index 0.
        if (getCellRenderer() != null) {
            getCellRenderer().getListCellRendererComponent(this, "", 0, false, false).
                    applyComponentOrientation(orientation);
        }
    }

    public void setTransparent(boolean transparent) {
        // Only a real change triggers updateUI, which reapplies opacity and background.
        if (this.transparent != transparent) {
            this.transparent = transparent;
            updateUI();
        }
    }

    public void updateUI() {
        super.updateUI();
        // Set in updateUI so the transparent setting survives every look-and-feel change.
        setOpaque(transparent == false);
        if (transparent == true) {
            // Fully transparent white background, so whatever lies behind the non-opaque list
            // shows through.
            setBackground(new ColorRgba(255, 255, 255, 0));
        }
    }

    public void autoscroll(Point location) {
        LafHelper.autoScroll(location, this, autoscrollMargin);
    }

    /**
     * Calculate the insets for the list given the current size of the list.
     */
    public Insets getAutoscrollInsets() {
        return LafHelper.getInsetsAroundVisible(this, autoscrollMargin);
    }

    /* (non-Javadoc)
     * @see javax.swing.JList#locationToIndex(java.awt.Point)
     */
    public int locationToIndex(Point location) {
        // Unlike JList, which maps a point below the last row to the nearest row, this returns -1
        // for an empty model or a point lower than the last cell.
        if (getUI() == null || getModel() == null || getModel().getSize() == 0) {
            return -1;
        }
        Rectangle r = getUI().getCellBounds(this, getModel().getSize() - 1, getModel().getSize() - 1);
        // The limit is the last cell's bottom less the list's own y in its parent; e.g. three
        // 20-pixel rows at list y 0 give 60, so y 75 yields -1 and y 45 yields row 2.
        if (r == null || location.getY() > r.getMaxY() - getBounds().getMinY()) {
            return -1;
        } else {
            return super.locationToIndex(location);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.Component#processMouseMotionEvent(java.awt.event.MouseEvent)
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        /* Ignore mouse motion outside an item. */

        if (locationToIndex(e.getPoint()) < 0) {
            return;
        }
        super.processMouseMotionEvent(e);
    }

    public int getIndexAt(Point point) {
        return locationToIndex(point);
    }

    public void setDropIndex(int index) {
        dropIndex = index;
    }

    public void paintComponent(Graphics g) {
        LafHelper.enableTextAntialiasConditional(g, false);
        super.paintComponent(g);
        if (dropIndex != -1) {
            Graphics2D g2 = (Graphics2D) g;
            // getCellBounds gives null for a drop row outside the model, and then no highlight is
            // painted.
            Rectangle rect = getCellBounds(dropIndex, dropIndex);
            if (rect == null) {
                return;
            }
            // Gradient from the top centre of the cell in the background colour to its
            // bottom-right corner in the selection colour, both with alpha 128, not cyclic.
            g2.setPaint(new GradientPaint((float) (rect.getX() + rect.getWidth() *
                    .5), (float) (rect.getY()), LafHelper.withAlpha(
                    getBackground(), 128),
                    (float) (rect.getX() +
                    rect.getWidth()), (float) (rect.getY() +
                    rect.getHeight()), LafHelper.withAlpha(
                    getSelectionBackground(), 128),
                    false));
            // Width and height less one keep both the fill and the outline inside the cell bounds.
            g2.
                    fillRect((int) rect.getX(), (int) rect.getY(),
                    (int) rect.getWidth() - 1, (int) rect.getHeight() - 1);
            // A light gray outline with 4-pixel rounded corners frames the drop cell.
            g.setColor(Color.lightGray);
            ((Graphics2D) g).
                    drawRoundRect((int) rect.getX(), (int) rect.getY(),
                    (int) rect.getWidth() - 1, (int) rect.getHeight() - 1,
                    4,
                    4);
        }

    }

    /**
     * Return the tooltip for the element at index (or null if not needed).
     */
    protected String getCellToolTip(int index, Object value) {
        // Order of choice: a ListItem's own tooltip; else a ListItem whose text contains "..."
        // shows its full text; else any value shows its text when rendered wider than the visible
        // area; otherwise null, meaning no tooltip.
        if (value instanceof ListItem) {
            if (((ListItem) value).getTooltip() != null) {
                return ((ListItem) value).getTooltip();
            } else if (value.toString().contains("...")) {
                return value.toString();
            }
        }
        ListCellRenderer renderer = getCellRenderer();
        if (renderer != null) {
            // Rendered unselected and unfocused; e.g. a 300-pixel-wide rendering in a
            // 200-pixel-wide visible area yields the value's text as tooltip.
            Component comp = renderer.getListCellRendererComponent(this,
                    getModel().getElementAt(index), index,
                    false, false);
            if (comp != null) {
                if (comp.getPreferredSize().width >
                        getVisibleRect().width) {
                    return value.toString();
                }
            }
        }
        return null;
    }

    /**
     * Return the tooltip of the cell under the mouse event.
     */
    public String getToolTipText(MouseEvent e) {
        if (e != null) {
            Point p = e.getPoint();
            int index = locationToIndex(p);
            if (index != -1) {
                Rectangle cellRect = getCellBounds(index, index);
                if (cellRect != null) {
                    // The point must lie inside the cell itself; other points fall through to the
                    // list-wide tooltip.
                    if (cellRect.contains(p.x, p.y)) {
                        Object value = getModel().getElementAt(index);
                        return getCellToolTip(index, value);
                    }
                }
            }
        }
        // Without an item under the point, the list's own tooltip text applies.
        return super.getToolTipText();
    }

    /**
     * Updates the list with the new data.
     */
    public void setListData(Object[] data) {
        super.setListData(data);
        // After new data the view scrolls back to the top-left corner; the Vector variant and
        // setItems do the same.
        scrollRectToVisible(new Rectangle(0, 0, 10, 10));

    }

    /**
     * Updates the list with the new data.
     */
    public void setListData(Vector v) {
        super.setListData(v);
        scrollRectToVisible(new Rectangle(0, 0, 10, 10));

    }

    public void setItems(ArrayList dataItems) {
        // ArrayListModel is not an EditableListModel, so setModel wires no editing and items set
        // this way cannot be edited.
        setModel(new ArrayListModel(this, dataItems));
        scrollRectToVisible(new Rectangle(0, 0, 10, 10));
    }

    public void setCellEditor(ListCellEditor editor) {
        cellEditor = editor;
    }

    public ListCellEditor getCellEditor() {
        return cellEditor;
    }

    /**
     * With false, a first press never starts a text field editor by mouse, since clickable stays
     * false; mouse editing then begins only through the delayed second press. Subclasses return
     * true to allow immediate editing.
     */
    public boolean isRowEditable(int row) {
        return false;
    }

    public boolean isEditing() {
        return editorComponent != null;
    }

    public Component getEditorComponent() {
        return editorComponent;
    }

    public int getEditingIndex() {
        return editingIndex;
    }

    public Component createEditorComponent(int row) {
        // The editor is filled from the model element at row; cellEditor must be set before this
        // is called.
        Object value = getModel().getElementAt(row);
        boolean isSelected = isSelectedIndex(row);
        Component comp = cellEditor.getListCellEditorComponent(this, value, isSelected, row);
        if (comp instanceof JComponent) {
            JComponent jcomp = (JComponent) comp;
            // Tab from the editor goes back to the list unless the editor already names its own
            // next component.
            if (jcomp.getNextFocusableComponent() == null) {
                jcomp.setNextFocusableComponent(this);
            }
        }
        return comp;
    }

    public void removeEditor() {
        // Callable when not editing: the focus listener is unregistered and cleared every time,
        // while the editor is removed only if a cell editor is set.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                removePropertyChangeListener("permanentFocusOwner",
                focusListener);
        focusListener = null;
        if (cellEditor != null) {
            // Stops later stop or cancel notifications from reaching this list.
            cellEditor.removeCellEditorListener(this);
            if (editorComponent != null) {
                remove(editorComponent);
            }
            editorComponent = null;
            if (editingIndex != -1) {
                // Bounds are read before editingIndex is cleared, so the old cell area is
                // repainted without the editor.
                Rectangle cellRect = getCellBounds(editingIndex, editingIndex);
                editingIndex = -1;
                repaint(cellRect);
            }
        }
    }

    public void resetPendingEdit() {
        // Clears the delayed edit; a timer firing afterwards does nothing.
        pendingIndex = -1;
    }

    /**
     * Occurs on delay after second click of already selected item.
     */
    final void startPendingEdit() {
        // The timer can fire after the delayed edit was cleared, and then nothing happens.
        if (pendingIndex == -1) {
            return;
        }
        /*
         * If the item is still selected, edit it.
         */
        if (getSelectionModel().isSelectedIndex(lastClickedIndex)) {
            // Edits lastClickedIndex, which ListMouseHandler set to the pressed row just after
            // editCellAt armed the timer.
            if (beginEditing(lastClickedIndex, pendingEvent)) {
                Component comp = getEditorComponent();
                // Text editors take focus and have all their text selected; other JComponent
                // editors instead receive the original press converted into their coordinates.
                if (comp instanceof JTextField) {
                    comp.requestFocusInWindow();
                    ((JTextField) comp).selectAll();
                } else if (comp instanceof JComponent) {
                    comp.dispatchEvent(SwingUtilities.convertMouseEvent(this,
                            (MouseEvent) pendingEvent,
                            comp));
                }
            }
        }
    }

    /**
     * Programmatically start editing the given index. This is similar to JTable.editCellAt()
     * 
     * @param index
     *            the index to be edited
     * @param e
     *            event passed to the cell editor
     * @return false if the cell cannot be edited now, otherwise true
     */
    public boolean editCellAt(int index, EventObject e) {
        // Any edit in progress is committed first; if the editor refuses to stop, nothing changes
        // and false is returned.
        if (cellEditor != null && !cellEditor.stopCellEditing()) {
            return false;
        }
        // Rejects -1, for example when there is no anchor row, and any row past the end.
        if (index < 0 || index >= getModel().getSize()) {
            return false;
        }
        if (!isCellEditableAt(index)) {
            return false;
        }
        // At most one focus listener is held; it stays until removeEditor or removeNotify.
        if (focusListener == null) {
            KeyboardFocusManager fmgr =
                    KeyboardFocusManager.getCurrentKeyboardFocusManager();
            focusListener = new FocusLostListener(this, fmgr);
            fmgr.addPropertyChangeListener("permanentFocusOwner", focusListener);
        }
        if (cellEditor == null) {
            return false;
        }
        if (e instanceof MouseEvent) {
            /*
             * Don't start immediate editing if item is clicked and was selected, or if item is not editable.
             */
            boolean wasSelected = index == lastClickedIndex;
            ((DefaultListCellEditor) cellEditor).
                    setClickable(isRowEditable(index) || wasSelected);
            // The editor was just made clickable from isRowEditable or wasSelected. Example: a
            // press on row 4 after a press on row 1 goes straight to beginEditing; a second press
            // on row 4 finds lastClickedIndex 4, stores the event and restarts the timer, so
            // editing begins 500 ms later in startPendingEdit, and each further press within that
            // time restarts the delay.
            if (wasSelected) {
                pendingIndex = lastClickedIndex;
                pendingEvent = e;
                if (editTimer == null) {
                    editTimer = new Timer(500, new EditTimerListener(this));
                    editTimer.setRepeats(false);
                }
                // restart starts a stopped timer and resets a running one.
                editTimer.restart();
                // false tells ListMouseHandler that no editor exists yet, so it focuses the list
                // instead.
                return false;
            }

        }
        // A keyboard start or an immediate mouse start cancels any delayed edit still counting
        // down.
        if (editTimer != null && editTimer.isRunning()) {
            editTimer.stop();
        }
        return beginEditing(index, e);
    }

    /**
     * Begin editing
     */
    public boolean beginEditing(int row, EventObject e) {
        // The editor decides from the event; DefaultListCellEditor with a text field refuses a
        // press while not clickable.
        if (cellEditor.isCellEditable(e)) {
            editorComponent = createEditorComponent(row);
            if (editorComponent == null) {
                removeEditor();
                return false;
            }
            // The editor sits exactly over the cell as a child of the list.
            editorComponent.setBounds(getCellBounds(row, row));
            add(editorComponent);
            editorComponent.validate();
            editingIndex = row;
            // Registering here routes stop and cancel to editingStopped and editingCanceled.
            cellEditor.addCellEditorListener(this);
            return true;
        }
        return false;
    }

    public void removeNotify() {
        // The focus listener is dropped when the list leaves its hierarchy, so the focus manager
        // no longer calls into a removed list.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                removePropertyChangeListener("permanentFocusOwner",
                focusListener);
        super.removeNotify();
    }

    /**
     * Return true if cell is editable. If using an EditableListModel, this method delegates to the model
     * isEditableAt, otherwise returns false.
     */
    public boolean isCellEditableAt(int index) {
        if (getModel() instanceof EditableListModel) {
            return ((EditableListModel) getModel()).isEditableAt(index);
        }
        return false;
    }

    /**
     * Set editor value through the EditableListModel.
     */
    public void setValueAt(Object value, int rowIndex) {
        ((EditableListModel) getModel()).setValueAt(value, rowIndex);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
     */
    public void editingStopped(ChangeEvent e) {
        if (cellEditor != null) {
            // The editor's value is written into the model at editingIndex before the editor is
            // removed; setValueAt requires an EditableListModel.
            Object value = cellEditor.getCellEditorValue();
            setValueAt(value, editingIndex);
            removeEditor();
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.CellEditorListener#editingCanceled(javax.swing.event.ChangeEvent)
     */
    public void editingCanceled(ChangeEvent e) {
        // Cancel removes the editor without writing anything to the model.
        removeEditor();
    }

}
