// Stand-in for JClass PageLayout (com.klg.jclass.page): a table of cell frames with column widths,
// borders and an optional header table. Its rows are laid out by JCFlow.print(JCPageTable).
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class JCPageTable {

    public static class Column {
        private JCUnit.Measure width;
        private JCDrawStyle borderStyle;

        Column(JCUnit.Measure width, JCDrawStyle borderStyle) {
            this.width = width;
            this.borderStyle = borderStyle;
        }

        public JCDrawStyle getBorderStyle() {
            return borderStyle;
        }

        public JCUnit.Measure getWidth() {
            return width;
        }

        public void setWidth(JCUnit.Measure width) {
            this.width = width;
        }
    }

    private final JCDocument document;
    private final List<Column> columns = new ArrayList<>();
    private final TreeMap<Integer, JCFrame[]> rows = new TreeMap<>();
    private JCPageTable headers;
    private int alignment = JCTextStyle.ALIGN_LEFT;
    private JCDrawStyle leftBorder = (JCDrawStyle) JCDrawStyle.LINE.clone();
    private JCDrawStyle rightBorder = (JCDrawStyle) JCDrawStyle.LINE.clone();
    private JCDrawStyle rowBorder = (JCDrawStyle) JCDrawStyle.LINE.clone();
    private JCUnit.Measure topMargin = new JCUnit.Measure();

    public JCPageTable(JCDocument document, List widths) {
        this.document = document;
        for (Object w : widths)
            columns.add(new Column((JCUnit.Measure) w, (JCDrawStyle) JCDrawStyle.LINE.clone()));
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAllBorders(JCDrawStyle style) {
        leftBorder = (JCDrawStyle) style.clone();
        rightBorder = (JCDrawStyle) style.clone();
        rowBorder = (JCDrawStyle) style.clone();
        for (Column column : columns)
            column.borderStyle = (JCDrawStyle) style.clone();
        if (headers != null)
            headers.setAllBorders(style);
    }

    public void setDefaultTopMargin(JCUnit.Measure margin) {
        topMargin = (JCUnit.Measure) margin.clone();
        if (headers != null)
            headers.setDefaultTopMargin(margin);
    }

    public JCPageTable getHeaders() {
        return headers;
    }

    /** Creates the header table: same columns, borders and margin as this table. */
    public JCPageTable createHeaders() {
        List<JCUnit.Measure> widths = new ArrayList<>();
        for (Column column : columns)
            widths.add((JCUnit.Measure) column.width.clone());
        headers = new JCPageTable(document, widths);
        headers.leftBorder = (JCDrawStyle) leftBorder.clone();
        headers.rightBorder = (JCDrawStyle) rightBorder.clone();
        headers.rowBorder = (JCDrawStyle) rowBorder.clone();
        for (int c = 0; c < columns.size(); c++)
            headers.columns.get(c).borderStyle = (JCDrawStyle) columns.get(c).borderStyle.clone();
        headers.topMargin = (JCUnit.Measure) topMargin.clone();
        headers.alignment = alignment;
        return headers;
    }

    /** The frame of a cell; rows are made as they are asked for. */
    public JCFrame getCellFrame(int row, int column) {
        JCFrame[] cells = rows.get(row);
        if (cells == null) {
            cells = new JCFrame[columns.size()];
            rows.put(row, cells);
        }
        if (cells[column] == null)
            cells[column] = new JCFrame("cell", 0, 0, columns.get(column).width.getAs(JCUnit.POINTS), Double.MAX_VALUE);
        return cells[column];
    }

    public JCDrawStyle getLeftBorder() {
        return leftBorder;
    }

    public JCDrawStyle getRightBorder() {
        return rightBorder;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public Column getColumn(int column) {
        return columns.get(column);
    }

    public Column getHeadersColumn(int column) {
        return headers == null ? null : headers.getColumn(column);
    }

    /** One more than the highest row index asked for. */
    int getRowCount() {
        return rows.isEmpty() ? 0 : rows.lastKey() + 1;
    }

    boolean hasRow(int row) {
        return rows.containsKey(row);
    }

    /** The height of a row: top margin, the tallest cell and the row border. */
    double getRowHeight(int row) {
        double h = 0;
        JCFrame[] cells = rows.get(row);
        if (cells != null)
            for (JCFrame cell : cells)
                if (cell != null)
                    h = Math.max(h, cell.getContentHeight());
        return topMargin.getAs(JCUnit.POINTS) + h + rowBorder.getDrawnWidth().getAs(JCUnit.POINTS);
    }

    JCFrame.Block rowBlock(final int row) {
        return new JCFrame.Block() {
            public double getHeight() {
                return getRowHeight(row);
            }

            public void draw(Graphics2D g, double x, double y, double width, int pageIndex) {
                drawRow(g, row, x, y, width, pageIndex);
            }
        };
    }

    private void drawRow(Graphics2D g, int row, double x, double y, double frameWidth, int pageIndex) {
        double tableWidth = 0;
        for (Column column : columns)
            tableWidth += column.width.getAs(JCUnit.POINTS);
        double left = x;
        if (alignment == JCTextStyle.ALIGN_CENTER)
            left = x + Math.max(0, (frameWidth - tableWidth) / 2);
        else if (alignment == JCTextStyle.ALIGN_RIGHT)
            left = x + Math.max(0, frameWidth - tableWidth);
        double height = getRowHeight(row);
        JCFrame[] cells = rows.get(row);
        double at = left;
        for (int c = 0; c < columns.size(); c++) {
            double w = columns.get(c).width.getAs(JCUnit.POINTS);
            if (cells != null && cells[c] != null)
                cells[c].draw(g, at + 2, y + topMargin.getAs(JCUnit.POINTS), w - 4, pageIndex);
            line(g, columns.get(c).borderStyle, at, y, at, y + height);
            at += w;
        }
        line(g, rightBorder, at, y, at, y + height);
        line(g, rowBorder, left, y, at, y);
        line(g, rowBorder, left, y + height, at, y + height);
    }

    private static void line(Graphics2D g, JCDrawStyle style, double x1, double y1, double x2, double y2) {
        g.setColor(style.getForegroundColor());
        g.setStroke(new BasicStroke((float) style.getDrawnWidth().getAs(JCUnit.POINTS)));
        g.draw(new Line2D.Double(x1, y1, x2, y2));
    }
}
