/*
 * Reduces the parent activity model to two columns. Column 0 shows the ActivityItem itself, and
 * column 1 forwards every read, edit and value to the parent's column 3. When the owning panel's
 * compactMode flag is set, only column 0 remains.
 */
package app.contacts;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;

import javax.swing.JTable;

class ActivityTableModel2 extends ActivityTableModel {
    /**
     * The second column reuses the parent's columns4[3], matching the column that column 1
     * forwards to.
     */
    final ColumnInfo[] columns5 = {
        new ColumnInfo("Resources/LocaleInfo", "Sort_by", 250, 11, true), 
        columns4[3]};    
    final JournalActivitiesPanel owner2;

    ActivityTableModel2(JournalActivitiesPanel owner, JTable table) {
        super(owner, table);
        this.owner2=owner;
    }

    @Override
    public ColumnInfo[] getColumns() {
        return owner2.compactMode ? new ColumnInfo[]{columns5[0]} : columns5;
    }

    @Override
    public int getColumnCount() {
        return owner2.compactMode ? 1 : columns5.length;
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 0) {
            return ActivityItem.class;
        }
        return ListItem.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 1) {
            return super.isCellEditable(row, 3);
        }
        return false;
    }

    @Override
    public void setValueAt(Object obj, int row, int column) {
        if(column == 1) {
            super.setValueAt(obj, row, 3);
        }
    }

    @Override
    public Object getCellValue(Object obj, int column) {
        ActivityItem activityItem = (ActivityItem) obj;
        if (column == 0) {
            return activityItem;
        }
        return super.getCellValue(obj, 3);
    }

    @Override
    public Object getSortValue(Object obj, int column, boolean forSort) {
        if (!forSort) {
            return getCellValue(obj, column);
        }
        if (column == altSortColumn) {
            return null;
        }
        return super.getCellValue(obj, altSortColumn);
    }
}
