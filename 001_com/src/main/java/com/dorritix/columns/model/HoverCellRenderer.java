/*
 * Renders table cells as a centered check box, checked only for Boolean.TRUE. The background
 * depends on three things: whether the row is the hover row of an EnhancedTable with an active
 * focus border, whether it is selected, and the table's hover setting. When the table uses a
 * simple grid, the hovered flag makes paintComponent fill a gradient of that background instead of
 * an opaque fill. The check box is enabled only when the table is enabled and the model reports
 * the cell as editable.
 */
package com.dorritix.columns.model;

import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.SwingHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class HoverCellRenderer extends LocalizedCheckBox
        implements TableCellRenderer {

    private boolean hovered;

    public HoverCellRenderer() {
        hovered = false;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        Object headerValue = null;
        // Any value that is not a Boolean, null included, shows as unchecked.
        if (value instanceof Boolean)
            setSelected((Boolean) value);
        else
            setSelected(false);
        // Without a table only the checked state is updated; colours, alignment and enabled state
        // keep their previous values.
        if (table == null)
            return this;
        headerValue = table.getColumnModel().getColumn(col).getHeaderValue();
        if (headerValue instanceof ColumnInfo) {
            ColumnInfo ci = (ColumnInfo) headerValue;
            // Row -1 marks a header cell, which shows the icon from the column's ColumnInfo.
            if (row == -1)
                setIcon(ci.icon);
        }
        setHorizontalAlignment(SwingConstants.CENTER);
        // hovered starts from the simple-grid flag. The hover and selected branches keep it; the
        // plain-row branch clears it.
        hovered = table instanceof EnhancedTable && ((EnhancedTable) table).usesSimpleGrid();
        if ((table instanceof EnhancedTable) && ((EnhancedTable) table).isHoverRow(row) && ((EnhancedTable) table).isFocusBorderActive()) {
            Color hoverBackground = UIManager.getColor("Table.hoverBackground");
            if (isSelected) {
                hoverBackground = UIManager.getColor("Table.selectionHoverBackground");
            }
            if (hoverBackground == null)
                hoverBackground = table.getSelectionBackground().brighter();
            setBackground(hoverBackground);
            // While hovered the component is non-opaque, so paintComponent's gradient shows the
            // colour instead of a flat fill.
            setOpaque(!hovered);
        } else if (isSelected) {
            if ((table instanceof EnhancedTable) && ((EnhancedTable) table).isHoverVisible()) {
                Color selBackground = UIManager.getColor("Table.selectionBackground2");
                if (selBackground == null)
                    selBackground = SwingHelper.getButtonBackground();
                setBackground(selBackground);
            } else {
                setBackground(table.getSelectionBackground());
            }
            setOpaque(!hovered);
        } else {
            hovered = false;
            setBackground(table.getBackground());
            setOpaque(false);
        }
        // The view column is converted to the model index because the model's isCellEditable works
        // in model coordinates, which differ once columns are moved.
        boolean enabled = table.isEnabled() && table.getModel().isCellEditable(row, table.convertColumnIndexToModel(col));
        setEnabled(enabled);
        return this;
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        SwingHelper.applyTextAntialias(g, false);
        if (hovered) {
            // Fills a gradient spanning half the height, built from the background chosen in
            // getTableCellRendererComponent.
            g2.setPaint(SwingHelper.createGradientPaint(getBackground(), 0, 0, 0, getHeight() / 2));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
