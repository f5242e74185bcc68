/*
 * Holds a code, a kind and a label; equality and hash use only the code, so items with equal codes
 * match in collections.
 */
package app.prefs;

public class CodedItem {
    public int code;
    public int kind;
    public String label;

    public CodedItem(int code, int kind, String label) {
        this.code = code;
        this.kind = kind;
        this.label = label;
    }

    @Override
    public boolean equals(Object obj)
    {
        CodedItem item = (CodedItem)obj;
        return code == item.code;
    }

    @Override
    public int hashCode()
    {
        return code;
    }

}
