/*
 * Describes a module's main view: the Swing panel, a component listener for it, a title, and an
 * icon chosen by view kind or size through IconType.
 */
package com.dorritix.module;

import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract interface PluggableModulePanelInterface
{
  public abstract JPanel getPanel();
  
  public abstract ComponentListener getPanelListener();
  
  public abstract String getTitle();
  
  public abstract ImageIcon getModuleIcon(IconType iconType);
  
  public static enum IconType
  {
    DUALVIEW,  TABVIEW,  SPCIALVIEW,  MINIVIEW,  DUALVIEW2,  GOMENU,  SMALL,  MEDIUM,  LARGE;
  }
}
