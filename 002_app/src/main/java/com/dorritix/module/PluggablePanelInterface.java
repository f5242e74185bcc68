/*
 * Contract for panels hosted in a parent window. The host passes the window and parent data
 * through initialize, signals componentShown, asks componentClosing with a cancel flag, and calls
 * doOk with a save-options flag. isModified takes one of the MODIFIEDTYPE codes. The base panels
 * here keep many of these as defaults.
 */
package com.dorritix.module;

import com.dorritix.data.ModuleItemData;

import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public abstract interface PluggablePanelInterface
{
 
  /**
   * Codes for isModified. AbstractPreferencePanel.isModified() checks all four, in order: 0, 1, 2,
   * then 10.
   */
  public static final int MODIFIEDTYPEUSER = 0;
  public static final int MODIFIEDTYPEUSERPREF = 1;
  public static final int MODIFIEDTYPEUSERPREFLOCAL = 2;
  public static final int MODIFIEDTYPESPECIFIC = 10;
  
  public abstract boolean isDefaultPanel();
  
  public abstract JPanel getPanel();
  
  public abstract String getTitle();
  
  public abstract ImageIcon getIcon(IconType iconType);
  
  public abstract void initialize(Window parentWindow, Object parentData);
  
  public abstract void componentShown();
  
  public abstract boolean componentClosing(boolean bCancel);
  
  public abstract boolean doOk(boolean bSaveOptions);
  
  public abstract boolean isModified(int iModifiedType);
  
  public abstract void setItemData(ModuleItemData itemData, Object parentData);
  
  public static enum IconType
  {
    LARGE,  SMALL;
  }
}
