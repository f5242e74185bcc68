package app.spantable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

/**
 * Paints rows that intersect the clip; cells covered by a span are drawn with the value of the
 * span origin.
 */
public class SpanTableUI extends BasicTableUI {
	/**
	 * The firstVisibleRow keeps track of the first row that is actually 
	 * painted in the presence of row spans. Cells covered by a span are 
	 * only resolved to their span origin on this row. It is reset on 
	 * every paint.
	 */
	private int	firstVisibleRow;

	/*
	 * Paints the rows that intersect the clip area.
	 */
	public void paint(final Graphics g, final JComponent c) {
		// The caller's clip is restored at the end, because the narrowed clip is set on the shared
		// Graphics.
		final Rectangle oldClipBounds = g.getClipBounds();
		final Rectangle clipBounds = new Rectangle(oldClipBounds);
		final int tableWidth = table.getColumnModel().getTotalColumnWidth();
		// Keeps painting from running past the last column.
		clipBounds.width = Math.min(clipBounds.width, tableWidth);
		g.setClip(clipBounds);

		// Span-aware rowAtPoint can return the origin row of a span that starts above the clip.
		final int rMin = table.rowAtPoint(new Point(0, clipBounds.y));
		final int rMax = table.getRowCount() - 1;
		// Every row is taken to be getRowHeight() tall, so row r starts at r * height; with height
		// 16 and rMin 5, the first band starts at y 80.
		final Rectangle rect = new Rectangle(0, 0, tableWidth, table.getRowHeight());
		rect.y = rMin * rect.height;
		firstVisibleRow = -1; // reset so the first painted row is recorded below
		// Rows below the clip are still walked but not painted.
		for (int row = rMin; row <= rMax; row++) {
			if (rect.intersects(clipBounds)) {
				if (firstVisibleRow == -1) { // only want to set this variable the first time through
					firstVisibleRow = row;
				}
				paintRow(g, row);
			}
			rect.y += rect.height;
		} 

		g.setClip(oldClipBounds);
	}

	/*
	 * Paints one row, resolving cells covered by a span to the
	 * origin cell of that span.
	 */
	private void paintRow(final Graphics g, final int row) {
		// This is the clip narrowed in paint, so cells right of the total column width are never
		// painted.
		final Rectangle rect = g.getClipBounds();
		boolean errorFlag = false;
		// The model must be a GridTableModel whose span grid is a SpanGrid; any other model throws
		// a ClassCastException here.
		final SpanGrid sg = (SpanGrid) ((GridTableModel)table.getModel()).getSpanGrid();
		final int numColumns = table.getColumnCount();

		for (int column = 0; column < numColumns; column++) {
			int colToInspect;
			int rowToInspect;
			if (sg.isSpanOrigin(row, column)) { // Will be true for most of the table
				colToInspect = column;
				rowToInspect = row;
			} else {
				// We should only check for overlaps from the first visible row
				// if we skip while scrolling the table will not render properly
				// We don't care if we have already done a column or not. This
				// will be true until the point in the table where the first index
				// is no longer visible.
				if (row > firstVisibleRow) {
					// Below the first visible row, the origin row has already painted the whole
					// span, because getCellRect covers all of it.
					continue;
				}
				rowToInspect = row + sg.getRowSpan(row, column); 
				colToInspect = column + sg.getColumnSpan(row, column);
			}
			// The rectangle includes the margins; paintCell shrinks it.
			final Rectangle cellRect = table.getCellRect(row, column, true);
			if (cellRect.intersects(rect)) {
				// Marks that this row reached the clip. Columns run left to right, so the first
				// miss after a hit ends the row.
				errorFlag = true;
				paintCell(g, cellRect, rowToInspect, colToInspect);
			} else {
				if (errorFlag) {
					break; // optimization
				}
			}
		}
	}

	private void paintCell(final Graphics g, final Rectangle cellRect, final int row, final int column) {
		final int spacingHeight = table.getRowMargin();
		final int spacingWidth = table.getColumnModel().getColumnMargin();
		// cellRect is a fresh rectangle from getCellRect and is shrunk in place by half of each
		// margin.
		cellRect.setBounds(cellRect.x + spacingWidth / 2, cellRect.y + spacingHeight / 2,
				cellRect.width - spacingWidth, cellRect.height - spacingHeight);

		// The row and column are those of the span origin, so an edited origin hides every cell it
		// covers.
		if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
			return; // An editor is painted over this cell; skip it.
		}else{
			final TableCellRenderer renderer = table.getCellRenderer(row, column);
			final Component component = table.prepareRenderer(renderer, row, column);
			if (component == null) {
				return;
			} else {
				if (component.getParent() == null) {
					rendererPane.add(component);
				}
				// The final true makes the renderer pane validate the component before painting.
				rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, 
						cellRect.width, cellRect.height, true); 
			}
		}
	}

}
