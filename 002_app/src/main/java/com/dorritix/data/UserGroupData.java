/*
 * Value object for a user group. Equality and hashing use only the group code, sorting uses only
 * indexOffset, and the label is what toString shows.
 */
package com.dorritix.data;

public class UserGroupData implements Comparable {

    private int code;
    private int uvProfileCode;
    private String label;
    private int indexOffset;

    public UserGroupData(int code, int uvProfileCode, String label, int indexOffset) {
        this.code = code;
        this.uvProfileCode = uvProfileCode;
        this.label = label;
        this.indexOffset = indexOffset;
    }

    public int getCode() {
        return code;
    }

    public int getUVProfileCode() {
        return uvProfileCode;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public String toString() {
        return label;
    }

    /**
     * Equality uses only the code. Any other type, and null, is not equal.
     */
    @Override
    public boolean equals(Object compareTo) {
        if (!(compareTo instanceof UserGroupData))
            return false;
        UserGroupData theCompareTo = (UserGroupData) compareTo;
        return code == theCompareTo.code;
    }

    @Override
    public int hashCode() {
        // Depends only on code, matching equals; e.g. code 4 hashes to 335 + 4 = 339.
        return 67 * 5 + this.code;
    }

    /**
     * The argument must be a UserGroupData, or the cast throws; two groups with the same offset
     * compare as 0.
     */
    public int compareTo(Object object) {
        UserGroupData compareTo = (UserGroupData) object;
        if (this.indexOffset > compareTo.indexOffset) {
            return 1;
        }
        if (this.indexOffset < compareTo.indexOffset) {
            return -1;
        }
        return 0;
    }
}
