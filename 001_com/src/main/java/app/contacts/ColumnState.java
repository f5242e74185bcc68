/*
 * Holds one column's label, index, position, width and visibility as plain public fields.
 */
package app.contacts;

public class ColumnState {
    public String label;
    public int index;
    public int position;
    public int size;
    public boolean visible;

    public ColumnState() {
        this.label = "";
    }

    public ColumnState(int index, int position, int size, String label) {
        this.index = index;
        this.position = position;
        this.size = size;
        this.label = label;
    }

    @Override
    public Object clone() {
        // The copy carries index, position, size and label; its visible flag starts false.
        return new ColumnState(this.index, this.position, this.size, this.label);
    }
}
