package com.dorritix.swingext;

import com.jidesoft.swing.TableSearchable;

import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Table searchable that matches a row when any of its cells matches, or that asks the model when
 * the model implements RowSearchableInterface.
 */
public class JideTableSearchable extends TableSearchable implements SearchableFeedbackInterface
{
    private HierarchyListener hierarchyListener;

    public JideTableSearchable(JTable table)
    {
        super(table);
    }

    @Override
    public void installListeners()
    {
        super.installListeners();
        // The listener is kept in a field so uninstallListeners can remove this exact instance.
        _component.addHierarchyListener(hierarchyListener = e -> {
            if (isPopupVisible()) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0) {
                    // Closing is deferred until the current hierarchy event has been processed.
                    if (!_component.isShowing()) {
                        // hide the popup later, once the table is no longer showing
                        SwingUtilities.invokeLater(() -> hidePopup());
                    }
                }
            }
        });
    }

    @Override
    public void uninstallListeners()
    {
        super.uninstallListeners();
        if (hierarchyListener != null) {
            _component.removeHierarchyListener(hierarchyListener);
        }
        hierarchyListener = null;
    }

    protected boolean isSelectedCellEditable()
    {
        return false;
    }

    /**
     * Returns a listener that ignores focus loss, so the popup stays open. A click on the popup
     * hides it instead.
     */
    protected FocusListener createFocusListener()
    {
        return new PopupFocusListener(this);
    }

    /**
     * Returned by JideTableSearchable.createFocusListener in place of the default focus handling.
     */
    static class PopupFocusListener extends FocusAdapter {
        final JideTableSearchable owner;
    
        PopupFocusListener(JideTableSearchable searchable)
        {
            super();
            owner = searchable;
        }
    
        @Override
        public void focusLost(FocusEvent fe)
        {
            // intentionally empty: the search popup stays open when focus is lost
        }
    }

    /**
     * Creates the search popup, which is hidden when it is clicked.
     * 
     * @param prefix
     * @return a quick list search popup window.
     */
    @Override
    protected SearchPopup createSearchPopup(String prefix)
    {
        SearchPopup popup = super.createSearchPopup(prefix);
        popup.addMouseListener(new PopupCloseMouseListener(this));
        return popup;
    }

    /**
     * Any click on the search popup closes it and repaints the table.
     */
    static class PopupCloseMouseListener extends MouseAdapter
    {
        final JideTableSearchable owner;

        PopupCloseMouseListener(JideTableSearchable searchable)
        {
            super();
            owner = searchable;
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            owner.hidePopup();
        }
    }

    /**
     * @see #findNext(String)
     */
    public int findFirst(String prefix)
    {
        // When the search is not case-sensitive, the prefix is lower-cased once here, before row
        // matching.
        String searchPrefix = isCaseSensitive() ? prefix : prefix.toLowerCase();
        int elementCount = getElementCount();

        // On an empty table, an empty prefix reports 0 and any other prefix reports -1. findLast,
        // findNext and findPrevious follow the same rule.
        if (elementCount == 0) {
            return prefix.length() > 0 ? -1 : 0;
        }

        for (int i = 0; i < elementCount; i++) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * @see #findNext(String)
     */
    public int findLast(String prefix)
    {
        String searchPrefix = isCaseSensitive() ? prefix : prefix.toLowerCase();
        int elementCount = getElementCount();

        if (elementCount == 0) {
            return prefix.length() > 0 ? -1 : 0;
        }

        for (int i = elementCount - 1; i >= 0; i--) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Find the next matched index.
     * 
     * @param prefix
     *            the searching prefix.
     * @return the matched index. -1 if nothing matches.
     */
    public int findNext(String prefix)
    {
        String searchPrefix = isCaseSensitive() ? prefix : prefix.toLowerCase();
        int elementCount = getElementCount();

        if (elementCount == 0) {
            return prefix.length() > 0 ? -1 : 0;
        }

        // The scan starts after the cursor, or after the selected row when there is no cursor.
        // With neither, start is -1 and every row is scanned.
        int start = getCursor() != -1 ? getCursor() : getSelectedIndex();
        for (int i = start + 1; i < elementCount; i++) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        // Rows before start are searched only when repeats is on. The start row itself is tested
        // last, so a lone match at start is still found.
        if (isRepeats()) {
            for (int i = 0; i < start; i++) {
                if (matchesRow(i, searchPrefix)) {
                    return i;
                }
            }
        }
        return start == -1 ? -1 : (matchesRow(start, searchPrefix) ? start : -1);
    }

    /**
     * Gets the previous matched index.
     * 
     * @param prefix
     *            the searching prefix.
     * @return the previous matched index. -1 if nothing matches.
     */
    public int findPrevious(String prefix)
    {
        String searchPrefix = isCaseSensitive() ? prefix : prefix.toLowerCase();
        int elementCount = getElementCount();

        if (elementCount == 0) {
            return prefix.length() > 0 ? -1 : 0;
        }

        int start = getCursor() != -1 ? getCursor() : getSelectedIndex();
        // Scans the rows above start first. With repeats on, it then scans from the last row down
        // to and including start.
        for (int i = start - 1; i >= 0; i--) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        if (isRepeats()) {
            for (int i = elementCount - 1; i >= start; i--) {
                if (matchesRow(i, searchPrefix)) {
                    return i;
                }
            }
        }
        return start == -1 ? -1 : (matchesRow(start, searchPrefix) ? start : -1);
    }

    /**
     * Searching for item starting from the cursor. If there is a match, the index of the matched item is returned. Otherwise, -1 is
     * returned. By default, the cursor will point to the current selected object. However if there is a cursor point, the cursor will be
     * used.
     * 
     * @param prefix
     *            the search prefix
     */
    public int findFromCursor(String prefix)
    {
        // findFromCursor and reverseFindFromCursor hand over to each other based on the reverse
        // flag. Each one tests the opposite flag, so they never loop.
        if (isReverseOrder())
            return reverseFindFromCursor(prefix);

        _component.repaint();
        String searchPrefix = isCaseSensitive() ? prefix : prefix.toLowerCase();
        // Unlike findNext, the start row itself is tested first, and a negative start becomes row
        // 0. The wrap to the beginning happens whether or not repeats is on.
        int startIndex = getCursor() != -1 ? getCursor() : getSelectedIndex();
        if (startIndex < 0)
            startIndex = 0;

        int elementCount = getElementCount();

        if (elementCount == 0) {
            return -1;
        }

        for (int i = startIndex; i < elementCount; i++) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        for (int i = 0; i < startIndex; i++) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Reverse searching for item starting from the cursor. If there is a match, the index of the matched item is returned. Otherwise, -1 is
     * returned. By default, the cursor will point to the current selected object. However if there is a cursor point, the cursor will be
     * used.
     * 
     * @param prefix
     *            the search prefix
     */
    public int reverseFindFromCursor(String prefix)
    {
        if (!isReverseOrder())
            return findFromCursor(prefix);

        _component.repaint();
        String searchPrefix = isCaseSensitive() ? prefix : prefix.toLowerCase();
        int startIndex = getCursor() != -1 ? getCursor() : getSelectedIndex();
        if (startIndex < 0)
            startIndex = 0;

        int elementCount = getElementCount();

        if (elementCount == 0) {
            return -1;
        }

        for (int i = startIndex; i >= 0; i--) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        for (int i = elementCount - 1; i >= startIndex; i--) {
            if (matchesRow(i, searchPrefix)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void hidePopup()
    {
        // The repaint is skipped when no popup is showing.
        if (!isPopupVisible()) {
            return;
        }
        super.hidePopup();
        _component.repaint();
    }

    protected boolean matchesRow(int row, String prefix)
    {
        JTable table = (JTable) _component;
        TableModel model = table.getModel();

        // Out-of-range rows never match, including -1 from an absent cursor.
        if (row < 0 || row >= table.getRowCount()) {
            return false;
        }

        // Every match path, including matchesColumn, sees the prefix with a leading '*'.
        String _prefix = "*" + prefix;
        if (model instanceof RowSearchableInterface) {
            return ((RowSearchableInterface) model).matchRow(row, null, _prefix, this);
        }
        // Uses view row and column indices, so the current sorting and column order apply.
        for (int col = 0; col < table.getColumnCount(); col++) {
            if (compare(table.getValueAt(row, col), _prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matchesValue(Object value, String prefix)
    {
        return compare(value, prefix);
    }

    @Override
    public boolean matchesColumn(int row, String prefix)
    {
        return matchesRow(row, prefix);
    }

}
