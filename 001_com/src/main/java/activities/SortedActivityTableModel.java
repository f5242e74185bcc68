/*
 * Shows activities in a Sort_by column whose cell is the ActivityItem itself. Every other visible
 * column reads, edits and writes base column 3, the status. getColumns and getColumnCount follow
 * the owning panel's compact flag. Sorting uses the base model's cell values, and the alternate
 * sort reads altSortColumn instead.
 */
package activities;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;

import javax.swing.JTable;

class SortedActivityTableModel extends ActivityTableModel
{
    final ActivitiesPanel owner3;
    //ActivityItem data
    final ColumnInfo[] sortColumns =
    {
        new ColumnInfo( "Resources/LocaleInfo",        "Sort_by",           250, 11, true ),
    };

    SortedActivityTableModel( ActivitiesPanel owner, JTable table )
    {
        super(owner, table);
        this.owner3 = owner;
    }

    @Override
    public ColumnInfo[] getColumns()
    {
        // In compact mode a fresh array holding only the first column is returned.
        return (owner3.compact? new ColumnInfo[]{sortColumns[0]} : sortColumns);
    }

    @Override
    public int getColumnCount()
    {
        return (owner3.compact? 1 : sortColumns.length);
    }

    @Override
    public Class getColumnClass( int columnIndex )
    {
        // Column 0 reports ActivityItem, matching the item that getCellValue returns for it.
        if ( columnIndex == 0 )
            return ActivityItem.class;
        else
            return ListItem.class;
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        // Only column 1 is passed on, as base column 3, which the base model reports as not
        // editable.
        if ( columnIndex != 1 )
            return false;
        
        return super.isCellEditable( rowIndex, 3 );
    }

    @Override
    public void setValueAt( Object row, int rowIndex, int columnIndex )
    {
        if ( columnIndex != 1 )
            return;
        
        // Writes to column 1 are forwarded as base column 3; every other column ignores the write.
        super.setValueAt( row, rowIndex, 3 );
    }

    @Override
    public Object getCellValue( Object row, int columnIndex )
    {
        final ActivityItem item = (ActivityItem)row;

        // Column 0 returns the item itself, and any other column returns the base status cell.
        if ( columnIndex == 0 )
            return item;
        else  
            return super.getCellValue( row, 3 );
    }

    @Override
    public Object getSortValue( Object row, int columnIndex, boolean altSort )
    {
        // Without altSort, the base cell value for this index is used. With it, altSortColumn's
        // value is used, or null when sorting that column itself.
        if ( !altSort )
            return super.getCellValue( row, columnIndex );
        else
            return (columnIndex == altSortColumn? null : super.getCellValue( row, altSortColumn ));
    }

}//SortedActivityTableModel
