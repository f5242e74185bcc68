/*
 * Holds an optional ImageIcon; toString returns an empty string, so text-based display shows only
 * the icon.
 */
package com.dorritix.columns.model;

import javax.swing.ImageIcon;

public class IconItem
{
  protected ImageIcon icon;
  
  public IconItem(ImageIcon icon)
  {
    this.icon = icon;
  }
  
  public IconItem()
  {
  }
  
  public ImageIcon getIcon()
  {
    return this.icon;
  }
  
  @Override
  public String toString()
  {
    return "";
  }
}
