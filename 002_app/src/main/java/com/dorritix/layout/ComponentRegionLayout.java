package com.dorritix.layout;

import com.dorritix.ui.layout.ToolBarLayoutManager;

import java.awt.Component;

/**
 * The 002 name of ui.layout.ToolBarLayoutManager.
 */
public class ComponentRegionLayout extends ToolBarLayoutManager {

  /**
   * The region is whatever ToolBarLayoutManager's getPosition reports for comp.
   */
  public int regionOf(Component comp) {
    return getPosition(comp);
  }
}
