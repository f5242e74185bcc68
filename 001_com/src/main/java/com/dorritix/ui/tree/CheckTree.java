package com.dorritix.ui.tree;

import com.dorritix.ui.CustomTree;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree whose CheckTreeNodes carry check boxes (drawn by CheckTreeCellRenderer): while the boxes
 * are enabled, a click on a row's box toggles the node and fires "CheckActionEvent".
 */
public class CheckTree extends CustomTree {

  private boolean checkBoxesEnabled;

  public CheckTree() {
    super();
  }

  public void attachScrollPane(JScrollPane scrollPane) {
    installScrollListeners(scrollPane);
  }

  public void setCheckBoxesEnabled(boolean enabled) {
    checkBoxesEnabled = enabled;
    repaint();
  }

  public boolean isCheckBoxesEnabled() {
    return checkBoxesEnabled;
  }

  /**
   * True lets the viewport's background show through the tree.
   */
  public void setUseViewportBackground(boolean useViewportBackground) {
    setTransparent(useViewportBackground);
  }

  /**
   * Marks the node a drag hovers over; null clears the mark.
   */
  public void setDropHighlightNode(TreeNode node) {
    setDropPath(node instanceof DefaultMutableTreeNode ? new TreePath(((DefaultMutableTreeNode) node).getPath()) : null);
    repaint();
  }

  @Override
  public void mousePressed(MouseEvent event) {
    // Called first, so a click on the box still selects the row.
    super.mousePressed(event);
    // The box width comes from CheckTreeCellRenderer, so any other renderer disables toggling.
    if (!checkBoxesEnabled || !isEnabled() || !SwingUtilities.isLeftMouseButton(event)
        || !(getCellRenderer() instanceof CheckTreeCellRenderer)) {
      return;
    }
    TreePath path = getPathForLocation(event.getX(), event.getY());
    if (path == null || !(path.getLastPathComponent() instanceof CheckTreeNode)) {
      return;
    }
    Rectangle bounds = getPathBounds(path);
    int boxWidth = ((CheckTreeCellRenderer) getCellRenderer()).getCheckBoxWidth();
    // The box leads the row: on the left in left-to-right, on the right otherwise. Example:
    // bounds.x 40, box width 18 means clicks at x below 58 hit it.
    boolean overBox = getComponentOrientation().isLeftToRight()
        ? event.getX() < bounds.x + boxWidth
        : event.getX() >= bounds.x + bounds.width - boxWidth;
    if (overBox) {
      CheckTreeNode node = (CheckTreeNode) path.getLastPathComponent();
      boolean checked = !node.isChecked();
      node.setChecked(checked);
      // Only the clicked row is repainted.
      repaint(bounds);
      // The old and new values always differ, so the event always fires.
      firePropertyChange("CheckActionEvent", !checked, checked);
    }
  }
}
