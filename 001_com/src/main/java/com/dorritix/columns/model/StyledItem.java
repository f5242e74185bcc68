package com.dorritix.columns.model;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Value with display settings used by renderers.
 * 
 */
public class StyledItem {

    /**
     * The tooltip is set only through setTooltip; the constructors leave it null.
     */
    private Icon   icon;
    private int    indentLevel;
    private boolean visible;
    private Object value;
    private Color foreground;
    private Color background;
    private Font   font;
    private String tooltip;

    /**
     * Creates item at indent level 0 with specified icon and value.
     * @param icon
     * @param val
     */
    public StyledItem(Icon icon, Object val) {
        // Creates a visible item with no colors or font.
        this(icon, 0, true, null, null, null, val);
    }

    /**
     * Create item with specified display settings.
     * @param icon
     * @param indent
     * @param vis
     * @param fore
     * @param back
     * @param f
     * @param val
     */
    public StyledItem(Icon icon, int indent, boolean vis, Color fore, Color back, Font f, Object val) {
        this.icon = icon;
        this.indentLevel = indent;
        this.visible = vis;
        this.foreground = fore;
        this.background = back;
        this.value = val;
        this.font = f;
    }

    /**
     * Set value of item.
     * @param o
     */
    public void setValue(Object o) {
        this.value = o;
    }

    public void setForeground(Color c) {
        foreground = c;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public Color getBackground() {
        return background;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public int getIndentLevel() {
        return indentLevel;
    }

    public boolean isVisible() {
        return visible;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        font = f;
    }

    public Object getValue() {
        return value;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String t) {
        tooltip = t;
    }

    @Override
    public String toString() {
        // value must be non-null, or this throws a NullPointerException.
        return value.toString();
    }
}
