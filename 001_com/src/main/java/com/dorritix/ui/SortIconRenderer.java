/*
 * Header renderer that keeps the standard sort header rendering but gives the grouping column's
 * header a downward triangle icon, finding the group column through its owning header.
 */
package com.dorritix.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import com.dorritix.icons.TriangleIcon;
import com.dorritix.table.SortHeaderRenderer;

class SortIconRenderer extends SortHeaderRenderer {
    Icon sortIcon = new TriangleIcon(TriangleIcon.DOWN, false, false);
    final GroupSortTableHeader owner;

    SortIconRenderer(GroupSortTableHeader header) {
        this.owner = header;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isTextSelected, boolean hasFocus, int row, int categoryColumn) {
        super.getTableCellRendererComponent(table, value, isTextSelected, hasFocus, row, categoryColumn);
        // The comparison uses the model index, so the icon follows the group column when columns
        // are reordered. Only that header has the icon set by super replaced.
        if(table != null && table.convertColumnIndexToModel(categoryColumn) == this.owner.groupColumn) {
            this.setIcon(this.sortIcon);
        }

        return this;
    }
}
