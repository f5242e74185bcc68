/*
 * Maps each search view to a fixed integer code, and fromCode maps a code back to its view.
 */
package app.contacts;

public enum SearchViewType {

    CONTACTSEARCHVIEW(0),
    CALENDARSEARCHVIEW(1),
    TASKSEARCHVIEW(2),
    NOTESEARCHVIEW(3),
    PROJECTSEARCHVEW(5),
    INBOX(100),
    INBOXSEARCHVIEW(101),
    INBOXQUICKACTIONS(105);


    private final int code;

    SearchViewType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SearchViewType fromCode(int code) {
        for (SearchViewType r : values()) {
            if (r.getCode() == code) {
                return r;
            }
        }
        // Unknown codes, such as 4, fall back to CONTACTSEARCHVIEW.
        return SearchViewType.CONTACTSEARCHVIEW;
    }

    @Override
    public String toString() {
        // Returns the code as text, for example "101" for INBOXSEARCHVIEW.
        return Integer.toString(this.code);
    }
}
