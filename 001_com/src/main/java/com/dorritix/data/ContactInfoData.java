/*
 * Holds a contact's name, owner user code, ID, type, flag bits and display icon, with equality by
 * user code and ID and sorting by name ignoring case.
 */
package com.dorritix.data;

import javax.swing.Icon;

public class ContactInfoData implements Comparable {

    /**
     * The type values run 1 to 4, and 0x0003 equals 0x0001 | 0x0002, so they are single values,
     * not combinable masks.
     */
    public static final int CONTACTTYPEPERSONAL = 0x0001;
    public static final int CONTACTTYPEBUSINESS = 0x0002;
    public static final int CONTACTTYPEPROSPECT = 0x0003;
    public static final int CONTACTTYPEINACTIVE = 0x0004;
    protected String name; // Contact Name
    protected int userCode;
    protected int contactID; // Code
    protected int contactType;
    protected int bitFlags;
    protected Icon icon;

    // ******************************
    // Constructor
    // ******************************
    public ContactInfoData(int contactID, int userCode, int contactType, int bitFlags, String name) {
        this.name = name;
        this.contactID = contactID;
        this.userCode = userCode;
        this.contactType = contactType;
        this.bitFlags = bitFlags;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getCode() {
        return contactID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getContactType() {
        return contactType;
    }

    /**
     * Each flag is one bit of bitFlags; e.g. bitFlags 5 sets the root and view-filter bits but not
     * the group bit.
     */
    public boolean isShowOnRootContact() {
        return (bitFlags & 0x0001) > 0;
    }

    public boolean isGroupContact() {
        return (bitFlags & 0x0002) > 0;
    }

    public boolean isAddGroupToViewFilter() {
        return (bitFlags & 0x0004) > 0;
    }

    public final void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return this.icon;
    }

    // ******************************
    // Equals | hashCode | toString | compareTo
    // ******************************
    @Override
    public int hashCode() {
        // Uses contactID only, giving 623 plus the ID, so objects that are equal by the rule below
        // share a hash.
        int hash = 7;
        hash = 89 * hash + this.contactID;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ContactInfoData) {
            ContactInfoData contact = (ContactInfoData) obj;
            if (contact == this) {
                return true;
            } else {
                // An ID of 0 never matches another instance, so such contacts are equal only to
                // themselves; otherwise both user code and ID must match.
                return (getCode() != 0 && getUserCode() == contact.getUserCode() && getCode() == contact.getCode());
            }
        }
        return false;
    }

    /**
     * Sorts by name ignoring case, through each object's toString.
     */
    public int compareTo(Object compareObj) {
        return this.toString().compareToIgnoreCase(compareObj.toString());
    }

    public String toString() {
        return name;
    }
}
