/*
 * Calls the tree's refreshIndent when the scroll pane's width changes, ignoring resizes that
 * change only the height; lastWidth starts at the width the pane has when the listener is created.
 */
package com.dorritix.richtext;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;

class ScrollWidthListener extends ComponentAdapter
{
  final JScrollPane scrollPane;
  final EnhancedTree tree;
  private int lastWidth;

  ScrollWidthListener( EnhancedTree tree, JScrollPane scrollPane )
  {
    super();
    this.tree = tree;
    this.scrollPane = scrollPane;

    lastWidth = scrollPane.getWidth();
  }

  public void componentResized( ComponentEvent e )
  {
    if( lastWidth != scrollPane.getWidth() )
    {
      lastWidth = scrollPane.getWidth();
      tree.refreshIndent();
    }
  }
}
