package app.prefs;

import com.dorritix.data.GroupFolderData;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.columns.support.DragImageOverlay;
import com.dorritix.columns.model.CellStyle;
import com.dorritix.table.model.BaseTreeTable;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

/**
 * Tree table used to display and rearrange group folders
 */
class FolderTreeTable extends BaseTreeTable implements DragGestureListener, DropTargetListener {
    /**
     * Which kind of actions this component supports during drag and drop
     */
    private int              dragActions          = DnDConstants.ACTION_MOVE;

    /**
     * Custom node currently under the cursor location
     */
    private CustomCellValue  hoverNode;

    /**
     * Path of the custom node currently under the cursor location
     */
    private TreePath         hoverPath;

    /*
     * Cell style that hoverNode had when it became the hover node. It is restored
     * each time that the hoverNode changes
     */
    private CellStyle        savedIcon;

    /**
     * Panel that supplies the edit and move rules, the selection, the tree model and the
     * application used for drag and drop.
     */
    final FolderTreePanel    owner;

    /**
     * Drag and drop is set up only for record types other than PROJECT, so project folders cannot
     * be rearranged by dragging.
     */
    public FolderTreeTable(FolderTreePanel owner, FolderTreeModel model) {
        super(model, false);
        this.owner = owner;
        getTree().setRootVisible(true); // Need to set explicit root folder in TreeTable
        getTree().setShowsRootHandles(false);
        setTreeColumn(0);

        if (owner.recordType != GroupFolderData.RecordType.PROJECT) {
            DragGestureRecognizer dgr = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
                    dragActions, this);

            if (dgr != null) {
                // Clears bit 4 from the allowed source actions so that the recognizer never offers
                // that action, leaving only the actions in dragActions.
                dgr.setSourceActions(dgr.getSourceActions() & ~4);
            }

            // Turn on drag support
            setDragSelection(true);
            // Enable drop support
            new DropTarget(this, this);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#prepareEditor(javax.swing.table.TableCellEditor, int, int)
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // Rows that map to no tree path cannot be edited, so returning null refuses the edit.
        TreePath path = getTree().getPathForRow(row);
        if (path == null) {
            return null;
        }

        if (path.getLastPathComponent() instanceof GroupFolderNode) {

            GroupFolderNode node = (GroupFolderNode) path.getLastPathComponent();

            // Only folders that the owner allows to edit can be edited
            if (!owner.canEdit(node)) {
                return null;
            }

            // The name column edits the plain display name instead of the tree cell value, so the
            // editor shows only the text.
            Component editingComponent = editor.getTableCellEditorComponent(this,
                    column == 0 ? node.text : getValueAt(row, column), isCellSelected(row, column), row, column);
            if (editingComponent instanceof JComponent) {
                JComponent component = (JComponent) editingComponent;
                // Keeps focus within the table after the edit ends, unless the editor already has
                // a focus successor.
                if (component.getNextFocusableComponent() == null) {
                    component.setNextFocusableComponent(this);
                }
            }

            return editingComponent;
        } else {
            return super.prepareEditor(editor, row, column);
        }
    }

    @Override
    public void mouseClicked(MouseEvent anEvent) {
        // Lets the base class handle the click first, so the selection is already updated when the
        // double click reads it.
        super.mouseClicked(anEvent);
        if (anEvent.getClickCount() == 2) {
            GroupFolderNode selectedNode = owner.getSelectedNode();
            if (selectedNode == null || !owner.canEdit(selectedNode)) {
                return;
            }
            owner.openFolderDialog(false, true);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt
     * .dnd.DragGestureEvent)
     */
    public void dragGestureRecognized(DragGestureEvent e) {
        Point pt = e.getDragOrigin();
        int rowToDrag = rowAtPoint(pt);
        // A drag only starts on a selected row, and the folder that moves is the owner's selected
        // node and not simply the row under the cursor.
        if (!isRowSelected(rowToDrag)) {
            return;
        }
        final GroupFolderNode folderToDrag = owner.getSelectedNode();
        // Default folders stay where they are and are never dragged.
        if (folderToDrag == null || folderToDrag.defaultFolder) {
            return;
        }

        if (isEditing()) {
            // Terminate the edit mode so that the Drag&Drop operation does
            // not remain unfinished
            getCellEditor().cancelCellEditing();
        }

        String text = folderToDrag.folderData.toString();
        JLabel label = new JLabel();
        label.setText(text);
        label.setIcon(folderToDrag.getIcon());
        label.setSize(label.getPreferredSize());
        // The drag image is the folder label drawn over the table selection colour at 0.5 alpha.
        BufferedImage image = DragImageOverlay.createDragImage(label, UIManager.getColor("Table.selectionBackground"), 0.5f);

        FolderTransferable anID = new FolderTransferable(owner, owner.application, folderToDrag);
        anID.startDrag(
                e, // DragGestureEvent triggering this drag
                this,
                image, // A BufferedImage for custom drag
                // cursors
                pt,
                null,
                ((JDialog) OptionDialogPane.getOwnerWindow(this)).getRootPane());
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        dragOver(dtde);
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        // Ignore
    }

    /**
     * Runs on every drag movement. It updates the drop highlight only when the target changes and
     * sets the cursor to match the outcome.
     */
    public void dragOver(DropTargetDragEvent e) {
        // Only the following situations will be handled:
        // - Drags coming from the same running application
        if (!(owner.application.getDragObject() instanceof FolderTransferable)) {
            e.rejectDrag();
            return;
        }

        // Use the copy drop cursor for copy drops and the move drop cursor
        // otherwise
        boolean moving = e.getDropAction() != DnDConstants.ACTION_COPY;
        FolderTransferable anID = ((FolderTransferable) owner.application.getDragObject());

        GroupFolderNode hover = null;

        Point pt = e.getLocation();
        // The closest path is used, so a drag below the last row still resolves to the nearest
        // folder.
        TreePath path = getTree().getClosestPathForLocation(pt.x, pt.y);

        if (path != null && path.getLastPathComponent() instanceof GroupFolderNode) {
            hover = (GroupFolderNode) path.getLastPathComponent();
        }

        // Ignore hover folder if:
        // 1. Folder is a descendant of the dragged folder
        // 2. Folders are the same
        // 3. Folder is the dragged folder's parent so it would be a no-op
        // 4. The owner does not allow moving the folder there

        // If one of the previous conditions is met, the following code will
        // unset the hover folder
        if (hover != null && (hover.isDescendantOf(anID.node) || hover == anID.node
                || hover == anID.node.getParentNode() || !owner.canMoveFolder(anID.node, hover))) {
            hover = null;
        }

        // Check if we are over an already selected folder. If we are,
        // we do nothing
        if (hoverNode != hover) {
            clearDropHighlight();
            if (hover != null) {
                // Draw the folder under the cursor as a potential drop target
                getTree().setDropPath(path);
                hoverNode = hover;
                // Keeps the style the node had on entry so that clearDropHighlight can restore it
                // later.
                savedIcon = hover.cellStyle;
                hoverPath = path;
                Rectangle updateRegion = getCellRect(getTree().getRowForPath(path), convertColumnIndexToView(0), false);
                repaint(updateRegion);
            }
        }

        if (hover == null) {
            // Reject drag over invalid targets
            e.rejectDrag();
            anID.setCursor(DragSource.DefaultCopyNoDrop);
        } else {
            e.acceptDrag(e.getDropAction());
            anID.setCursor(moving ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop);
        }
    }

    public void dragExit(DropTargetEvent dte) {
        clearDropHighlight();
    }

    /**
     * This method repeats the target checks from dragOver, because the drop location may differ
     * from the last accepted hover.
     */
    public void drop(DropTargetDropEvent e) {
        clearDropHighlight();

        // Only drags from the same JVM are handled, since the dragged node is read from the
        // application and not from the transferable data.
        if (!e.isLocalTransfer()) {
            SwingHelper.rejectDropSafely(e);
            return;
        }

        FolderTransferable anID = ((FolderTransferable) owner.application.getDragObject());

        GroupFolderNode hover = null;

        Point pt = e.getLocation();
        TreePath path = getTree().getClosestPathForLocation(pt.x, pt.y);

        if (path != null && path.getLastPathComponent() instanceof GroupFolderNode) {
            hover = (GroupFolderNode) path.getLastPathComponent();
        }

        // Ignore hover folder if:
        // 1. Folder is a descendant of the dragged folder
        // 2. Folders are the same
        // 3. Folder is the dragged folder's parent so it would be a no-op
        // 4. The owner does not allow moving the folder there

        // If one of the previous conditions is met, the following code will
        // unset the hover folder
        if (hover != null && (hover.isDescendantOf(anID.node) || hover == anID.node
                || hover == anID.node.getParentNode() || !owner.canMoveFolder(anID.node, hover))) {
            hover = null;
        }

        boolean dragTargetAccepted = false;
        if (hover != null) {
            dragTargetAccepted = true;
        }

        if (!dragTargetAccepted) {
            // Reject drag over invalid targets
            SwingHelper.rejectDropSafely(e);
            return;
        }

        try {
            // We have to accept the drop before we complete the drag and drop
            e.acceptDrop(e.getDropAction());
            e.getDropTargetContext().dropComplete(true);

            // Move the folder node to its new parent in the model
            anID.node.getParentNode().getChildNodes().remove(anID.node);
            hover.insertSorted(anID.node);
            anID.node.setParentNode(hover);
            anID.node.folderData.bModified = true;
            // Reloading rebuilds the tree, expands it fully and selects the moved node.
            owner.treeModel.reload(anID.node);
        } catch (Throwable t) {
            UVCLogger.logException(t, t.toString(), false);
            SwingHelper.rejectDropSafely(e);
        }
    }

    /**
     * Idempotent, so it is safe to call from dragExit, drop and before each new highlight.
     * hoverNode is cleared last because hoverPath is still needed for the repaint.
     */
    private void clearDropHighlight() {
        // Clear the highlight on the currently hovered node
        getTree().setDropPath(null);
        if (hoverNode != null) {
            hoverNode.cellStyle = savedIcon;
            Rectangle updateRegion = getCellRect(getTree().getRowForPath(hoverPath), convertColumnIndexToView(0),
                    false);
            repaint(updateRegion);
            hoverNode = null;
        }
    }
}
