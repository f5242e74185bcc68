/*
 * Holds a list entry with display text, an optional value, icon and colour, and a three-way check
 * state: 0 unchecked, 1 checked, 2 mixed. Only setMixed produces state 2. setSelected and toggle
 * always leave it at 0 or 1. Sorting compares toString results ignoring case, so items order by
 * their text.
 */
package com.dorritix.columns.model;

import java.awt.Color;

import javax.swing.Icon;

public class SelectableItem implements Comparable {

    public final short UNCHECKED;
    public final short CHECKED;
    public final short MIXED;
    protected String text;
    protected short state;
    protected Icon icon;
    protected Color color;
    protected Object value;


    public SelectableItem(String text, boolean checked) {
        UNCHECKED = 0;
        CHECKED = 1;
        MIXED = 2;
        this.text = text;
        if (checked)
            state = 1;
        else
            state = 0;
    }

    public SelectableItem(String text, Object value) {
        this(text, value, null);
    }

    public SelectableItem(String text, Object value, Icon icon) {
        UNCHECKED = 0;
        CHECKED = 1;
        MIXED = 2;
        this.text = text;
        this.value = value;
        this.icon = icon;
        state = 0;
    }

    public SelectableItem(String text) {
        UNCHECKED = 0;
        CHECKED = 1;
        MIXED = 2;
        this.text = text;
        state = 0;
    }

    public Object getValue() {
        return value;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean checked) {
        if (checked)
            state = 1;
        else
            state = 0;
    }

    /**
     * Toggling a mixed item makes it checked, because mixed does not count as selected; a checked
     * item becomes unchecked.
     */
    public void toggle() {
        if (isSelected())
            state = 0;
        else
            state = 1;
    }

    public void setMixed() {
        state = 2;
    }

    /**
     * Mixed and selected exclude each other: isSelected is false while the item is mixed.
     */
    public boolean isMixed() {
        return state == 2;
    }

    public boolean isSelected() {
        return state == 1;
    }

    public String toString() {
        return text;
    }

    public int compareTo(Object obj) {
        // Compares against any object by its toString. A null text or a null argument throws
        // NullPointerException.
        return toString().compareToIgnoreCase(obj.toString());
    }

    public Color getDisplayColor() {
        return getColor();
    }
}
