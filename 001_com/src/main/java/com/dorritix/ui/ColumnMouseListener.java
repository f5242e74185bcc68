/*
 * On a double-click, moves the clicked list's selected columns across: from the available list
 * into the selection, and from the other list back out.
 */
package com.dorritix.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColumnMouseListener
  extends MouseAdapter
{
  final ColumnChooserDialog dialog;
  
  ColumnMouseListener(ColumnChooserDialog columnChooserDialog)
  {
    this.dialog=columnChooserDialog;
  }
  
  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getClickCount()==2) {
      dialog.moveColumns(e.getSource()==dialog.availableList);
    }
  }
}
