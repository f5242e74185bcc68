/*
 * Table cell renderer that draws values as labels with per-item styling, hover and selection
 * colours, and a focus border padded to line up with the default border. ListItem values supply an
 * icon, colours, a bold font and whether the row may show as selected. A ColumnInfo header value
 * supplies the alignment and, for the header row, the icon. On an EnhancedTable, the hover row,
 * hover visibility and simple-grid flag choose the colours and whether paintComponent fills a
 * gradient instead of painting opaquely. setUI always installs BasicLabelUI, whatever UI is passed
 * in.
 */
package com.dorritix.columns.model;

import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.SwingHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.DefaultTableCellRenderer;

public class StyledCellRenderer extends DefaultTableCellRenderer {

    private Border defaultBorder;
    private Border focusBorder;
    private boolean transparent;

    public StyledCellRenderer() {
        // Padding of 1 px top and bottom and 2 px left and right for cells without focus;
        // setDefaultBorder can replace it.
        defaultBorder = BorderFactory.createEmptyBorder(1, 2, 1, 2);
        transparent = false;
    }

    public void setUI(LabelUI ui) {
        super.setUI(new BasicLabelUI());
        // The focus border is read again on each UI change, which also throws away any padded
        // compound built earlier.
        focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // Without a table nothing is updated and the component keeps its last state.
        if (table == null)
            return this;
        Font font = table.getFont();
        Color foreground = null;
        Color background = null;
        if (value instanceof ListItem) {
            ListItem item = (ListItem) value;
            background = item.getForeground();
            foreground = item.getBackground();
            setIcon(item.getIcon());
            if (item.style != null && item.style.isBold())
                font = font.deriveFont(Font.BOLD);
            // An item whose style is not selectable never shows selection colours.
            if (item.style != null && !item.style.isSelectable())
                isSelected = false;
        } else {
            setIcon(null);
            // Null values in rows that the EnhancedTable skips are also drawn unselected.
            if (value == null && (table instanceof EnhancedTable) && ((EnhancedTable) table).isRowSkipped(row))
                isSelected = false;
        }
        Object headerValue = null;
        // A negative column skips the header lookup.
        if (col >= 0)
            headerValue = table.getColumnModel().getColumn(col).getHeaderValue();
        if (headerValue instanceof ColumnInfo) {
            ColumnInfo ci = (ColumnInfo) headerValue;
            setHorizontalAlignment(ci.horizontalAlignment);
            // Row -1 is the header row, which shows the column's icon.
            if (row == -1)
                setIcon(ci.icon);
        }
        // transparent starts from the simple-grid flag. The hover and selected branches keep it;
        // the plain-row branch narrows it.
        transparent = table instanceof EnhancedTable && ((EnhancedTable) table).usesSimpleGrid();
        if ((table instanceof EnhancedTable) && table.isEnabled() && ((EnhancedTable) table).isHoverRow(row) && ((EnhancedTable) table).isFocusBorderActive()) {
            setForeground(table.getSelectionForeground());
            Color hoverBackground = UIManager.getColor("Table.hoverBackground");
            if (isSelected) {
                hoverBackground = UIManager.getColor("Table.selectionHoverBackground");
            }
            if (hoverBackground == null)
                hoverBackground = table.getSelectionBackground().brighter();
            setBackground(hoverBackground);
        } else if (isSelected) {
            if ((table instanceof EnhancedTable) && ((EnhancedTable) table).isHoverVisible()) {
                Color selBackground = UIManager.getColor("Table.selectionBackground2");
                if (selBackground == null)
                    selBackground = SwingHelper.getButtonBackground();
                setBackground(selBackground);
                // With the secondary selection colour the text is forced to black instead of the
                // table's selection foreground.
                setForeground(Color.BLACK);
            } else {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
        } else {
            // A plain row stays transparent only with a simple grid and a non-white item
            // background; a null or white background makes it opaque.
            transparent = transparent && background != null && !Color.WHITE.equals(background);
            // A disabled table shows grey text unless the item gives its own colour.
            if (foreground == null && !table.isEnabled())
                setForeground(Color.gray);
            else
                setForeground(foreground != null ? foreground : table.getForeground());
            setBackground(background != null ? background : table.getBackground());
        }
        setOpaque(!transparent);
        if (hasFocus) {
            // pad the focus border so the text keeps the position it has with the default border
            if (!(focusBorder instanceof CompoundBorder)) {
                Insets focusInsets = focusBorder.getBorderInsets(this);
                Insets defaultInsets = defaultBorder.getBorderInsets(this);
                // Worked example: focus insets 1,1,1,1 against default insets 1,2,1,2 give addLeft
                // = 1 and addRight = 1, so the text stays 2 px from each edge, as it is without
                // focus.
                if (focusInsets.left < defaultInsets.left || focusInsets.right < defaultInsets.right) {
                    int addTop = 0;
                    int addBottom = 0;
                    int addLeft = defaultInsets.left - focusInsets.left;
                    int addRight = defaultInsets.right - focusInsets.right;
                    Border emptyBorder = BorderFactory.createEmptyBorder(addTop, addLeft, addBottom, addRight);
                    focusBorder = new CompoundBorder(focusBorder, emptyBorder);
                }
            }
            setBorder(focusBorder);
        } else {
            setBorder(defaultBorder);
        }
        setFont(font);
        // setValue runs last, after font, colours and border. DefaultTableCellRenderer turns null
        // into empty text and anything else into its toString.
        setValue(value);

        return this;
    }

    public void setDefaultBorder(Border border) {
        defaultBorder = border;
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        SwingHelper.applyTextAntialias(g, false);
        if (transparent) {
            // Fills a gradient spanning half the height, built from the background chosen in
            // getTableCellRendererComponent; it only shows when the component is non-opaque.
            g2.setPaint(SwingHelper.createGradientPaint(getBackground(), 0, 0, 0, getHeight() / 2));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
