/*
 * Holds one list cell's value together with how to draw it: icon, indent level, colors, font,
 * tooltip and whether selection is shown. Renderers such as SegmentedRenderer read these for each
 * item and fall back to the list's defaults when a color or the font is null.
 */
package com.dorritix.h.renderer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

import com.dorritix.columns.model.IndentedItem;

public class ListItem implements IndentedItem {
    private Icon icon;
    private int indent;
    private boolean showSelection;
    private Object value;
    private Color foreground;
    private Color background;
    private Font font; 
    /**
     * Set only through setTooltip; both constructors leave it null.
     */
    private String tooltip;
    
    /**
     * Plain item with no indent, selection shown, and null colors and font, so the list's own
     * colors and font are used.
     */
    public ListItem(Icon icon, Object value){
        this(icon, 0, true, null, null, null, value);
    }
    
    public ListItem(Icon icon, int indent, boolean showSelection,
            Color foreground, Color background, Font font, Object value) {
        super();
        this.icon = icon;
        this.indent = indent;
        this.showSelection = showSelection;
        this.foreground = foreground;
        this.background = background;
        this.value = value;
        this.font = font;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setBackground(Color background){
        this.background = background;
    }
    
    public Color getBackground() {
        return background;
    }

    public Icon getIcon() {
        return icon;
    }
    
    public void setIcon(Icon icon){
        this.icon = icon;
    }

    public int getIndent() {
        return indent;
    }

    public boolean isShowSelection() {
        return showSelection;
    }

    /**
     * An item that shows no selection cannot be picked.
     */
    public boolean isEnabled() {
        // Returns the same flag as isShowSelection.
        return showSelection;
    }
    
    public Font getFont() {
        return font;
    }
    
    public void setFont(Font font){
        this.font = font;
    }

    public Object getValue() {
        return value;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * The shown text is the wrapped value's text, so value must be non-null whenever the item is
     * rendered.
     */
    public String toString(){
        return value.toString();
    }
}
