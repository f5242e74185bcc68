package com.dorritix.ui;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a progress value (a Number of 0 to 100 percent, e.g. the Float a transfer history row
 * holds while the transfer runs) as a progress bar filling the cell.
 */
public class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

    /**
     * @param showPercent whether the bar also shows the percentage as text
     */
    public ProgressCellRenderer(boolean showPercent) {
        // The range is fixed at 0 to 100, so the value is read as a percentage.
        super(0, 100);
        setStringPainted(showPercent);
        // No border, so the bar fills the whole cell.
        setBorderPainted(false);
    }

    /**
     * A null or non-numeric value shows as 0.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // A cancelled transfer reports -1, which the bar's range shows as empty.
        setValue(value instanceof Number ? ((Number) value).intValue() : 0);
        // One component paints every cell, so the background must be set again on each call.
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
