/*
 * Table cell renderer that draws Boolean cells as a centred check box, with hover and selection
 * colouring for EnhancedTable. getTableCellRendererComponent sets the checked state, icon, colours
 * and enabled state for one cell and stores the hovered flag. paintComponent later reads that flag
 * to paint a gradient behind the box. Because a single instance renders every cell, the flag
 * always belongs to the most recently configured cell.
 */
package com.dorritix.h.renderer;

import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.StyledCheckBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class CheckBoxTableCellRenderer extends StyledCheckBox implements TableCellRenderer {

    private boolean hovered = false;

    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        Icon icon = null;

        // Null and non-Boolean values render as unchecked.
        if (value instanceof Boolean) {
            setSelected( (Boolean) value);
        } else {
            setSelected(false);
        }

        // Without a table, only the checked state is set.
        if (table==null) return this;

        Object headerValue = table.getColumnModel().getColumn(column).getHeaderValue();
        if (headerValue instanceof TableColumnInfo) {
            TableColumnInfo ti = (TableColumnInfo) headerValue;
            // Row -1 means the header is being rendered, so the column's TableColumnInfo icon is
            // used.
            if (row == -1) setIcon(ti.icon);
        }

        setHorizontalAlignment(SwingConstants.CENTER);

        // True only for an EnhancedTable in highlight-selection mode. The last branch resets it
        // for cells that are neither hovered nor selected.
        hovered = (table instanceof EnhancedTable) && ((EnhancedTable) table).isHighlightSelection();
        // For the hover row under an XP theme, the background is Table.hoverBackground, or
        // Table.selectionHoverBackground when selected. If the key is missing, the fallback is the
        // table's selection background made brighter. Opacity is switched off so paintComponent's
        // gradient replaces the flat fill.
        if (hovered && ((EnhancedTable) table).isHoverRow(row) && LafHelper.isWinXpThemeActive()) {
            Color color = UIManager.getColor("Table.hoverBackground");
            if (isSelected) {
                color = UIManager.getColor("Table.selectionHoverBackground");
            }
            if (color==null) {
                color = table.getSelectionBackground().brighter();
            }
            setBackground(color);
            setOpaque(!hovered);
        } else if (isSelected) {
            if (hovered && ((EnhancedTable) table).canHighlightHover()) {
                Color color = UIManager.getColor("Table.selectionBackground2");
                if (color==null) {
                    color = LafHelper.getButtonColor();
                }
                setBackground(color);
            } else {
                setBackground(table.getSelectionBackground());
            }
            // The cell is opaque only when highlight mode is off, so a selected cell in highlight
            // mode is drawn with the gradient.
            setOpaque(!hovered);
        } else {
            hovered = false;
            setBackground(table.getBackground());
            setOpaque(false);
        }

        // The view column is converted to a model index because the two differ after columns are
        // moved. A read-only cell or a disabled table gives a disabled box.
        setEnabled(table.isEnabled() && table.getModel().isCellEditable(row,
                table.convertColumnIndexToModel(column)));

        return this;

    }

    /**
     * When hovered is set, fills the whole cell with a gradient built from the background, with
     * its end point at half the height. The check box is then painted on top.
     */
    public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            LafHelper.enableTextAntialiasConditional(g, false);
            if (hovered) {
                g2d.setPaint(LafHelper.createGradientPaint(this.getBackground(), 0, 0, 0, getHeight() / 2));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            super.paintComponent(g);
    }

}
