/*
 * Supplies bean icons for all four standard kinds, each loaded from the same resource path.
 * getPropertyDescriptors returns null, which makes the Introspector fall back to reflection for
 * properties.
 */
package com.dorritix.ui;

import java.awt.Image;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LeafIconBeanInfo extends SimpleBeanInfo {

  Image icon1 = loadImage("/Icons/Nature/Leaf.gif");
  Image icon2;
  Image icon3 = loadImage("/Icons/Nature/Leaf.gif");
  Image icon4;

  public LeafIconBeanInfo() {
    icon2 = loadImage("/Icons/Nature/Leaf.gif");

    icon4 = loadImage("/Icons/Nature/Leaf.gif");
  }

  public Image getIcon(int iconKind) {
    switch (iconKind) {
      case ICON_COLOR_16x16:
        return icon1;
      case ICON_MONO_16x16:
        return icon3;
      case ICON_COLOR_32x32:
        return icon2;
      case ICON_MONO_32x32:
        return icon4;
      default:
        // Any other icon kind gets no image.
        return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    return null;
  }
}
