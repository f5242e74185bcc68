/*
 * Contract for per-cell foreground and background colors, read one cell at a time and set per cell
 * or over row and column index arrays.
 */
package app.spantable;

import java.awt.Color;

public interface ColorGrid
{
    Color getForeground( int row, int column );

    void setForeground( Color color, int row, int column );

    void setForeground( Color color, int[] rows, int[] columns );

    Color getBackground( int row, int column );

    void setBackground( Color color, int row, int column );

    void setBackground( Color color, int[] rows, int[] columns );
}
