/*
 * Holds shared paging state for a list view: two item lists, a cursor with start and end
 * positions, a last update time, and selected, unread and flagged counts, all exposed through
 * getters. Derived counts use getPrimaryCount and getSecondaryCount, which return 0 here unless a
 * subclass overrides them.
 */
package com.dorritix.mail;

import java.util.ArrayList;

public abstract class PagedListState {
    protected ArrayList primaryItems = new ArrayList();
    protected ArrayList secondaryItems = new ArrayList();
    protected int cursor = -1;
    protected int startPosition = -1;
    protected int endPosition = -1;
    protected long lastUpdateTime = 0;
    protected int selectedCount = 0;
    protected int unreadCount = 0;
    protected int flaggedCount = 0;

    public int getPrimaryCount() {
        return 0;
    }

    public int getSecondaryCount() {
        return 0;
    }

    public int getStartPosition() {
        return this.startPosition;
    }

    public int getEndPosition() {
        return this.endPosition;
    }

    public int getSpanBeforeStart() {
        return this.cursor - this.startPosition;
    }

    public int getSpanLength() {
        return this.endPosition - this.startPosition;
    }

    public ArrayList getPrimaryItems() {
        return this.primaryItems;
    }

    public ArrayList getSecondaryItems() {
        return this.secondaryItems;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public int getFlaggedCount() {
        return this.flaggedCount;
    }

    public int getCursor() {
        return this.cursor;
    }

    public int getTotalCount() {
        // Computes cursor plus one, plus secondary, minus primary. A cursor of 9 with 3 secondary
        // and 2 primary gives 11, and the initial state gives 0.
        return (this.cursor + 1 + getSecondaryCount()) - getPrimaryCount();
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }
}
