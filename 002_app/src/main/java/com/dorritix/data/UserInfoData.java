/*
 * Describes one contact or user entry: identity codes, several name forms, access and status
 * values, and display attributes such as an icon and two colors. toString builds a label from the
 * display and full names and caches it, and compareTo uses that label for case-insensitive
 * sorting. getPreferredDisplayName instead chooses between the display name and the handle
 * according to displayNameFlag. Equality rests on userCode and contactCode, or on the address when
 * this entry has both codes 0 and an address set.
 */
package com.dorritix.data;

import java.awt.Color;

import javax.swing.Icon;

public class UserInfoData implements Comparable {

    private String name;
    private String fullName;
    private String handle;
    private String uvAddress;
    private String displayName;
    /**
     * Read by getPreferredDisplayName: 0 joins the display name and the handle, 1 shows the
     * display name only, and values above 1 show the handle.
     */
    private int displayNameFlag;
    private int contactCode;
    private int userCode;
    private int accessType;
    private int status;
    
    private int clientVersion;
    private int privateKey;
    
    protected Icon icon;
    private Color color;
    private Color textColor;

    public UserInfoData(int contactCode, int userCode, String uvName, String fullName, String handle, String displayName,
            int displayNameFlag, String uvAddress, int accessType, int status) {
        // This shorter form leaves clientVersion and privateKey at 0.
        this(contactCode, userCode, uvName, fullName, handle, displayName, displayNameFlag, uvAddress, accessType, status, 0, 0);
    }
    
    public UserInfoData(int contactCode, int userCode, String uvName, String fullName, String handle, String displayName,
            int displayNameFlag, String uvAddress, int accessType, int status, int clientVersion, int privateKey) {
        this.name = uvName;
        this.fullName = fullName;
        this.handle = handle;
        this.displayName = displayName;
        this.displayNameFlag = displayNameFlag;
        this.uvAddress = uvAddress;
        this.contactCode = contactCode;
        this.userCode = userCode;
        this.accessType = accessType;
        this.status = status;
        this.clientVersion = clientVersion;
        this.privateKey = privateKey;
    }

    /**
     * Copies every field, then the icon and both colors by reference through the setters.
     */
    public UserInfoData(UserInfoData ud) {
        this(ud.contactCode, ud.userCode, ud.name, ud.fullName, ud.handle, ud.displayName,
                ud.displayNameFlag, ud.uvAddress, ud.accessType, ud.status, ud.clientVersion, ud.privateKey);
        this.setIcon(ud.getIcon());
        this.setColor(ud.getColor());
        this.setTextColor(ud.getTextColor());
    }

    @Override
    public Object clone() {
        // Builds the copy through the copy constructor instead of Object.clone.
        return new UserInfoData(this);
    }

    @Override
    public String toString() {
        // The computed label is stored in name, so later calls return it unchanged and getName
        // stops returning null.
        if (name == null) {
            name = getDisplayName();
            if (name == null || name.length() == 0) {
                name = fullName;
            } else if (!name.equalsIgnoreCase(fullName)) {
                // Example: display name "Bob" with full name "Robert" gives "Bob - Robert";
                // display name "robert" gives just "robert", because the match ignores case.
                name += " - " + fullName;
            }
            if (name == null) {
                name = "";
            }
        }
        return name;
    }

    public String getUVAddress() {
        return uvAddress;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String descrip) {
        this.displayName = descrip;
    }

    public int getDisplayNameFlag() {
        return displayNameFlag;
    }

    public void setDisplayNameFlag(int displayNameFlag) {
        this.displayNameFlag = displayNameFlag;
    }

    public String getPreferredDisplayName() {
        String preferredDisplayName = getHandle();
        // Negative flags also pass this test and, not being 0, show the display name alone; a null
        // or empty display name always falls back to the handle.
        if (getDisplayNameFlag() <= 1 && getDisplayName() != null && getDisplayName().length() > 0) {
            preferredDisplayName = getDisplayName();
            if (getDisplayNameFlag() == 0) {
                // Example: display name "Bob", handle "bob42" and flag 0 give "Bob-bob42".
                preferredDisplayName += '-';
                preferredDisplayName += getHandle();
            }
        }
        return preferredDisplayName;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public int getFolderCode() {
        // Returns contactCode, the same value as getContactCode.
        return contactCode;
    }

    public int getContactCode() {
        return contactCode;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getStatus() {
        return status;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public int getClientVersion() {
        return clientVersion;
    }
    
    public int getPrivateKey() {
        return privateKey;
    }
    
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public final void setColor(Color color) {
        this.color = color;
    }
    
    public final void setTextColor(Color color) {
        this.textColor = color;
    }

    public Color getColor() {
        return color;
    }

    public final void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public Color getTextColor() {
        return textColor;
    }

    public int compareTo(Object comparer) {
        // Calls toString on both sides, which can fill in the cached name of either entry.
        return toString().compareToIgnoreCase(comparer.toString());
    }

    public boolean equals(Object comparer) {
        if (comparer == null || !(comparer instanceof UserInfoData)) {
            return false;
        }
        UserInfoData comparerAsUI = (UserInfoData) comparer;
        if (comparerAsUI.userCode != userCode) {
            return false;
        }
        // Reached only when the user codes match; with both codes 0 on this side, the addresses
        // decide, so two entries with user 0, contact 0 and the same address are equal.
        if (userCode == 0 && contactCode == 0 && uvAddress != null) {
            return uvAddress.equals(comparerAsUI.uvAddress);
        }
        return (comparerAsUI.userCode == userCode) && (comparerAsUI.contactCode == contactCode);
    }

    public int hashCode() {
        int hash = 7;
        // Combines the address, contactCode and userCode; a null address counts as 0.
        hash = 53 * hash + (this.uvAddress != null ? this.uvAddress.hashCode() : 0);
        hash = 53 * hash + this.contactCode;
        hash = 53 * hash + this.userCode;
        return hash;
    }
}
