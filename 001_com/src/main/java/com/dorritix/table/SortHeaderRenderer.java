package com.dorritix.table;

import com.dorritix.h.header.HeaderPainter;
import com.dorritix.ui.CornerComponent;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of the sortable table header. The column given to setSortColumn (the one the
 * header marks, by model index) is drawn on a lighter background. updateBorder takes over the
 * border of the look and feel's own header renderer when the header is custom painted.
 */
public class SortHeaderRenderer extends CornerComponent implements TableCellRenderer {

  private int sortColumn = -1;
  private Border templateBorder;

  public SortHeaderRenderer() {
    super(true, true);
    setBorder(headerPainter.getBorder(raised));
  }

  public void setSortColumn(int column) {
    sortColumn = column;
  }

  public void updateBorder(Component template) {
    // A template that is not a JComponent, or has no border, falls back to the painter's border.
    templateBorder = template instanceof JComponent ? ((JComponent) template).getBorder() : null;
    setBorder(templateBorder != null ? templateBorder : headerPainter.getBorder(raised));
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // Without a table or header, the font falls back to Label.font.
    Font font = table != null && table.getTableHeader() != null ? table.getTableHeader().getFont()
        : null;
    setFont(font != null ? font : UIManager.getFont("Label.font"));
    setForeground(UIManager.getColor("TableHeader.foreground"));
    boolean marked = table != null && column >= 0
        && table.convertColumnIndexToModel(column) == sortColumn;
    setBackground(marked ? HeaderPainter.getBackgroundColor(this, true).brighter()
        : HeaderPainter.getBackgroundColor(this, true));
    setText(value != null ? value.toString() : " ");
    return this;
  }
}
