/*
 * Holds one ImageIcon, null by default, and returns an empty string from toString, so nothing is
 * shown where the holder is displayed as text.
 */
package com.dorritix.h.renderer;

import javax.swing.ImageIcon;

/**
 * Simple object holding ImageIcon instance
 */
public
class IconHolder
{
    protected ImageIcon icon = null;

    public IconHolder()
    {
    }

    public IconHolder( ImageIcon icon )
    {
        this.icon = icon;
    }

    public ImageIcon getIcon()
    {
        return icon;
    }

    public String toString()
    {
        return "";
    }
}
