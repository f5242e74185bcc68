/*
 * Contract for cells merged into rectangular spans: reading and setting a cell's row and column
 * extent, joining a block, splitting it again, and resetting all cells.
 */
package app.spantable;

public interface SpanGrid
{
    static public final int ROW = 0;
    static public final int COLUMN = 1;

    boolean hasSpans();

    int getColumnSpan( int row, int column );

    void setColumnSpan( int number, int row, int column );

    int getRowSpan( int row, int column );

    void setRowSpan( int number, int row, int column );

    boolean isSpanOrigin( int row, int column );

    void joinCells( int[] rows, int[] columns );

    void splitCell( int row, int column );

    void clear();
}
