/*
 * Key for one user's membership in a category under a parent code; equals and hashCode both cover
 * all three public fields.
 */
package com.dorritix.data;

public class UserGroupMappingData {

    public int parentUVCode;
    public int userCode;
    public int categoryCode;

    public UserGroupMappingData(int parentUVCode, int userCode, int categoryCode) {
        this.categoryCode = categoryCode;
        this.userCode = userCode;
        this.parentUVCode = parentUVCode;
    }

    public int hashCode() {
        // Example: parent 1, user 2, category 3 gives 3*83+1=250, then 250*83+2=20752, then
        // 20752*83+3=1722419.
        int hash = 3;
        hash = 83 * hash + this.parentUVCode;
        hash = 83 * hash + this.userCode;
        hash = 83 * hash + this.categoryCode;
        return hash;
    }

    public boolean equals(Object obj) {
        UserGroupMappingData objAsUsers = (UserGroupMappingData) obj;
        return (userCode == objAsUsers.userCode) && (categoryCode == objAsUsers.categoryCode) && (parentUVCode == objAsUsers.parentUVCode);
    }
}
