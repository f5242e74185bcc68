package app.spantable;

import com.dorritix.richtext.RichTextToolTip;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.TableUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JTable whose cells can span several rows and columns, as described by the SpanGrid of a
 * GridTableModel. Cell rectangles, hit tests and repaints all resolve a covered cell to the origin
 * cell of its span.
 */
public class SpanTable extends JTable {
  // Keep track of the selected cells so the spanned
  // cells around the selection can be re-painted properly.
  private int minRow = -1;
  /**
   * Bounds of the last changed selection range, widened later to the current selection; -1 means
   * nothing recorded yet.
   */
  private int maxRow = -1;
  /**
   * The column bounds follow the same rule; with -1 here, the repaint takes every column.
   */
  private int minColumn = -1;
  private int maxColumn = -1;
  
  public SpanTable() {
    super();
    configure();
  } 
  
  public SpanTable(TableModel tableModel) {
    super(tableModel);
    configure();
  } 
  
  private void configure(){
    // getCellRect sums column widths in column-model order and looks up spans by the same index,
    // so moving columns would separate the two.
    getTableHeader().setReorderingAllowed(false);
    setCellSelectionEnabled(true);
    // repaintSelectedSpan treats the selection as one block from min to max, which only holds for
    // a single interval.
    setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
  }

  public JToolTip createToolTip() {
	RichTextToolTip toolTip = new RichTextToolTip();
	toolTip.setComponent(this);
    return toolTip;
  }

  /*
   * Set custom TableUI for the SpanTable.
   */
  public void setUI(TableUI tableUI) {
    // The argument is ignored, so SpanTableUI is installed on every look-and-feel update as well.
    super.setUI(new SpanTableUI());
  }
  
  /**
   * Set orientation on the table and on any associated editors 
   * and renderers. This includes the table header.
   */
  public void applyComponentOrientation(ComponentOrientation orientation) {
    super.applyComponentOrientation(orientation);
    getTableHeader().applyComponentOrientation(orientation);

    TableColumnModel colModel = getColumnModel();

    TableColumn column;
    int cols = colModel.getColumnCount();
    
    for (int col=0; col<cols; col++) {
      column = colModel.getColumn(col);
      orientComponent(column.getCellRenderer());
      orientComponent(column.getCellEditor());
      orientComponent(column.getHeaderRenderer());
    }
    
    // The values of the per-class default renderer and editor maps are oriented too, not just the
    // per-column ones.
    Enumeration keys = defaultRenderersByColumnClass.elements();
    while (keys.hasMoreElements()) {
      orientComponent(keys.nextElement());
    }
    keys = defaultEditorsByColumnClass.elements();
    while (keys.hasMoreElements()) {
      orientComponent(keys.nextElement());
    }
    
  }

  /**
   * Only Components and the component of a DefaultCellEditor are reoriented; null and other types
   * are ignored.
   */
  private void orientComponent(Object o) {
    if (o == null) return;

    Component c = null;
    
    if (o instanceof Component) {
      c = (Component)o;
    }
    // A DefaultCellEditor is not a Component, so its editing component is reoriented in its place.
    if (o instanceof DefaultCellEditor) {
      c = ((DefaultCellEditor)o).getComponent();
    }
    if (c != null && c instanceof JComponent) {
      ((JComponent)c).applyComponentOrientation(this.getComponentOrientation());
    }
  }

  /*
   * Return the Rectangle for the specified cell
   * takes into account the entire span of this cell.
   */
  public Rectangle getCellRect(int row, int col, boolean includeSpacing) {
    // The plain JTable rectangle serves for other models, out-of-range cells and grids without
    // spans.
    Rectangle origin = super.getCellRect(row, col, includeSpacing);
    if (!(getModel() instanceof GridTableModel)) {
      return origin;
    }
    if ((row < 0) || (col< 0) ||
        getRowCount() <= row || getColumnCount() <= col) {
      return origin;
    }
    // getSpanGrid must return a SpanGrid, or this cast fails.
    SpanGrid sg = (SpanGrid) ((GridTableModel)getModel()).getSpanGrid();
    if (!sg.hasSpans()) {
      return origin;
    }
    // On a covered cell the spans are negative offsets back to the origin, e.g. (5,3) with row
    // span -2 and column span -1 resolves to (3,2).
    if (!sg.isSpanOrigin(row, col)) {
      int oldRow = row;
      int oldCol = col;
      row += sg.getRowSpan(oldRow, oldCol); // these return negative integers
      col += sg.getColumnSpan(oldRow, oldCol);
    }
    // At the origin the spans are positive counts of rows and columns.
    int colSpan = sg.getColumnSpan(row, col);
    int rowSpan = sg.getRowSpan(row, col);

    int column = 0;
    // Rows are taken to share rowHeight. For example, row 3 with a span of 2 at height 16 sits at
    // y 48 and is 32 high.
    Rectangle result = new Rectangle();
    
    // The height is easy - just multiply by the number of rows.
    result.y = row * rowHeight;
    result.height = rowSpan * rowHeight;

    // To get the width, you must add up the widths of the column in the span
    Enumeration columns = getColumnModel().getColumns();
    // Stops with x equal to the sum of the earlier widths and width set to column col; the
    // enumeration is left just past col.
    while (columns.hasMoreElements()) {
      TableColumn aColumn = (TableColumn)columns.nextElement();
      result.width = aColumn.getWidth();
      if (column == col) {
        break;
      }
      result.x += result.width;
      column++;
    }
    // Handle spanning to the right
    int i = 0;
    // Continues the same enumeration, e.g. widths 50, 60, 70 with col 1 and span 2 give x 50 and
    // width 130.
    while (i < colSpan - 1) {
      // The span must not reach past the last column; otherwise nextElement throws
      // NoSuchElementException.
      TableColumn aColumn = (TableColumn)columns.nextElement();
      result.width += aColumn.getWidth();
      i++;
    }
    // Half the spacing comes off each side, matching the inset used in SpanTableUI.paintCell.
    if (!includeSpacing) {
      Dimension spacing = getIntercellSpacing();
      // Integer halves: with a spacing of 1 the offset is 0, so x stays the same and the width
      // shrinks by 1.
      result.setBounds(result.x + spacing.width/2, result.y + spacing.height/2,
        result.width - spacing.width, result.height - spacing.height);
    }
    return result;
  }

  /**
   * Helper for methods below.
   */
  private int[] getSpanAt(Point loc) {
    int row = -1;
    int column = -1;
    // {-1, -1} is returned when the point lies above or below the rows.
    int[] result = new int[]{row, column};
    // The row comes from integer division by the shared rowHeight, e.g. y 40 at height 16 is row
    // 2.
    row = loc.y/rowHeight;
    if ((row < 0) || (getRowCount() <= row)) {
      return result;
    }
    TableColumnModel columnModel = getColumnModel();
    column = columnModel.getColumnIndexAtX(loc.x);
    // For a point right of the last column, the row is kept and the column stays -1.
    if (column == -1) {
      result[0] = row;
      return result;
    }
    // This is reached only after the GridTableModel check in rowAtPoint or columnAtPoint.
    SpanGrid sg = (SpanGrid) ((GridTableModel)getModel()).getSpanGrid();
    if (sg.isSpanOrigin(row, column)) {
      result[0] = row;
      result[1] = column;
    } else {
      result[0] = row + sg.getRowSpan(row,column); // gets a negative integer
      result[1] = column + sg.getColumnSpan(row,column);
    }
    return result;
  }

  /**
   * Returns the origin row of the span under the given point.
   */
  public int rowAtPoint(Point loc) {
    if (!(getModel() instanceof GridTableModel)) {
      return super.rowAtPoint(loc);
    }
    if (!((SpanGrid) ((GridTableModel)getModel()).getSpanGrid()).hasSpans()) {
      return super.rowAtPoint(loc);
    }
    int[] offsets = getSpanAt(loc);
    return offsets[0];
  }

  /**
   * Returns the origin column of the span under the given point.
   */
  public int columnAtPoint(Point loc) {
    if (!(getModel() instanceof GridTableModel)) {
      return super.columnAtPoint(loc);
    }
    if (!((SpanGrid) ((GridTableModel)getModel()).getSpanGrid()).hasSpans()) {
      return super.columnAtPoint(loc);
    }
    int[] offsets = getSpanAt(loc);
    return offsets[1];
  }
  
  /**
   * Override 'column selection changed' method to handle spanned columns
   */
  public void columnSelectionChanged(ListSelectionEvent e) {
    // The event's indices bound the changed range, not the whole selection; -1 leaves the old
    // bounds in place.
    if (!(getModel() instanceof GridTableModel)) {
      super.columnSelectionChanged(e);
      return;
    }
    int first = e.getFirstIndex();
    int last = e.getLastIndex();
    
    // If cell selection is disabled then take all columns.
    if (!getCellSelectionEnabled()) {
      // Without cell selection a row selects all its columns, so the whole width is repainted.
      minColumn = 0;
      maxColumn = getColumnCount() - 1;
    }
    else if ((first != -1) && (last != -1)) {
      minColumn = first;
      maxColumn = last;
    }
    repaintSelectedSpan();
  }
  
  /**
   * Override 'row selection changed' method to handle spanned rows
   */
  public void valueChanged(ListSelectionEvent e) {
    // Row-selection listener; it mirrors columnSelectionChanged for rows.
    if (!(getModel() instanceof GridTableModel)) {
      super.valueChanged(e);
      return;
    }
    int first = e.getFirstIndex();
    int last = e.getLastIndex();
    
    if ((first != -1) && (last != -1)) {
      minRow = first;
      maxRow = last;
    }
    repaintSelectedSpan();
  }

  /**
   * Repaints the selected block, grown so that spans reaching out of it are painted whole.
   */
  private void repaintSelectedSpan() {
    // Nothing is repainted until a row range has been recorded.
    if ((minRow == -1) || (maxRow == -1)) return;
    
    // Need to include the main selection. If there is a 
    // selection but it's outside the main selection - 
    // expand the main selection.
    
    if ((minColumn == -1) || (maxColumn == -1)) {
      minColumn = 0;
      maxColumn = getColumnCount() - 1;
    }
    else {
      // Widening to the current selection makes the repaint cover both the changed cells and the
      // cells still highlighted.
      int[] currentSelection = getSelectedColumns();
      if ((currentSelection != null) && (currentSelection.length > 0)) {
        if (minColumn > currentSelection[0]) {
          minColumn = currentSelection[0];
        }
        if (maxColumn < currentSelection[currentSelection.length - 1]) {
          maxColumn = currentSelection[currentSelection.length - 1];
        }
      }
    }
    
    // The widened bounds persist until the next selection event sets new ones.
    int[] currentSelection = getSelectedRows();
      if ((currentSelection != null) && (currentSelection.length > 0)) {
      if (minRow > currentSelection[0]) {
        minRow = currentSelection[0];
      }
      if (maxRow < currentSelection[currentSelection.length - 1]) {
        maxRow = currentSelection[currentSelection.length - 1];
      }
    }

    int row = minRow;
    int column = minColumn;
    
    // Get the Rectangle for the first cell and then enlarge it
    // iteratively to paint the cells that intersect other span grids,
    // then do the other dimension.
    Rectangle toPaint = getCellRect(row, column, false);
    // Only the selection listeners call this, after their GridTableModel check, so the cast holds.
    SpanGrid sg = (SpanGrid) ((GridTableModel)getModel()).getSpanGrid();
    // First iterate over the remaining columns of the first row, taking span into account.
    int maxSpan = 1;
    int rowIndex = minRow;
    column++;
    while (column <= maxColumn) {
      // A cell is added only when its row span is taller than any seen so far, so tall spans grow
      // the area downward.
      if (sg.getRowSpan(rowIndex,column) > maxSpan) {
        maxSpan = sg.getRowSpan(rowIndex,column);
        toPaint.add(getCellRect(row, column, false));
      }
      column++;
    }
    // Now iterate back over the columns of the last row, taking span into account.
    // If minRow equals maxRow, only the last column of that row is added.
    if (minRow != maxRow) {
      row = maxRow;
      // Starting from 0, any cell with a positive span on the last row counts.
      maxSpan = 0;
      column = maxColumn;
      while (column >= minColumn) {
        // Covered cells have negative row spans, so only span origins on the last row can grow the
        // area.
        if (sg.getRowSpan(row,column) > maxSpan) {
          maxSpan = sg.getRowSpan(row,column);
          toPaint.add(getCellRect(row, column, false));
        }
        column--;
      }
    } else {
      // A single row still needs its last column so the area covers the full width.
      toPaint.add(getCellRect(rowIndex, maxColumn, false));
    }
    repaint(toPaint);
  }
}
