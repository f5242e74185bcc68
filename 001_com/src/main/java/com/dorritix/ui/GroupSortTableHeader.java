/*
 * Table header that keeps one grouping column whose title describes the current sort, and sorts by
 * a separate sortColumns list rather than by the header columns. Left clicks on ordinary columns
 * are turned into sortColumns indices and handed to the superclass sort handling. Clicks on the
 * group column, and popup triggers, open a menu of sortColumns check items instead. That menu is
 * rebuilt only when marked stale and is refreshed each time it is shown. setSortOrder rewrites the
 * group column's title from localized strings.
 */
package com.dorritix.ui;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class GroupSortTableHeader extends SortableTableHeader {
    /**
     * Indices passed to setSortOrder and used for popup items refer to this array, not to columns.
     */
    private final ColumnInfo[] sortColumns;
    final int groupColumn;

    public GroupSortTableHeader(ColumnInfo[] cols, ColumnInfo[] sortCols, int groupColumn) {
        super(cols);
        this.sortColumns = sortCols;
        this.groupColumn = groupColumn;
    }

    @Override
    public void applyState(String state) {
        super.applyState(state);
        // After the superclass restores state, a new column is appended for every index that
        // isColumnVisible reports as hidden.
        int l = columns.length;
        for(int i = 0; i < l; ++i) {
            if(!isColumnVisible(i)) {
                TableColumn col = createColumn(columns[i], i);
                getColumnModel().addColumn(col);
            }
        }
    }

    @Override
    protected TableCellRenderer createHeaderRenderer() {
        return new SortIconRenderer(this);
    }

    @Override
    public void setUI(TableHeaderUI tableHeaderUI) {
        // The flag is set before super.setUI so it is already in effect while the new UI delegate
        // installs.
        setCustomUiAllowed(SystemUtils.supportsCustomHeader() && LookUtils.isCustomHeaderLook() || isCustomLookAndFeel());
        super.setUI(tableHeaderUI);
    }

    @Override
    public void resetSortOrder() {
        super.resetSortOrder();
        this.columns[this.groupColumn].setKeys("Resources/LocaleInfo", "Sort_by");
    }

    @Override
    public void setSortOrder(int column, boolean ascending) {
        super.setSortOrder(column, ascending);
        String key = LocaleUtils.getString("Resources/LocaleInfo", "Sort_by");
        // Example: column 2, ascending, with a non-blank title, gives the Sort_by text, a space,
        // that column's localized title, then the ascending label in parentheses. Column -1 or a
        // blank title leaves just the Sort_by text.
        if(column != -1 && sortColumns[column].getBundle() != null && sortColumns[column].getTitle() != null && sortColumns[column].getTitle().trim().length() > 0) {
            key += " " + LocaleUtils.getString(sortColumns[column].getBundle(), sortColumns[column].getTitle());
            if(ascending) {
                key += " (" + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "GroupBySortAscending") + ")";
            } else {
                key += " (" + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "GroupBySortDescending") + ")";
            }
        }
        // The title goes in as ready-made text with a null bundle, unlike resetSortOrder, which
        // passes a bundle and a key.
        this.columns[this.groupColumn].setKeys(null, key);
        this.repaint();
    }

    @Override
    public List getSortMenuItems() {
        return this.createSortMenuItems(this.sortColumns);
    }

    @Override
    public void populateSortMenu(ModuleMenu menu) {
        this.updateSortMenu(menu, this.sortColumns);
    }

    @Override
    protected void showPopup(MouseEvent event) {
        if(popupStale) {
            popupMenu.removeAll();
            List items = this.getSortMenuItems();
            Iterator item = items.iterator();

            while(item.hasNext()) {
                Component item1 = (Component)item.next();
                popupMenu.add(item1);
            }

            popupStale = false;
        }

        int column = getSortColumn();
        for(int menuItem = 0; menuItem < this.sortColumns.length; ++menuItem) {
            // Relies on the first sortColumns.length popup components being the check items from
            // getSortMenuItems, in sortColumns order. editable decides whether an item is visible,
            // and the current sort column is checked.
            LocalizedCheckBoxMenuItem item2 = (LocalizedCheckBoxMenuItem)this.popupMenu.getComponent(menuItem);
            item2.setVisible(this.sortColumns[menuItem].editable);
            item2.setSelected(menuItem == column);
        }

        // The popup is not in the header's component tree, so its UI is updated here, only when
        // the look-and-feel name differs from the one last recorded.
        if(UIManager.getLookAndFeel().getName() != this.lookAndFeelName) {
            SwingUtilities.updateComponentTreeUI(this.popupMenu);
            this.popupMenu.applyComponentOrientation(this.getComponentOrientation());
            this.lookAndFeelName = UIManager.getLookAndFeel().getName();
        }

        Point position = event.getPoint();
        SwingHelper.showPopupMenu(this.popupMenu, event.getComponent(), position);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        if(this.getResizingColumn() == null) {
            int columnIndex = this.columnAtPoint(event.getPoint());
            // A point outside every column gives -1 from columnAtPoint, which stays -1 after
            // conversion, so the following release only clears the press.
            this.pressedColumn = getTable().convertColumnIndexToModel(columnIndex);
            this.hoverColumn = -1;
            this.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if(this.pressedColumn >= 0 && this.getResizingColumn() == null) {
            if(!event.isPopupTrigger() && this.pressedColumn != this.groupColumn) {
                int newIndex;
                // map the pressed header column to its index among the sort columns
                for(newIndex = 0; newIndex < sortColumns.length; ++newIndex) {
                    // The match is by identity. If nothing matches, pressedColumn keeps the model
                    // index when the superclass handles the release.
                    if(sortColumns[newIndex] == columns[this.pressedColumn]) {
                        this.pressedColumn = newIndex;
                        break;
                    }
                }

                super.mouseReleased(event);
            } else {
                // For the group column or a popup trigger, the press is cleared and the release
                // opens the sort menu instead of sorting.
                this.pressedColumn = -1;
                this.showPopup(event);
                this.mouseMoved(event);
                this.repaint();
            }
        } else {
            // A release during a resize, or with no pressed column, only clears the press.
            this.pressedColumn = -1;
            this.repaint();
        }

    }
}
