package com.dorritix.ui.tree;

import com.dorritix.h.renderer.TreeDataNode;

import java.util.Enumeration;

/**
 * Node of a CheckTree: a data node that can be checked (tagged).
 */
public class CheckTreeNode extends TreeDataNode {

  private boolean checked;

  public CheckTreeNode(Object data) {
    super(data);
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  /**
   * Checks or unchecks this node and every check node below it.
   */
  public void setSubtreeChecked(boolean checked) {
    // Nodes of other types in the subtree are skipped, not stopped at: the preorder walk still
    // reaches the check nodes below them.
    for (Enumeration<?> nodes = preorderEnumeration(); nodes.hasMoreElements(); ) {
      Object node = nodes.nextElement();
      if (node instanceof CheckTreeNode) {
        ((CheckTreeNode) node).checked = checked;
      }
    }
  }
}
