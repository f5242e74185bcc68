/*
 * Pairs a contact-detail value with the kind of detail it is, and sorts such pairs first by that
 * kind and then by the value's text, ignoring case.
 */
package com.dorritix.data;

public class ContactInfoNodeData implements Comparable {

    protected Object value;
    protected ContactInfoNodeType entryType;

    /**
     * Creates a new instance of ContactInfoNodeData
     */
    public ContactInfoNodeData(ContactInfoNodeType entryType, Object value) {
        this.entryType = entryType;
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Uses the value's toString, so value must be non-null here and in compareTo.
     */
    public String getName() {
        return value.toString();
    }

    public ContactInfoNodeType getEntryType() {
        return entryType;
    }

    /**
     * Anything that is not a ContactInfoNodeData makes this node compare as greater (returns 1).
     * E.g. a PHONE node precedes an EMAIL node whatever their text, and only same-kind nodes are
     * compared by name.
     */
    public int compareTo(Object compareObj) {
        if (!(compareObj instanceof ContactInfoNodeData)) {
            return 1;
        } else if (entryType.ordinal() < ((ContactInfoNodeData) compareObj).entryType.ordinal()) {
            return -1;
        } else if (entryType.ordinal() > ((ContactInfoNodeData) compareObj).entryType.ordinal()) {
            return 1;
        } else {
            return getName().compareToIgnoreCase(((ContactInfoNodeData) compareObj).getName());
        }
    }

    /**
     * Declaration order is the sort order used by compareTo, so inserting or moving a constant
     * changes how nodes are ordered.
     */
    public enum ContactInfoNodeType {
        CONTACTNAME,
        PHONE,
        HPHONE,         // home phone
        MPHONE,         // mobile phone
        DIRECTPHONE,
        MPAGER,
        BPHONE,         // business phone
        BPHONE2,        // business phone
        BFAX,
        HFAX,           // home fax
        HPHONE2,        // home phone
        EMAIL,
        EMAIL2,
        EMAIL3,
        BURL,           // business web
        URL,
        NOTES,
        CATEGORYLINKS,
        CONTACTLINKS,
        HADDRESS,
        BADDRESS,
        OADDRESS,
        DATEOFBIRTH,
        CREATEDBYNAME,
        FOLLOWUPMESSAGE,
        FOLLOWUPDATE,
        LINKFILENODE,
        CUSTOMFIELDVALUES,
        SERVICEPROFILE,
        SERVICEPROFILENAME,
        REVIEWDATE,
        HCOUNTRY,
        BCOUNTRY,
        OCOUNTRY,
        HPROVINCE,
        BPROVINCE,
        OPROVINCE,
        OTHER,
    }
}
