/*
 * Contract for a per-cell font, set singly or over index arrays.
 */
package app.spantable;

import java.awt.Font;

public interface FontGrid
{
    Font getFont( int row, int column );

    void setFont( Font font, int row, int column );

    void setFont( Font font, int[] rows, int[] columns );
}
