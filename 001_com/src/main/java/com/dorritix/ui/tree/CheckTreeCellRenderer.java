package com.dorritix.ui.tree;

import com.dorritix.columns.model.TreeCellRendererBase;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Renderer of a CheckTree: the node's label, led by a check box showing the node's checked state
 * while the tree has its check boxes enabled.
 */
public class CheckTreeCellRenderer extends TreeCellRendererBase {

  private final JCheckBox checkBox = new JCheckBox();
  private final JPanel row = new JPanel(new BorderLayout());

  public CheckTreeCellRenderer() {
    super();
    checkBox.setOpaque(false);
    row.setOpaque(false);
  }

  /**
   * In a scroll pane the label is indented by depth and fills the row to the viewport's width.
   */
  public void setInScrollPane(boolean inScrollPane) {
    getRendererLabel().indentEnabled = inScrollPane;
  }

  /**
   * Width of the check box that leads each row (CheckTree's hit test).
   */
  int getCheckBoxWidth() {
    return checkBox.getPreferredSize().width;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
      boolean isExpanded, boolean leaf, int rowIndex, boolean hasFocus) {
    Component label = super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, leaf, rowIndex, hasFocus);
    // Without enabled boxes or a CheckTreeNode, the plain label is returned, which matches
    // CheckTree's own conditions for toggling.
    if (!(tree instanceof CheckTree) || !((CheckTree) tree).isCheckBoxesEnabled()
        || !(value instanceof CheckTreeNode)) {
      return label;
    }
    checkBox.setSelected(((CheckTreeNode) value).isChecked());
    checkBox.setEnabled(tree.isEnabled());
    // The same row panel serves every call, so its children are cleared before being added again.
    row.removeAll();
    row.add(checkBox, BorderLayout.LINE_START);
    row.add(label, BorderLayout.CENTER);
    // Applying the tree's orientation puts LINE_START on the right in right-to-left, where
    // CheckTree's hit test looks for the box.
    row.applyComponentOrientation(tree.getComponentOrientation());
    return row;
  }
}
