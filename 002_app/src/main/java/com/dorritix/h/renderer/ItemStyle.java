/*
 * Groups the colours, icons and underline and enabled flags for an item. When a style's own colour
 * is null, the colour getters fall back to a parent style. The copy constructor copies every
 * field, including the parent link.
 */
package com.dorritix.h.renderer;

import java.awt.Color;

import javax.swing.Icon;

final
public
class ItemStyle
{
    public Color foreground, background;    
    public Icon icon, disabledIcon;
    public boolean underlined = false;
    public boolean enabled = true;

    public ItemStyle parent = null;

    public ItemStyle( Color aFg, Icon anIcon )
    {
        foreground = aFg;
        icon = anIcon;
    }

    public ItemStyle( Color aFg, Color aBg, Icon anIcon, Icon aDisabledIcon, boolean anUnderlined, boolean anEnabled )
    {
        foreground = aFg;
        background = aBg;
        icon = anIcon;
        disabledIcon = aDisabledIcon;
        underlined = anUnderlined;
        enabled = anEnabled;
    }

    public ItemStyle( ItemStyle style )
    {
        // Copies the fields through the full constructor and then shares the same parent
        // reference, so later changes to that parent show through in both styles.
        this( style.foreground, style.background, 
              style.icon, style.disabledIcon, style.underlined, style.enabled );

        parent = style.parent;
    }

    public boolean isUnderlined()
    {
        return underlined;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /** The renderers draw a cell of a style with this flag in bold. */
    public boolean isBold()
    {
        // Bold follows the underlined flag, so a style made with underlined true is both
        // underlined and bold.
        return underlined;
    }

    /** A style that is not enabled shows no selection (colour swatches). */
    public boolean isSelectable()
    {
        return enabled;
    }

    public boolean isShowSelection()
    {
        return enabled;
    }

    public Color getForegroundColor()
    {
        // Reads the parent's field directly, not its getter, so the fallback goes only one level:
        // if this style and its parent are both null, the result is null even when a grandparent
        // has a colour.
        return ( foreground == null && parent != null ) ? parent.foreground : foreground;
    }

    public Color getBackgroundColor()
    {
        return ( background == null && parent != null ) ? parent.background : background;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public Icon getDisabledIcon()
    {
        return disabledIcon;
    }
}
