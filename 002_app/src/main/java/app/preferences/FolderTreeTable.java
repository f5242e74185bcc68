/*
 * Shows folders as a tree table and lets the user move one folder onto another by drag and drop
 * inside the application. A drag starts from a selected, unlocked folder and publishes a
 * FolderTransferable. dragOver and drop read that object back from the application and apply the
 * same destination rules, and the panel's canMove has the last word. dragOver records the
 * highlighted row in dropTarget, savedState and dropPath, and clearDropHighlight undoes it, so
 * exit and drop call it first. A completed drop reparents the node and persists it through the
 * folder manager.
 */
package app.preferences;

import com.dorritix.data.GroupFolderData;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.treetable.DataTreeTable;
import com.dorritix.h.treetable.ParentNode;
import com.dorritix.richtext.dnd.DragImages;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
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

class FolderTreeTable extends DataTreeTable implements DragGestureListener, DropTargetListener
{
  /**
   * Source action given to the drag gesture recognizer; drops still accept whatever action the
   * event reports.
   */
  private int dragAction = DnDConstants.ACTION_MOVE;
  /**
   * Folder currently highlighted as drop destination, or null when none; clearDropHighlight
   * restores and repaints only when this is set.
   */
  private ParentNode dropTarget;
  /**
   * Path of the highlighted row, kept so the same cell can be repainted when the highlight is
   * cleared.
   */
  private TreePath dropPath;
  /**
   * The destination's savedState as read when the highlight was set, written back onto that node
   * when it is cleared.
   */
  private com.dorritix.richtext.model.TreeState savedState;

  final FolderPanel owner;

  public FolderTreeTable(FolderPanel owner, FolderTreeModel model) {
    super(model, false);
    this.owner = owner;
    getTree().setRootVisible(true);
    getTree().setShowsRootHandles(false);
    setTreeColumn(0);
    // No drag source or drop target is installed for the PROJECT record type, so those folders
    // cannot be dragged or dropped onto.
    if (owner.recordType != GroupFolderData.RecordType.PROJECT) {
      // The table is both the drag component and its listener; the recognizer may come back null,
      // hence the check below.
      DragGestureRecognizer gestureRecognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, dragAction, this);
      if (gestureRecognizer != null) {
        gestureRecognizer.setSourceActions(gestureRecognizer.getSourceActions() & ~4);
      }
      setDropEnabled(true);
      // The new DropTarget attaches itself to this table with the table as listener, so no
      // reference needs to be kept.
      new DropTarget(this, this);
    }
  }

  @Override
  public Component prepareEditor(TableCellEditor tableCellEditor, int row, int column) {
    // A row with no tree path gets no editor.
    TreePath path = getTree().getPathForRow(row);
    if (path == null) {
      return null;
    }
    // Folder rows are edited only when the panel allows it, and column 0 is fed the node's value
    // rather than the shown cell value.
    if (path.getLastPathComponent() instanceof FolderNode) {
      FolderNode node = (FolderNode) path.getLastPathComponent();
      if (!owner.canEdit(node)) {
        return null;
      }
      Component comp = tableCellEditor.getTableCellEditorComponent(this, column == 0 ? node.value : getValueAt(row, column),
                                                                   isCellSelected(row, column), row, column);
      if (comp instanceof JComponent) {
        JComponent jComponent = (JComponent) comp;
        // Sets this table as the editor's focus successor unless one is already set, so focus
        // comes back here when leaving the editor.
        if (jComponent.getNextFocusableComponent() == null) {
          jComponent.setNextFocusableComponent(this);
        }
      }
      return comp;
    }
    // Any other node type uses the default editor setup.
    return super.prepareEditor(tableCellEditor, row, column);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    super.mouseClicked(e);
    // After default click handling, a double click opens the folder dialog, but only for a
    // selected folder that may be edited.
    if (e.getClickCount() == 2) {
      FolderNode folder = owner.getSelectedFolder();
      if (folder == null || !owner.canEdit(folder)) {
        return;
      }
      owner.showFolderDialog(false, true);
    }
  }

  @Override
  public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {

    Point ptDragOrigin = dragGestureEvent.getDragOrigin();

    // rowAtPoint gives -1 below the last row, which is never selected, so such drags stop here
    // too.
    int index = rowAtPoint(ptDragOrigin);

    // If drag started outside a selected row, we're not interested.
    if (!isRowSelected(index)) {
      return;
    }

    FolderNode folder = owner.getSelectedFolder();
    // Locked folders cannot be dragged.
    if (folder == null || folder.locked) {
      return;
    }

    // If editing, cancel editing.
    if (isEditing()) {
      // Cancelling discards the pending edit instead of committing it mid-drag.
      getCellEditor().cancelCellEditing();
    }

    // Make the drag image.
    String label = folder.data.toString();
    JLabel dragImageSource = new JLabel();
    dragImageSource.setText(label);
    dragImageSource.setIcon(folder.getIcon());
    dragImageSource.setSize(dragImageSource.getPreferredSize());
    Color selectionBackground = UIManager.getColor("Table.selectionBackground");
    // The drag image comes from a label with the folder's text and icon over the table selection
    // color. The drag is started from the owner dialog's root pane, which must be a JDialog
    // because of the cast.
    BufferedImage dragImage = DragImages.createDragImage(dragImageSource, selectionBackground, 0.5f);

    // Really start the drag.
    new FolderTransferable(owner, owner.application, folder).startDrag(dragGestureEvent, this, dragImage, ptDragOrigin, null,
        ((JDialog) DialogUtils.getOwnerDialog(this)).getRootPane());
  }

  // --------------------------------------------------------------------------------
  // DropTargetListener interface methods
  // --------------------------------------------------------------------------------

  public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    // Entering counts as the first drag-over, so the highlight and cursor show at once.
    dragOver(dropTargetDragEvent);
  }

  /**
   * Highlights the folder under the cursor if the dragged folder can be dropped there.
   */

  public void dragOver(DropTargetDragEvent dropTargetDragEvent) {

    // Only folder drags are accepted, judged by the application's current drag object rather than
    // the event's data.
    if (!(owner.application.getDragObject() instanceof FolderTransferable)) {
      // Reject the drop.
      dropTargetDragEvent.rejectDrag();
      return;
    }

    // Copy only changes the cursor shown here; drop always moves the folder.
    boolean bCopy = (dropTargetDragEvent.getDropAction() == DnDConstants.ACTION_COPY);

    FolderTransferable folderTransferable = (FolderTransferable) owner.application.getDragObject();

    // Find drop target
    FolderNode dest = null;
    Point ptDropPoint = dropTargetDragEvent.getLocation();
    // The closest path snaps to the nearest row, so a point below the last row targets the last
    // row.
    TreePath path = getTree().getClosestPathForLocation(ptDropPoint.x, ptDropPoint.y);
    if (path != null) {
      Object targetObject = path.getLastPathComponent();
      if (targetObject instanceof FolderNode) {
        dest = (FolderNode) path.getLastPathComponent();
      }
    }
    // Can we accept this destination?
    if (dest != null) {
      // A folder may not go into itself, its own subtree, or the parent it already has. For
      // example, dragging A onto its child A/B or onto A's parent is refused.
      if (folderTransferable.folder.isAncestorOf(dest) || dest == folderTransferable.folder
          || dest == folderTransferable.folder.getParent()) {
        // rule out copy a folder to destination that is a child or itself.
        dest = null;
      }
      else if (!owner.canMove(folderTransferable.folder, dest)) {
        dest = null;
      }
    }

    // The highlight is redrawn only when the destination changes. A change to null clears the old
    // highlight without setting a new one.
    if (dropTarget != dest) {
      clearDropHighlight();
      if (dest != null) {
        getTree().setDropPath(path);
        dropTarget = dest;
        savedState = dest.savedState;
        dropPath = path;

        // Only the tree column's cell of that row is repainted.
        int nRow = getTree().getRowForPath(path);
        int nColumn = convertColumnIndexToView(0);
        Rectangle r = getCellRect(nRow, nColumn, false);
        repaint(r);
      }
    }
    // A rejected drag also gets a no-drop cursor on the transferable.
    if (dest == null) {
      dropTargetDragEvent.rejectDrag();
      folderTransferable.setDropCursor(DragSource.DefaultCopyNoDrop);
    }
    else {
      dropTargetDragEvent.acceptDrag(dropTargetDragEvent.getDropAction());
      folderTransferable.setDropCursor(bCopy ? DragSource.DefaultCopyDrop : DragSource.DefaultMoveDrop);
    }
  }

  public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    // Not implemented.
  }

  /**
   * Grab event when subject leaves dragged over target component
   */

  public void dragExit(DropTargetEvent dropTargetEvent) {
    // Leaving the table removes the highlight so no row stays marked.
    clearDropHighlight();
  }

  /**
   * Processes the drop action
   */

  public void drop(DropTargetDropEvent dropTargetDropEvent) {

    // Cleared first so the highlight goes away whatever the outcome.
    clearDropHighlight();

    // Only drops within this JVM proceed; the application's drag object is then taken as a
    // FolderTransferable, as dragOver accepts only those.
    if (!dropTargetDropEvent.isLocalTransfer()) {
      LafHelper.rejectDropSafely(dropTargetDropEvent);
      return;
    }

    FolderTransferable folderTransferable = (FolderTransferable) owner.application.getDragObject();

    // Find drop target
    FolderNode dest = null;
    Point ptDropPoint = dropTargetDropEvent.getLocation();
    TreePath path = getTree().getClosestPathForLocation(ptDropPoint.x, ptDropPoint.y);
    if (path != null) {
      Object targetObject = path.getLastPathComponent();
      if (targetObject instanceof FolderNode) {
        dest = (FolderNode) path.getLastPathComponent();
      }
    }
    // Can we accept this destination?
    if (dest != null) {
      // Same destination rules as dragOver, checked again at drop time.
      if (folderTransferable.folder.isAncestorOf(dest) || dest == folderTransferable.folder
          || dest == folderTransferable.folder.getParent()) {
        // rule out move a folder to destination that is a child or itself.
        dest = null;
      }
      else if (!owner.canMove(folderTransferable.folder, dest)) {
        dest = null;
      }
    }

    if (dest == null) {
      LafHelper.rejectDropSafely(dropTargetDropEvent);
      return;
    }

    try {
      // The drop is accepted and reported complete before the tree is changed.
      dropTargetDropEvent.acceptDrop(dropTargetDropEvent.getDropAction());
      dropTargetDropEvent.getDropTargetContext().dropComplete(true);
      // The node is detached from its old parent's list, added to dest, pointed at dest, marked
      // modified, then persisted.
      folderTransferable.folder.getParent().getChildren().remove(folderTransferable.folder);
      dest.addChild(folderTransferable.folder);
      folderTransferable.folder.setParent(dest);
      folderTransferable.folder.data.bModified = true;
      owner.folderManager.persist(folderTransferable.folder);
    }
    catch (Throwable ex) {
      // Any failure while moving is logged and the drop rejected.
      UVCLogger.logException(ex, ex.toString(), false);
      LafHelper.rejectDropSafely(dropTargetDropEvent);
    }
  }

  /**
   * Resets the tree's drop path. Only when a row is highlighted does it restore that node's saved
   * state, repaint its cell and forget the target.
   */
  private void clearDropHighlight() {
    getTree().setDropPath(null);
    if (dropTarget != null) {
      dropTarget.savedState = savedState;
      int nRow = getTree().getRowForPath(dropPath);
      int nColumn = convertColumnIndexToView(0);
      Rectangle r = getCellRect(nRow, nColumn, false);
      repaint(r);
      dropTarget = null;
    }
  }
}
