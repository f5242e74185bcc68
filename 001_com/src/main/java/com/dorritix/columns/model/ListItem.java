/*
 * Pairs display text with an optional CellStyle and a Comparable value used for sorting; the style
 * getters return null when no style is set. getDisplayText reformats Date values with locale
 * formats, and compareTo orders by value when both items have one and otherwise by text, ignoring
 * case.
 */
package com.dorritix.columns.model;

import com.dorritix.utils.LocaleUtils;

import java.awt.Color;
import java.util.Date;

import javax.swing.Icon;

public class ListItem implements Comparable {
    public CellStyle style;
    public String text;
    public Comparable value;
    
    public ListItem(String text, CellStyle style, Comparable value) {
        this.style = style;
        this.text = text;
        this.value = value;
    }
    
    public final Color getForeground() {
        return this.style == null ? null : this.style.getForeground();
    }
    public final Color getBackground() {
        return this.style == null ? null : this.style.getBackground();
    }
    public final Icon getIcon() {
        return this.style == null ? null : this.style.getIcon();
    }
    public final Icon getSecondaryIcon() {
        return this.style == null ? null : this.style.getSecondaryIcon();
    }
    
    @Override
    public String toString() {
        return this.text;
    }
    
    public String getDisplayText() {
        // Text that starts with an HTML tag yields an empty display text rather than the markup.
        if ((this.text != null) && (this.text.startsWith("<html>"))) {
            return "";
        }
        if (((this.value instanceof Date)) && (this.text != null) && (this.text.length() > 0)) {
            // a colon in the shown text means the time is part of it
            if (this.text.indexOf(':') != -1) {
                return LocaleUtils.getDateTimeFormat().format((Date)this.value);
            }
            return LocaleUtils.getDateFormat(2).format((Date)this.value);
        }
        
        return toString();
    }
    
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof ListItem)) {
            // Against a non-ListItem, this text is compared with the other's toString; a null
            // object, or one whose toString returns null, makes this item sort after it.
            return (o != null) && (o.toString() != null) ? this.text.compareToIgnoreCase(o.toString()) : 1;
        }
        ListItem other = (ListItem)o;
        // Values win over text only when both items have one; if either is null the comparison
        // falls through to text.
        if ((this.value != null) && (other.value != null)) {
            return this.value.compareTo(other.value);
        }
        // Null text sorts before any text, and two null texts are equal.
        if (this.text != null) {
            return other.text == null ? 1 : this.text.compareToIgnoreCase(other.text);
        }
        return other.text != null ? -1 : 0;
    }
}
