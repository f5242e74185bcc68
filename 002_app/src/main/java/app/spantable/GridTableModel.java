/*
 * Extends Swing's DefaultTableModel with a ResizableGrid, normally a BasicSpanGrid, that holds
 * per-cell spans, colors and fonts next to the cell data. The sizing constructors build the grid
 * at the table's row and column counts. The two data constructors leave spanGrid null until
 * setSpanGrid installs one. addColumn, addRow and insertRow first change the data vectors, then
 * grow the grid by the same amount, and only then fire the table event, so listeners see data and
 * grid at the same size. setSpanGrid resizes a replacement grid to the table before installing it.
 */
package app.spantable;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class GridTableModel extends DefaultTableModel
{
    protected ResizableGrid spanGrid;

    public GridTableModel()
    {
        // No columns and no rows; the null column vector gives a grid of width 0.
        this((Vector) null, 0, false, false, false);
    }

    public GridTableModel( int rowCount, int columnCount, boolean storeBackgrounds, boolean storeForegrounds, boolean storeFonts )
    {
        // setSize pads with null, giving columnCount unnamed columns.
        Vector names = new Vector(columnCount);
        names.setSize(columnCount);
        setColumnIdentifiers(names);
        // dataVector is replaced with an empty vector before setNumRows creates rowCount rows.
        dataVector = new Vector();
        setNumRows(rowCount);
        spanGrid = new BasicSpanGrid(rowCount, columnCount, storeBackgrounds, storeForegrounds, storeFonts);
    }

    public GridTableModel( Vector columnNames, int rowCount, boolean storeBackgrounds, boolean storeForegrounds, boolean storeFonts )
    {
        setColumnIdentifiers(columnNames);
        dataVector = new Vector();
        setNumRows(rowCount);
        // A null column vector counts as zero columns for the grid.
        spanGrid = new BasicSpanGrid(rowCount, columnNames == null ? 0 : columnNames.size(), storeBackgrounds, storeForegrounds, storeFonts);
    }

    public GridTableModel( Object[] columnNames, int rowCount, boolean storeBackgrounds, boolean storeForegrounds, boolean storeFonts )
    {
        this(convertToVector(columnNames), rowCount, storeBackgrounds, storeForegrounds, storeFonts);
    }

    public GridTableModel( Vector data, Vector columnNames )
    {
        setDataVector(data, columnNames);
        // spanGrid is not created here; set it with setSpanGrid()
    }

    public GridTableModel( Object[][] data, Object[] columnNames )
    {
        setDataVector(data, columnNames);
        // spanGrid is not created here; set it with setSpanGrid()
    }

    /**
     * Appends the name, then gives each existing row the element of columnData at the same index,
     * or null when columnData is null or too short. With 3 rows and a 2-element columnData, the
     * third row gets null.
     */
    public void addColumn( Object columnName, Vector columnData )
    {
        if (columnName == null)
        {
            throw new IllegalArgumentException("addColumn() - null parameter");
        }
        columnIdentifiers.addElement(columnName);
        int index = 0;
        Enumeration enumeration = dataVector.elements();
        while (enumeration.hasMoreElements())
        {
            Object newData = null;
            if (columnData != null && index < columnData.size())
            {
                newData = columnData.elementAt(index);
            }
            Vector row = (Vector) enumeration.nextElement();
            row.addElement(newData);
            ++index;
        }
        // The grid grows after the data and before the structure event, so spanGrid must already
        // be set here.
        spanGrid.appendColumn();
        fireTableStructureChanged();
    }


    /**
     * A non-null rowData is resized in place, cut or padded with null to the column count, and
     * stored itself rather than copied. A null rowData becomes an empty vector, which newRowsAdded
     * pads to the column count.
     */
    public void addRow( Vector rowData )
    {
        if (rowData == null)
        {
            rowData = new Vector(getColumnCount());
        }
        else
        {
            rowData.setSize(getColumnCount());
        }
        dataVector.addElement(rowData);
        spanGrid.appendRow();
        newRowsAdded(new TableModelEvent(this, getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    /**
     * Same row handling as addRow, placed at index row, which must lie in 0..getRowCount(). The
     * data insert runs first, so an index outside that range throws before the grid changes.
     */
    public void insertRow( int row, Vector rowData )
    {
        if (rowData == null)
        {
            rowData = new Vector(getColumnCount());
        }
        else
        {
            rowData.setSize(getColumnCount());
        }
        dataVector.insertElementAt(rowData, row);
        spanGrid.insertRow(row);
        newRowsAdded(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }




    public ResizableGrid getSpanGrid()
    {
        return spanGrid;
    }

    /**
     * A grid whose size differs from the table's is resized first; for BasicSpanGrid that
     * reallocates its arrays and drops their contents. The data-changed event makes views repaint
     * with the new layout.
     */
    public void setSpanGrid( ResizableGrid spanGrid )
    {
        int columnCount = getColumnCount();
        int rowCount = getRowCount();
        if (spanGrid.getSize().width != columnCount || spanGrid.getSize().height != rowCount)
        {
            spanGrid.setSize(new Dimension(columnCount, rowCount));
        }
        this.spanGrid = spanGrid;
        fireTableDataChanged();
    }
}
