/*
 * Describes one selectable rule field by label, numeric code and type; the label is its string
 * form, so combos show it and compareTo sorts by it.
 */
package app.contacts;

public class RuleOption implements Comparable {

    String label;
    int code;
    OptionType type;
    /* used to store the name of the field for custom fields */
    public String value;

    public RuleOption(String label, int code, OptionType type) {
        this.label = label;
        this.code = code;
        this.type = type;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int compareTo(Object obj) {
        // A null argument compares as equal.
        if (obj == null) {
            return 0;
        }
        return toString().compareTo(obj.toString());
    }
}
