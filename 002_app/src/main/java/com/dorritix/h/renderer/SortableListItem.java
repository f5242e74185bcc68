/*
 * Sorts list entries by an optional key and otherwise by text, ignoring case. The colour and icon
 * getters read from the style and return null when there is no style.
 */
package com.dorritix.h.renderer;

import java.awt.Color;

import javax.swing.Icon;

/**
 * List item with a text, a style that provides foreground and background
 * colors and icons, and an optional sort key.
 */
public
class SortableListItem implements Comparable
{
    public String text = null;
    public Comparable sortKey = null;
    public ItemStyle style = null;

    public SortableListItem( String itemText, ItemStyle itemStyle, Comparable itemSortKey )
    {
        style = itemStyle;
        text = itemText;
        sortKey = itemSortKey;
    }

    public final Color getForegroundColor()
    {
        return ( style == null ) ? null : style.getForegroundColor();
    }

    public final Color getBackgroundColor()
    {
        return ( style == null ) ? null : style.getBackgroundColor();
    }

    public final Icon getIcon()
    {
        return ( style == null ) ? null : style.getIcon();
    }

    public final Icon getDisabledIcon()
    {
        return ( style == null ) ? null : style.getDisabledIcon();
    }

    public String toString()
    {
        return text;
    }

    public String getPlainText()
    {
        // Text that starts with "<html>" gives an empty plain text; any other text, including
        // null, is returned unchanged.
        if( text != null && text.startsWith( "<html>" ))
            return "";
        else
            return toString();
    }

    public int compareTo( Object arg )
    {
        // When compared with an object that is not an item, a null argument or one whose toString
        // is null sorts before this item; otherwise the texts are compared ignoring case.
        if( arg instanceof SortableListItem == false )
            if( arg == null || arg.toString() == null )
                return 1;
            else
                return this.text.compareToIgnoreCase( arg.toString() );

        SortableListItem item = (SortableListItem)arg;

        // The keys decide only when both items have one. For example, keys 3 and 5 give a negative
        // result whatever the texts are, but if either key is missing the texts are compared
        // instead.
        if( sortKey != null && item.sortKey != null )
            return sortKey.compareTo( item.sortKey );
        else if( this.text != null )
        {
            // A null text sorts before any non-null text, and two null texts compare equal.
            if( item.text == null )
                return 1;

            return this.text.compareToIgnoreCase( item.text );
        }
        else if( item.text != null ) 
            return -1;
        else 
            return 0;
    }
}
