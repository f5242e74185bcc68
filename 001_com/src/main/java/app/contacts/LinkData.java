package app.contacts;

/**
 * A link between two records (TableRef/TableRefCode to ToTableRef/ToTableRefCode) of a user, as
 * stored in the Links table.
 */
public class LinkData {
    /**
     * A plain holder with no checks; every field starts at 0.
     */
    public int code;
    public int tableRef;
    public int tableRefCode;
    public int toTableRef;
    public int toTableRefCode;
    public int linkType;
    public int userCode;
    public int toUserCode;
}
