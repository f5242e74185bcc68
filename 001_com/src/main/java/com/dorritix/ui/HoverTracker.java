/*
 * Mouse listener that marks a DropDownButton as hovered only while the pointer's x is at or right
 * of the arrow's x, and clears hover when the pointer leaves.
 */
package com.dorritix.ui;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class HoverTracker
extends MouseInputAdapter {

  final DropDownButton target;

  HoverTracker( DropDownButton target ) {
    this.target = target;
  }

  public void mouseMoved( MouseEvent evt ) {
    target.setHover( evt.getX() >= target.getArrowX() );
  }

  public void mouseEntered( MouseEvent evt ) {
    target.setHover( evt.getX() >= target.getArrowX() );
  }

  public void mouseExited( MouseEvent evt ) {
    target.setHover( false );
  }
}
