package com.dorritix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.utils.LocaleUtils;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Before;
import org.junit.Test;

import resources.Messages;

/**
 * The module tables' sortable header: clicks set the sort order on the table model, and the saved
 * column state ("sortColumn,asc-autoResize,modelIndex,width,...") is restored.
 */
public class SortableTableHeaderTest {

    /** A table model that records the sort requests the header hands on. */
    static class SortModel extends DefaultTableModel implements StateHolder {
        final List<String> calls = new ArrayList<>();

        SortModel() {
            super(new Object[][] { { "b", 2, "x" }, { "a", 1, "y" } }, new Object[] { "Name", "Size", "Kind" });
        }

        /**
         * The header hands on each sort request with the model column index, recorded as "1 asc"
         * or "1 desc".
         */
        public void setStateAt(int index, boolean state) {
            calls.add(index + (state ? " asc" : " desc"));
        }

        public void setState(boolean state) {
        }

        public int getState() {
            return 0;
        }

        public boolean isActive() {
            return true;
        }
    }

    private SortModel model;
    private JTable table;
    private SortableTableHeader header;

    @Before
    public void setUp() {
        // As the start does: the header's tooltip comes from the locale bundle.
        LocaleUtils.messagesProvider = new Messages();
        model = new SortModel();
        table = new JTable(model);
        header = new SortableTableHeader(new ColumnInfo[] {
                new ColumnInfo(null, "Name", 100, 10, true),
                new ColumnInfo(null, "Size", 60, 10, true),
                new ColumnInfo(null, "Kind", 40, 10, true) });
        table.setTableHeader(header);
        // The click test expects the first click after this to sort ascending.
        header.applyState(null);
    }

    private void click(int viewColumn) {
        Rectangle r = header.getHeaderRect(viewColumn);
        // Press and release fall on the same point in the middle of the column, away from the
        // edges where a press would start a resize.
        int x = r.x + r.width / 2;
        header.mousePressed(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
        header.mouseReleased(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false));
    }

    @Test
    public void clickingTheSortedColumnReversesItAndAnotherColumnKeepsTheDirection() {
        click(1);
        click(1);
        // Moving to column 0 keeps the descending direction left by the second click instead of
        // starting ascending again.
        click(0);

        assertEquals(List.of("1 asc", "1 desc", "0 desc"), model.calls);
        assertEquals(0, header.getSortColumn());
        assertFalse(header.isSortAscending());
    }

    @Test
    public void savedStateRestoresColumnOrderWidthsAndSortOrder() {
        // Column 7 does not exist and column 2 comes twice: both are skipped.
        header.applyState("2,0-0,2,120,7,30,0,80,2,90");

        assertEquals(2, table.getColumnCount());
        assertEquals(2, table.getColumnModel().getColumn(0).getModelIndex());
        // Only the first width given for model column 2 counts: 120, not the 90 of the repeat.
        assertEquals(120, table.getColumnModel().getColumn(0).getPreferredWidth());
        assertEquals(0, table.getColumnModel().getColumn(1).getModelIndex());
        assertEquals(JTable.AUTO_RESIZE_OFF, table.getAutoResizeMode());
        assertEquals(2, header.getSortColumn());
        assertFalse(header.isSortAscending());
        assertTrue(model.calls.contains("2 desc"));
    }
}
