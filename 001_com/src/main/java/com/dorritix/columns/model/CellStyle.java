package com.dorritix.columns.model;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Style for a cell; colours may come from a parent, but icons and flags never do.
 */
public final class CellStyle
{
  public Color foreground;
  public Color background;
  public Icon icon;
  public Icon secondaryIcon;
  public boolean transparent = false;
  public boolean visible = true;
  public CellStyle parent;
  
  public CellStyle(Color foreground, Icon icon) {
    this.foreground = foreground;
    this.icon = icon;
  }
  
  public CellStyle(Color foreground, Color background, Icon icon, Icon secondaryIcon, boolean transparent, boolean visible)
  {
    this.foreground = foreground;
    this.background = background;
    this.icon = icon;
    this.secondaryIcon = secondaryIcon;
    this.transparent = transparent;
    this.visible = visible;
  }
  
  public CellStyle(CellStyle clone) {
    // parent is copied as a reference, so the copy shares the parent chain with the original.
    this(clone.foreground, clone.background, clone.icon, clone.secondaryIcon, clone.transparent, clone.visible);
    this.parent = clone.parent;
  }
  
  public boolean isTransparent() {
    return this.transparent;
  }
  
  /** The renderers draw a cell of a style with this flag in bold. */
  public boolean isBold() {
    return transparent;
  }

  /** A style that is not visible shows no selection and no enabled state (colour swatches). */
  public boolean isSelectable() {
    return visible;
  }

  public boolean isEnabled() {
    return visible;
  }

  public boolean isVisible() {
    return this.visible;
  }
  
  // falls back to the parent's colour when none is set
  public Color getForeground() {
    // Only looks one level up: the parent's own parent is never consulted.
    return (this.foreground == null) && (this.parent != null) ? this.parent.foreground : this.foreground;
  }
  
  public Color getBackground() {
    return (this.background == null) && (this.parent != null) ? this.parent.background : this.background;
  }
  
  public Icon getIcon() {
    return this.icon;
  }
  
  public Icon getSecondaryIcon() {
    return this.secondaryIcon;
  }
}
