/*
 * Holder that pairs a numeric online status with its display name and icon; the constructor sets
 * all three values and the class offers only getters to read them.
 */
package com.dorritix.data;

import javax.swing.Icon;

public class UserAvailabilityData {

    private int onlineStatus;
    private Icon onlineStatusIcon;
    private String onlineStatusName;

    public UserAvailabilityData(int onlineStatus, String onlineStatusName, Icon onlineStatusIcon) {
        this.onlineStatus = onlineStatus;
        this.onlineStatusName = onlineStatusName;
        this.onlineStatusIcon = onlineStatusIcon;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getOnlineStatusName() {
        return onlineStatusName;
    }

    public Icon getOnlineStatusIcon() {
        return onlineStatusIcon;
    }
}
