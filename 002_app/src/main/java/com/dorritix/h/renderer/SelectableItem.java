/*
 * Text item with a three-way selection state (unselected, selected or mixed), plus an optional
 * icon, colour and attached value. CheckBoxListCellRenderer reads it to draw and enable check
 * boxes. Its string form and its ordering both come from the text.
 */
package com.dorritix.h.renderer;

import java.awt.Color;

import javax.swing.Icon;

public class SelectableItem implements Comparable {

    /**
     * These constants are instance fields, and state always holds one of them.
     */
    public final short UNSELECTED = 0;
    public final short SELECTED = 1;
    public final short MIXED = 2;

    protected String text;
    protected short state;
    protected Icon icon;
    protected Color color;
    protected Object value;

    public SelectableItem(String text, boolean selected) {
        this.text = text;
        state = (selected ? SELECTED : UNSELECTED);
    }

    /**
     * The value-carrying constructors always start unselected.
     */
    public SelectableItem(String text, Object value) {
        this(text, value, null);
    }

    public SelectableItem(String text, Object value, Icon icon) {
        this.text = text;
        this.value = value;
        this.icon = icon;
        state = UNSELECTED;
    }

    public SelectableItem(String text) {
        this.text = text;
        state = UNSELECTED;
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

    public void setSelected(boolean selected) {
        state = (selected ? SELECTED : UNSELECTED);
    }

    /**
     * A mixed item becomes selected, because isSelected is false for the mixed state.
     */
    public void toggleSelected() {
        this.state = (this.isSelected() ? UNSELECTED : SELECTED);
    }

    public void setMixed() {
        this.state = MIXED;
    }

    public boolean isMixed() {
        return state==MIXED;
    }

    /**
     * isSelected and isMixed are never both true.
     */
    public boolean isSelected() {
        return state==SELECTED;
    }

    public String toString() {
        return text;
    }

    /**
     * Compares toString values ignoring case, so a null text on this item throws
     * NullPointerException.
     */
    public int compareTo(Object other) {
        return this.toString().compareToIgnoreCase(other.toString());
    }

    /**
     * Returns the same colour as getColor.
     */
    public Color getDisplayColor() {
        return this.getColor();
    }

}
