/*
 * Renders table column headers. The font comes from the table header, or Label.font if there is
 * none. Colours come from custom overrides or the header defaults. The text is either the cell
 * value or a custom text, with a shorter alternative when the full text is too wide for the
 * column. setBorder is a no-op, so the only border is the one applyFont installs from the
 * inherited painter through super.setBorder, at construction and on each look-and-feel change.
 */
package com.dorritix.h.renderer;

import com.dorritix.h.header.TableHeaderPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class HeaderCellRenderer extends com.dorritix.richtext.ColumnHeader2 implements TableCellRenderer {

    private String customText;
    private String shortText;
    private Color customForeground;
    private Color customBackground;

    public HeaderCellRenderer() {
        super(true, true);
        applyFont();
    }

    /**
     * A look-and-feel change reinstalls the painter's border, because external setBorder calls are
     * ignored.
     */
    public void updateUI() {
        super.updateUI();
        applyFont();
    }

    // Applies the painter's border directly, bypassing the ignored setBorder override
    private void applyFont() {
        if (painter != null) {
            super.setBorder(painter.getBorder(shaded));
        }
    }

    /**
     * Swallows every border request, including those made by the look and feel, so the painter's
     * border stays.
     */
    public void setBorder(Border border) {
        // ignore
    }

    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        Font f = null;

        if (table != null && table.getTableHeader() != null) {
            f = table.getTableHeader().getFont();
        }

        if (f == null) {
            f = UIManager.getFont("Label.font");
        }

        setFont(f);

        if (customBackground == null) {
            // Passes true, so the header's own current background is never used as the default.
            this.setBackground(TableHeaderPainter.getHeaderBackground(this, true));
        } else {
            this.setBackground(customBackground);
        }

        if (customForeground == null) {
            this.setForeground(UIManager.getColor("TableHeader.foreground"));
        } else {
            this.setForeground(customForeground);
        }

        if (customText != null) {

            String displayText = customText;

            if ((shortText != null) && (table != null)) {
                // Measures with an identity transform, antialiasing on and fractional metrics off.
                FontRenderContext frc = new FontRenderContext(null, true, false);
                Rectangle2D rect = getFont().getStringBounds(displayText, frc);
                // Keeps a 4-pixel margin. For example, if the custom text measures 120 pixels in a
                // 100-pixel column, 124 > 100, so the short text is shown.
                if (rect.getWidth() + 4 > table.getColumnModel().getColumn(column).getWidth()) {
                    displayText = shortText;
                }
            }

            this.setText(displayText);

        } else {
            // A null value shows a single space rather than empty text.
            this.setText(value==null ? " " : value.toString());
        }

        return this;

    }

    public void setCustomTexts(String customText, String shortText) {
        this.customText = customText;
        this.shortText = shortText;
    }

    public void setCustomForeground(Color color) {
        this.customForeground = color;
    }

    public void setCustomBackground(Color color) {
        this.customBackground = color;;
    }


}
