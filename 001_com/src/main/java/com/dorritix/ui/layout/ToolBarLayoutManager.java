package com.dorritix.ui.layout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.SwingConstants;

/**
 * The border layout of a window or panel that docks toolbars at its edges; getPosition tells at
 * which edge a toolbar is docked, as a SwingConstants compass value.
 */
public class ToolBarLayoutManager extends BorderLayout {

  /**
   * @return SwingConstants.NORTH, EAST, SOUTH, WEST or CENTER for the region the component was
   *         added to, -1 when it is not laid out here
   */
  public int getPosition(Component comp) {
    // Null, and so -1, for a component added without a constraint or not added here. Relative
    // regions map like compass ones, whatever the component orientation.
    Object region = getConstraints(comp);
    if (NORTH.equals(region) || PAGE_START.equals(region)) {
      return SwingConstants.NORTH;
    } else if (EAST.equals(region) || LINE_END.equals(region)) {
      return SwingConstants.EAST;
    } else if (SOUTH.equals(region) || PAGE_END.equals(region)) {
      return SwingConstants.SOUTH;
    } else if (WEST.equals(region) || LINE_START.equals(region)) {
      return SwingConstants.WEST;
    } else if (CENTER.equals(region)) {
      return SwingConstants.CENTER;
    }
    return -1;
  }
}
