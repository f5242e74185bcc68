/*
 * Mouse listener for a SplitButton that records whether the pointer is left of the arrow
 * separator, which decides what a click does, and toggles the button's hover state on enter and
 * exit.
 */
package com.dorritix.ui;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class MenuButtonMouseHandler extends MouseInputAdapter
{
  final SplitButton button;

  MenuButtonMouseHandler(SplitButton button)
  {
    this.button = button;
  }

  public void mouseMoved(MouseEvent e)
  {
    this.button.overMainArea = (e.getX() < this.button.getArrowX());
  }

  public void mouseEntered(MouseEvent e)
  {
    this.button.overMainArea = (e.getX() < this.button.getArrowX());
    this.button.setHover(true);
  }

  public void mouseExited(MouseEvent e)
  {
    this.button.setHover(false);
  }
}
