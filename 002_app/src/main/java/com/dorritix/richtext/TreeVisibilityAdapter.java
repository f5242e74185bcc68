package com.dorritix.richtext;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Refreshes the tree's indent when the vertical scroll bar appears or disappears, since that
 * changes the width left for the rows.
 */
class TreeVisibilityAdapter extends ComponentAdapter
{
  final EnhancedTree tree;

  TreeVisibilityAdapter( EnhancedTree tree )
  {
    this.tree = tree;
  }

  /**
   * Shown and hidden run the same refresh, because either change alters the width left for the
   * rows.
   */
  public void componentShown( ComponentEvent e )
  {
    tree.refreshIndent();
  }

  public void componentHidden( ComponentEvent e )
  {
    tree.refreshIndent();
  }
}
