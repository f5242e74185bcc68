/*
 * Contract for a grid that grows by appended columns and rows, inserted rows, or a full resize.
 */
package app.spantable;

import java.awt.Dimension;

public interface ResizableGrid
{
    void appendColumn();

    void appendRow();

    void insertRow( int index );

    Dimension getSize();

    void setSize( Dimension size );
}
