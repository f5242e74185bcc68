package com.dorritix.table;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.ui.StateHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of row objects: each column shows getCellValue(row, column). The sortable
 * table header sorts it through StateHolder.setStateAt(column, ascending); rows with equal values
 * in the sort column are ordered by the alternate sort column (getSortValue with altSort true).
 */
public abstract class BaseTableModel extends AbstractTableModel implements StateHolder {
    protected final JTable table;
    /**
     * setRows keeps the caller's list and sorts it in place, so that list must be modifiable.
     */
    private List rows = new ArrayList();
    private ColumnInfo[] columns = new ColumnInfo[0];
    protected int altSortColumn = -1;
    private int sortColumn = -1;
    private boolean sortAscending = true;

    public BaseTableModel(JTable table) {
        this.table = table;
    }

    public abstract Object getCellValue(Object row, int columnIndex);

    /**
     * Value a row is sorted by: the cell value of the column, or with altSort the value of the
     * alternate sort column (null when that column is the one being sorted).
     */
    public Object getSortValue(Object row, int columnIndex, boolean altSort) {
        if (!altSort)
            return getCellValue(row, columnIndex);
        // With no alternate column, or when it is the sorted column, null on both sides compares
        // equal. The stable sort then keeps the rows' prior order.
        return (columnIndex == altSortColumn || altSortColumn < 0 ? null : getCellValue(row, altSortColumn));
    }

    public List getRows() {
        return rows;
    }

    /**
     * No table event is fired here; callers notify the table themselves.
     */
    public void setRows(List rows) {
        this.rows = rows;
        sortRows();
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }

    public void setColumns(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public void setAltSortColumn(int column) {
        this.altSortColumn = column;
    }

    public void notifyRowsInserted(int firstRow, int lastRow) {
        fireTableRowsInserted(firstRow, lastRow);
    }

    public void notifyRowsUpdated(int firstRow, int lastRow) {
        fireTableRowsUpdated(firstRow, lastRow);
    }

    @Override
    public int getRowCount() {
        // A null list reads as an empty table, so getValueAt is never asked for a row.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return getColumns().length;
    }

    @Override
    public String getColumnName(int column) {
        return getColumns()[column].getTitle();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getCellValue(rows.get(rowIndex), columnIndex);
    }

    /** Sorts the rows by the given column; -1 leaves the rows in their order. */
    @Override
    public void setStateAt(int column, boolean ascending) {
        this.sortColumn = column;
        this.sortAscending = ascending;
        sortRows();
        fireTableDataChanged();
    }

    /**
     * Keeps the current column and only flips the direction. With no column set, nothing is
     * sorted.
     */
    @Override
    public void setState(boolean ascending) {
        setStateAt(sortColumn, ascending);
    }

    @Override
    public int getState() {
        return sortColumn;
    }

    @Override
    public boolean isActive() {
        return sortColumn != -1;
    }

    private void sortRows() {
        if (rows == null || sortColumn < 0)
            return;
        final int column = sortColumn;
        Collections.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                int result = compareValues(getSortValue(a, column, false), getSortValue(b, column, false));
                if (result == 0)
                    result = compareValues(getSortValue(a, column, true), getSortValue(b, column, true));
                // Descending reverses the alternate-column tie break as well.
                return sortAscending ? result : -result;
            }
        });
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof String && b instanceof String)
            return ((String) a).compareToIgnoreCase((String) b);
        // The same-class check keeps compareTo away from mismatched types such as Integer against
        // Long.
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        // Mixed types compare as text, so Integer 10 sorts before String "9", because "10" < "9".
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
