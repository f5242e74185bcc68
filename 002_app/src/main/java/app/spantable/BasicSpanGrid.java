/*
 * Stores per-cell layout data for a table grid: column and row span counts, foreground and
 * background colors, and fonts, each in its own two-dimensional array indexed [row][column].
 * setSize allocates only the arrays whose store flag is set and then calls clear. The getters fall
 * back to a default (span 1, color or font null) when their array is absent. A span is recorded at
 * its origin cell as a positive count, while the cells it covers hold 0 or a negative offset back
 * toward the origin. Cell accessors check indices against rowCount and columnCount and return a
 * default or do nothing when they fall outside. The constructors set only the color and font
 * flags, so the span flags stay false.
 */
package app.spantable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;

public class BasicSpanGrid implements ResizableGrid, FontGrid, SpanGrid, ColorGrid
{
    /**
     * Grid height and width used by isOutOfBounds and hasOutOfBounds; only setSize assigns them.
     */
    protected int rowCount;
    protected int columnCount;
    /**
     * Per-cell column span: an origin holds the span's width (1 for a lone cell), and a covered
     * cell holds 0 or minus its column distance from the origin.
     */
    protected int[][] columnSpans;
    /**
     * Same encoding by rows: an origin holds the span's height, and a covered cell holds 0 or
     * minus its row distance from the origin.
     */
    protected int[][] rowSpans;
    /**
     * Per-cell colors and fonts; a null entry means nothing is set for that cell.
     */
    protected Color[][] foregrounds;
    protected Color[][] backgrounds;
    protected Font[][] fonts;
    /**
     * Store flags decide which arrays setSize allocates; arrays without a flag keep whatever value
     * they already had.
     */
    private boolean storeBackgrounds;
    private boolean storeForegrounds;
    private boolean storeFonts;
    private boolean storeColumnSpans;
    private boolean storeRowSpans;

    /**
     * A 1 by 1 grid that stores no colors or fonts.
     */
    public BasicSpanGrid()
    {
        this(1, 1, false, false, false);
    }

    /**
     * Dimension takes width first, so columnCount goes in as width and rowCount as height.
     */
    public BasicSpanGrid( int rowCount, int columnCount, boolean storeBackgrounds, boolean storeForegrounds, boolean storeFonts )
    {
        this.storeBackgrounds = storeBackgrounds;
        this.storeForegrounds = storeForegrounds;
        this.storeFonts = storeFonts;
        setSize(new Dimension(columnCount, rowCount));
    }

    // SpanGrid
    public boolean hasSpans()
    {
        // Reports the flags, not whether any cell is actually joined.
        return storeColumnSpans || storeRowSpans;
    }

    /**
     * Sets every span entry to 1, making each cell its own origin, and empties every color and
     * font entry; arrays that were never allocated are skipped.
     */
    public void clear()
    {
        for (int row = 0; row < rowCount; row++)
        {
            if (columnSpans != null)
            {
                Arrays.fill(columnSpans[row], 1);
            }
            if (rowSpans != null)
            {
                Arrays.fill(rowSpans[row], 1);
            }
            if (foregrounds != null)
            {
                Arrays.fill(foregrounds[row], null);
            }
            if (backgrounds != null)
            {
                Arrays.fill(backgrounds[row], null);
            }
            if (fonts != null)
            {
                Arrays.fill(fonts[row], null);
            }
        }
    }

    /**
     * The stored value is returned as is: the width at an origin, and 0 or a negative offset at a
     * covered cell, so callers must test the sign.
     */
    public int getColumnSpan( int row, int column )
    {
        // Defaults: storeColumnSpan = false, storeRowSpan = false
        if (columnSpans == null)
        {
            return 1;
        }

        // If out of bounds, return 1
        if (isOutOfBounds(row, column))
        {
            return 1;
        }
        return columnSpans[row][column];
    }

    /**
     * Marks (row, column) as the origin of a span `number` columns wide and writes -1, -2 and so
     * on into the following cells of the same row. Only the origin is bounds-checked, so column +
     * number must not exceed columnCount. For example, number 3 at column 2 leaves 3, -1 and -2 in
     * columns 2, 3 and 4. A number of 1 or less writes only the origin.
     */
    public void setColumnSpan( int number, int row, int column )
    {
        if (isOutOfBounds(row, column))
        {
            return;
        }

        columnSpans[row][column] = number;
        for (int i = 1; i < number; i++)
        {
            columnSpans[row][column + i] = -i;
        }
    }

    /**
     * Mirror of getColumnSpan over the row-span array.
     */
    public int getRowSpan( int row, int column )
    {
        // Defaults: storeColumnSpan = false, storeRowSpan = false
        if (rowSpans == null)
        {
            return 1;
        }

        // If out of bounds, return 1
        if (isOutOfBounds(row, column))
        {
            return 1;
        }
        return rowSpans[row][column];
    }

    /**
     * Writes the height at the origin and -1, -2 and so on into the cells below it in the same
     * column; row + number must not exceed rowCount.
     */
    public void setRowSpan( int number, int row, int column )
    {
        if (isOutOfBounds(row, column))
        {
            return;
        }

        rowSpans[row][column] = number;
        for (int i = 1; i < number; i++)
        {
            rowSpans[row + i][column] = -i;
        }
    }

    /**
     * A cell is an origin when both its column and row entries are at least 1, and a covered cell
     * has 0 or less in at least one of them. When no column-span array exists, every cell counts
     * as an origin. For example, after joining rows 1-2 with columns 3-5, only (1,3) qualifies,
     * because (1,4) holds -1 as its column span.
     */
    public boolean isSpanOrigin( int row, int column )
    {
        // Defaults: storeColumnSpan = false, storeRowSpan = false
        if (columnSpans == null)
        {
            return true;
        }

        // If out of bounds, return false
        if (isOutOfBounds(row, column))
        {
            return false;
        }
        if (columnSpans[row][column] >= 1 && rowSpans[row][column] >= 1)
        {
            return true;
        }
        return false;
    }

    // Only join cells that are not already part of a span.
    public void joinCells( int[] rows, int[] columns )
    {
        // Any listed index outside the grid cancels the join. After that, only the first entries
        // and the lengths of rows and columns are used: the block starts at (rows[0], columns[0])
        // and is rows.length tall and columns.length wide.
        if (hasOutOfBounds(rows, columns))
        {
            return;
        }

        // Check that all cells are unspanned
        int rowCount = rows.length;
        // rowCount above and columnCount here shadow the grid fields and hold the block's height
        // and width.
        int columnCount = columns.length;
        int row = rows[0];
        int column = columns[0];
        // A single cell that is not a lone 1 by 1 cell aborts the whole join before anything is
        // written.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
            {
                if ((columnSpans[row + rowIndex][column + columnIndex] != 1)
                        || (rowSpans[row + rowIndex][column + columnIndex] != 1))
                {
                    return;
                }
            }
        }

        // The second pass stores in each cell minus its column offset and minus its row offset
        // from the origin. For example, joining rows {1,2} with columns {3,4,5} puts -2 and -1
        // into (2,5), and 0 and -1 into (2,3).
        int columnPeer = 0;
        int rowPeer = 0;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            // Column offsets restart at 0 on each row of the block.
            columnPeer = 0;
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
            {
                columnSpans[row + rowIndex][column + columnIndex] = columnPeer;
                rowSpans[row + rowIndex][column + columnIndex] = rowPeer;
                columnPeer--;
            }
            rowPeer--;
        }
        // The loop left the origin at 0 and 0, so it is overwritten last with the block's width
        // and height, 3 and 2 in the example above.
        columnSpans[row][column] = columnCount;
        rowSpans[row][column] = rowCount;
    }

    /**
     * Resets the rectangle recorded at (row, column) to lone cells, and must be called on an
     * origin. At a covered cell the stored width or height is 0 or negative, so the loops do
     * nothing. At a lone cell only that cell is reset.
     */
    public void splitCell( int row, int column )
    {
        if (isOutOfBounds(row, column))
        {
            return;
        }
        int columnCount = columnSpans[row][column];
        int rowCount = rowSpans[row][column];
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
            {
                columnSpans[row + rowIndex][column + columnIndex] = 1;
                rowSpans[row + rowIndex][column + columnIndex] = 1;
            }
        }
    }

    // ColorGrid
    public Color getForeground( int row, int column )
    {
        if (foregrounds == null)
        {
            return null;
        }

        // If out of bounds, return null
        if (isOutOfBounds(row, column))
        {
            return null;
        }
        return foregrounds[row][column];
    }

    public void setForeground( Color color, int row, int column )
    {
        if (isOutOfBounds(row, column))
        {
            return;
        }

        foregrounds[row][column] = color;
    }

    /**
     * Sets the color on every pairing of a listed row with a listed column; one bad index anywhere
     * leaves all cells unchanged.
     */
    public void setForeground( Color color, int[] rows, int[] columns )
    {
        if (hasOutOfBounds(rows, columns))
        {
            return;
        }
        fillCells(foregrounds, color, rows, columns);
    }

    public Color getBackground( int row, int column )
    {
        if (backgrounds == null)
        {
            return null;
        }

        // If out of bounds, return null
        if (isOutOfBounds(row, column))
        {
            return null;
        }
        return backgrounds[row][column];
    }

    public void setBackground( Color color, int row, int column )
    {
        if (isOutOfBounds(row, column))
        {
            return;
        }
        backgrounds[row][column] = color;
    }

    /**
     * Same all-or-nothing fill as setForeground, applied to the background array.
     */
    public void setBackground( Color color, int[] rows, int[] columns )
    {
        if (hasOutOfBounds(rows, columns))
        {
            return;
        }
        fillCells(backgrounds, color, rows, columns);
    }

    // FontGrid    
    public Font getFont( int row, int column )
    {
        if (fonts == null)
        {
            return null;
        }

        // If out of bounds, return null
        if (isOutOfBounds(row, column))
        {
            return null;
        }
        return fonts[row][column];
    }

    public void setFont( Font font, int row, int column )
    {
        if (isOutOfBounds(row, column))
        {
            return;
        }
        fonts[row][column] = font;
    }

    /**
     * Same all-or-nothing fill, applied to the font array.
     */
    public void setFont( Font font, int[] rows, int[] columns )
    {
        if (hasOutOfBounds(rows, columns))
        {
            return;
        }
        fillCells(fonts, font, rows, columns);
    }

    // ResizableGrid
    public void appendColumn()
    {
        // Widens both span arrays by one column of lone cells, copying each old row into a longer
        // one; it returns at once when column spans are not stored, and rowSpans must then exist
        // as well.
        if (columnSpans == null)
        {
            return;
        }
        int[][] oldColumnSpans = columnSpans;
        int[][] oldRowSpans = rowSpans;
        // Dimensions are read from the arrays themselves, so at least one row must exist.
        int rowCount = oldColumnSpans.length;
        int columnCount = oldColumnSpans[0].length;
        columnSpans = new int[rowCount][columnCount + 1];
        rowSpans = new int[rowCount][columnCount + 1];
        for (int index = 0; index < rowCount; index++)
        {
            System.arraycopy(oldColumnSpans[index], 0, columnSpans[index], 0, columnCount);
            System.arraycopy(oldRowSpans[index], 0, rowSpans[index], 0, columnCount);
        }
        // The new last column becomes lone cells in both arrays.
        for (int index = 0; index < rowCount; index++)
        {
            columnSpans[index][columnCount] = 1;
            rowSpans[index][columnCount] = 1;
        }
    }

    /**
     * Adds one row of lone cells below the others in both span arrays, and returns at once when
     * row spans are not stored.
     */
    public void appendRow()
    {
        if (rowSpans == null)
        {
            return;
        }
        int[][] oldColumnSpans = columnSpans;
        int[][] oldRowSpans = rowSpans;
        int rowCount = oldColumnSpans.length;
        int columnCount = oldColumnSpans[0].length;
        columnSpans = new int[rowCount + 1][columnCount];
        rowSpans = new int[rowCount + 1][columnCount];
        // Copying the outer arrays moves the old row arrays themselves into the new ones, so only
        // the last row is a fresh array, which the loop below sets to 1.
        System.arraycopy(oldColumnSpans, 0, columnSpans, 0, rowCount);
        System.arraycopy(oldRowSpans, 0, rowSpans, 0, rowCount);
        for (int index = 0; index < columnCount; index++)
        {
            columnSpans[rowCount][index] = 1;
            rowSpans[rowCount][index] = 1;
        }
    }

    /**
     * Opens a row of lone cells at index row and shifts that row and every row below it down by
     * one. row must lie in 0..rowCount, or the copy length goes negative. For example, with 3 rows
     * and row 1, old rows 0, 1 and 2 end up at 0, 2 and 3.
     */
    public void insertRow( int row )
    {
        if (rowSpans == null)
        {
            return;
        }
        int[][] oldColumnSpans = columnSpans;
        int[][] oldRowSpans = rowSpans;
        int rowCount = oldColumnSpans.length;
        int columnCount = oldColumnSpans[0].length;
        columnSpans = new int[rowCount + 1][columnCount];
        rowSpans = new int[rowCount + 1][columnCount];
        if (0 < row)
        {
            System.arraycopy(oldColumnSpans, 0, columnSpans, 0, row);
            System.arraycopy(oldRowSpans, 0, rowSpans, 0, row);
        }
        System.arraycopy(oldColumnSpans, row, columnSpans, row + 1, rowCount - row);
        System.arraycopy(oldRowSpans, row, rowSpans, row + 1, rowCount - row);
        // Neither copy touches index row, so it keeps the zero-filled array created by new, and
        // this loop sets it to 1.
        for (int index = 0; index < columnCount; index++)
        {
            columnSpans[row][index] = 1;
            rowSpans[row][index] = 1;
        }
    }

    public Dimension getSize()
    {
        return new Dimension(columnCount, rowCount);
    }

    /**
     * Replaces every flagged array with a new one of the given size, so all earlier spans, colors
     * and fonts in those arrays are lost.
     */
    public void setSize( Dimension size )
    {
        columnCount =
                size.width;
        rowCount = size.height;
        if (storeColumnSpans)
        {
            columnSpans = new int[rowCount][columnCount];
        }
        if (storeRowSpans)
        {
            rowSpans = new int[rowCount][columnCount];
        }
        if (storeForegrounds)
        {
            foregrounds = new Color[rowCount][columnCount];
        }
        if (storeBackgrounds)
        {
            backgrounds = new Color[rowCount][columnCount];
        }
        if (storeFonts)
        {
            fonts = new Font[rowCount][columnCount];
        }
        // New int arrays start at 0, which would read as covered cells; clear sets them to 1 so
        // each cell is its own origin.
        clear();
    }

    /**
     * Checks against the rowCount and columnCount fields, not the array lengths.
     */
    protected boolean isOutOfBounds( int row, int column )
    {
        return (row < 0 || rowCount <= row || column < 0 || columnCount <= column);
    }

    /**
     * True when any listed row or column index lies outside the grid; empty arrays pass.
     */
    protected boolean hasOutOfBounds( int[] rows, int[] columns )
    {
        for (int index = 0; index < rows.length; index++)
        {
            if (rows[index] < 0 || rowCount <= rows[index])
            {
                return true;
            }
        }

        for (int index = 0; index < columns.length; index++)
        {
            if (columns[index] < 0 || columnCount <= columns[index])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes value into every pairing of rows and columns, so the indices need not be adjacent:
     * rows {0,2} with columns {1} set cells (0,1) and (2,1). Object[][] accepts the Color and Font
     * arrays through array covariance, and each caller passes a value of the matching type.
     */
    protected void fillCells( Object[][] cells, Object value, int[] rows, int[] columns )
    {
        for (int rowIndex = 0; rowIndex < rows.length; rowIndex++)
        {
            int row = rows[rowIndex];
            for (int columnIndex = 0; columnIndex < columns.length; columnIndex++)
            {
                int column = columns[columnIndex];
                cells[row][column] = value;
            }
        }
    }
}
