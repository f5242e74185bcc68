/*
 * General-purpose table cell renderer. It adds per-item colours and bold text, alignment and
 * header icons from TableColumnInfo, a focus border, and hover and selection highlighting for
 * EnhancedTable. getTableCellRendererComponent sets colours, font, border and text for one cell
 * and records the transparent flag. paintComponent reads that flag to paint a gradient background.
 * The component is opaque exactly when transparent is false.
 */
package com.dorritix.h.renderer;

import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.LafHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.DefaultTableCellRenderer;

public class StyledTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Starts as DefaultTableCellRenderer's noFocusBorder and can be replaced with
     * setDefaultBorder.
     */
    private Border defaultBorder = noFocusBorder;
    private boolean transparent = false;

    /**
     * Ignores the argument and always installs BasicLabelUI, whatever the look and feel supplies.
     */
    public void setUI(LabelUI ui) {
        super.setUI(new BasicLabelUI());
    }

    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        Color background = null, foreground = null;

        // With a null table, the renderer is returned as the previous call left it.
        if (table==null) return this;

        Font font = table.getFont();

        if (value instanceof SortableListItem) {

            SortableListItem item = (SortableListItem) value;
            background = item.getForegroundColor(); // !!! foreground=background, background=foreground
            foreground = item.getBackgroundColor();
            setIcon(item.getIcon());
            if ((item.style!=null) && item.style.isBold()) {
                font = font.deriveFont(Font.BOLD);
            }
            // An item style can turn off its selection highlight.
            if ((item.style!=null) && !item.style.isShowSelection()) {
                isSelected = false;
            }

        } else {

            setIcon(null);

            // An empty cell in an editable EnhancedTable row is never drawn as selected.
            if ((value==null) && (table instanceof EnhancedTable) && ((EnhancedTable) table).isRowEditable(row)) {
                isSelected = false;
            }

        } 

        Object headerValue = null;
        // A negative column skips the header lookup.
        if (column>=0) headerValue = table.getColumnModel().getColumn(column).getHeaderValue();
        if (headerValue instanceof TableColumnInfo) {
            TableColumnInfo ti = (TableColumnInfo) headerValue;
            setHorizontalAlignment(ti.alignment);
            // Row -1 is the header row, which takes the column icon.
            if (row == -1) setIcon(ti.icon);
        }

        transparent = (table instanceof EnhancedTable) && ((EnhancedTable) table).isHighlightSelection();
        // Hover colouring needs an enabled table and an XP theme. The background comes from
        // Table.hoverBackground or Table.selectionHoverBackground, falling back to the selection
        // background made brighter.
        if (transparent && table.isEnabled() && ((EnhancedTable) table).isHoverRow(row) && LafHelper.isWinXpThemeActive()) {
            this.setForeground(table.getSelectionForeground());
            Color color = UIManager.getColor("Table.hoverBackground");
            if (isSelected) {
                color = UIManager.getColor("Table.selectionHoverBackground");
            }
            if (color==null) {
                color = table.getSelectionBackground().brighter();
            }
            setBackground(color);
        } else if (isSelected) {
            if (transparent && ((EnhancedTable) table).canHighlightHover()) {
                Color color2 = UIManager.getColor("Table.selectionBackground2");
                if (color2==null) {
                    color2 = LafHelper.getButtonColor();
                }
                setBackground(color2);
                // Black text is used because the background here is a button-like colour rather
                // than the table's selection colour.
                setForeground(Color.BLACK);
            } else {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
        } else {
            // An unselected cell keeps the gradient only when the item gives a non-white
            // background. For example, a null or white item background makes the cell opaque with
            // a flat fill.
            transparent = transparent && (background != null) && !Color.WHITE.equals(background);
            // A disabled table with no item colour shows grey text.
            if ( (foreground == null) && !table.isEnabled()) {
                setForeground(Color.gray);
            } else {
                setForeground((foreground != null) ? foreground : table.getForeground());
            }
            setBackground((background != null) ? background : table.getBackground());
        }

        // When transparent, the gradient drawn in paintComponent takes the place of the ordinary
        // opaque fill.
        setOpaque(!transparent);

        if (hasFocus) {
            setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
        } else {
            setBorder(defaultBorder);
        }

        setFont(font);
        setValue(value);

        return this;

    }

    public void setDefaultBorder(Border border) {
        defaultBorder = border;
    }

    /**
     * When transparent is set, fills the cell with a gradient built from the background, with its
     * end point at half the height, before the label text is painted.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        LafHelper.enableTextAntialiasConditional(g, false);
        if (transparent) {
            g2d.setPaint(LafHelper.createGradientPaint(this.getBackground(), 0, 0, 0, getHeight() / 2));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }



}
