/*
 * Paints a square check box icon of settable size: a gradient face and darker outline when filled
 * and enabled, a shadow-colored square when filled but disabled, and only the fill color
 * otherwise. paintIcon sets the check's color, then calls paintCheck when the component is not a
 * toggle button or is selected.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A common implementation of an icon drawn on a JCheckBox
 */
public class CheckBoxIcon implements Icon {

  private boolean filled = true;
  private Color fillColor = null;

  public CheckBoxIcon() {
    this(true);
  }

  public CheckBoxIcon( boolean a_toggle ) {
    super();
    filled = a_toggle;
  }

  /**
   * getIconWidth and getIconHeight read this field directly, so overriding getSize changes the
   * drawing but not the reported size.
   */
  private int size = 13;

  protected int getSize() {
    return size;             // default is 13
  }

  public void setSize( int a_newSize ) {
    size = a_newSize;
  }
  
  public void setFillColor( Color a_newColor ) {
    fillColor = a_newColor;  // null means White
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {

    int controlSize = getSize();

    Color fillInColor = fillColor;
    if ( fillInColor == null ) fillInColor = Color.white;
    if (filled) {
      if ( c.isEnabled() ) {
        Graphics2D g2 = (Graphics2D)g;

        // Cyclic gradient from a brighter shade at the top-left to the fill color at (x+6,
        // y+size-2), inside a one-pixel margin.
        g2.setPaint( new GradientPaint( x + 1, y + 1, fillInColor.brighter(), x + 6, y + controlSize - 2, fillInColor, true ) );
        g2.fillRect( x + 1, y + 1, controlSize - 2, controlSize - 2 );
        g.setColor( fillInColor.darker() );
        // The four outline lines stop one pixel short of each corner, leaving the corners clipped.
        g2.drawLine( x + 1, y, x + controlSize - 2, y );
        g2.drawLine( x + controlSize - 1, y + 1, x + controlSize - 1, y + controlSize - 2 );
        g2.drawLine( x + controlSize - 2, y + controlSize - 1, x + 1, y + controlSize - 1 );
        g2.drawLine( x, y + controlSize - 2, x, y + 1 );
        g2.drawLine( x, y + 1, x + 1, y );
        g.setColor( Color.black );
      }
      else {
        g.setColor(MetalLookAndFeel.getControlShadow());
        g.drawRect(x+1, y+1, controlSize-3, controlSize-3);
      }
    }
    else {
      g.setColor(fillInColor);
    }

    if ( !(c instanceof JToggleButton) || (( (JToggleButton)c ).isSelected() ) ) {
      paintCheck(c,g,x,y);
    }
  }

  protected void paintCheck(Component c, Graphics g, int x, int y) {
    int controlSize = getSize();
    // With size 13: a 2 by 5 bar at (x+3, y+5) and two diagonals from (x+9, y+3) and (x+9, y+4)
    // down to (x+5, y+7) and (x+5, y+8).
    g.fillRect(x + 3, y + 5, 2, controlSize - 8);
    g.drawLine(x + (controlSize - 4), y + 3, x + 5, y + (controlSize - 6));
    g.drawLine(x + (controlSize - 4), y + 4, x + 5, y + (controlSize - 5));
  }

  public int getIconWidth() {
    return size;
  }

  public int getIconHeight() {
    return size;
  }
}
