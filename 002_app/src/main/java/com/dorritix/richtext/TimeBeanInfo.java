package com.dorritix.richtext;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for the TimePicker control.
 */
public class TimeBeanInfo extends SimpleBeanInfo {
	/**
	 * Constructor.
	 */
	public TimeBeanInfo() {
        super();

        // Load our icons.
        icon1 = loadImage("/Icons/Nature/Leaf.gif");
        // All four icon kinds load the same image resource.
        icon2 = loadImage("/Icons/Nature/Leaf.gif");
        icon3 = loadImage("/Icons/Nature/Leaf.gif");
        icon4 = loadImage("/Icons/Nature/Leaf.gif");
    }

    // Get the icon for our bean.
	@Override
    public Image getIcon(int iconKind) {
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            return icon1;

        case BeanInfo.ICON_COLOR_32x32:
            return icon2;

        case BeanInfo.ICON_MONO_16x16:
            return icon3;

        case BeanInfo.ICON_MONO_32x32:
            return icon4;

        default:
            // Unknown icon kinds have no image.
            return null;
        }
    }

    // Get the properties for our bean.
	@Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Returning null makes the Introspector find the properties by reflection instead.
        return null;
    }

    Image            icon1;        // 16x16     - icon color.
    Image            icon2;        // 32x32     - icon color.
    Image            icon3;        // 16x16     - icon mono.
    Image            icon4;        // 32x32     - icon mono.
}
