/*
 * Applies an OrientableToolBar's transparent and fixed-layout flags again; it is queued with
 * invokeLater on each updateUI because installing a toolbar UI can reset opacity and layout.
 */
package com.dorritix.richtext;

import com.dorritix.ui.layout.ToolBarLayout;

class ToolBarInitTask implements Runnable
{
  final OrientableToolBar toolBar;
  ToolBarInitTask( OrientableToolBar toolBar )
  {
    this.toolBar = toolBar;
  }

  public void run()
  {
    if( (toolBar.flags & OrientableToolBar.FLAG_TRANSPARENT) > 0 )
      toolBar.setOpaque(false);

    if( (toolBar.flags & OrientableToolBar.FLAG_FIXED_LAYOUT) > 0 )
      toolBar.setLayout( new ToolBarLayout(0, 1) );

  }
}
