/*
 * Renders table header cells on a CornerComponent whose border comes from its header painter. For
 * each cell it picks the header font (falling back to Label.font), a background and a foreground.
 * Colours given through the setters win over the look-and-feel defaults. Text set with setTexts
 * replaces the column value in every cell; if a fallback text is also given, it is used whenever
 * the full text would not fit the column.
 */
package com.dorritix.columns.model;

import com.dorritix.ui.CornerComponent;
import com.dorritix.h.header.HeaderPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class HeaderCellRenderer extends CornerComponent
        implements TableCellRenderer {

    private String text;
    private String fallbackText;
    private Color foregroundColor;
    private Color backgroundColor;


    public HeaderCellRenderer() {
        super(true, true);
        applyBorder();
    }

    public void updateUI() {
        super.updateUI();
        applyBorder();
    }

    /**
     * headerPainter and raised are inherited. The border is applied only when a painter exists,
     * and it goes through super.setBorder because this class's setBorder ignores its argument.
     */
    private void applyBorder() {
        if (headerPainter != null)
            super.setBorder(headerPainter.getBorder(raised));
    }

    /**
     * Ignores every border passed in from outside, so the painter's border set in applyBorder is
     * the only one the component ever gets.
     */
    public void setBorder(Border border) {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        Font font = null;
        if (table != null && table.getTableHeader() != null)
            font = table.getTableHeader().getFont();
        if (font == null)
            font = UIManager.getFont("Label.font");
        setFont(font);
        if (backgroundColor == null)
            setBackground(HeaderPainter.getBackgroundColor(this, true));
        else
            setBackground(backgroundColor);
        if (foregroundColor == null)
            setForeground(UIManager.getColor("TableHeader.foreground"));
        else
            setForeground(foregroundColor);
        if (text != null) {
            String nt = text;
            // use the shorter text when the full one does not fit the column
            if (fallbackText != null && table != null) {
                FontRenderContext frc = new FontRenderContext(null, true, false);
                Rectangle2D bb = getFont().getStringBounds(nt, frc);
                // Allows 4 pixels of slack. For example, text measuring 97 px in a 100-px column
                // gives 101 > 100, so the fallback text is used.
                if (bb.getWidth() + 4D > (double) table.getColumnModel().getColumn(col).getWidth())
                    nt = fallbackText;
            }
            setText(nt);
        } else {
            // A null value shows a single space rather than empty text, so the header keeps the
            // height of one line of text.
            setText(value != null ? value.toString() : " ");
        }
        return this;
    }

    public void setTexts(String text, String fallbackText) {
        this.text = text;
        this.fallbackText = fallbackText;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
