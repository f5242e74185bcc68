/*
 * Base class for counters over a range of message indexes, with running flag, seen and answered
 * counts and a total size. Indexes start at -1 when no range is set. getNextIndex adjusts the high
 * index by the added and removed counts, which are 0 here unless a subclass overrides them.
 */
package com.dorritix.email;

import java.util.ArrayList;

public abstract class MessageStats {
    protected int highIndex = -1;
    protected int lowIndex = -1;
    protected int maxIndex = -1;
    protected int flagCount = 0;
    protected int seenCount = 0;
    protected int answeredCount = 0;
    protected long totalSize = 0;
    
    protected ArrayList addedList = new ArrayList();
    protected ArrayList removedList = new ArrayList();
    /**
     * Public and mutable; not read or written by any method of this class.
     */
    public boolean dirty = false;

    public MessageStats() {
    }
    
    /**
     * Always 0 here; getNextIndex relies on overrides for nonzero counts.
     */
    public int getAddedCount() {
        return 0;
    }
    
    public int getRemovedCount() {
        return 0;
    }
    
    public int getLowIndex() {
        return lowIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    /**
     * Distance from the low to the high index, e.g. low 3 and high 10 give 7; with both unset at
     * -1 it gives 0.
     */
    public int getRange() {
        return highIndex - lowIndex;
    }
    
    /**
     * Like getRange but measured up to maxIndex.
     */
    public int getSpan() {
        return maxIndex - lowIndex;
    }

    public ArrayList getAddedList() {
        return addedList;
    }

    public ArrayList getRemovedList() {
        return removedList;
    }

    public int getFlagCount() {
        return flagCount;
    }

    public int getSeenCount() {
        return seenCount;
    }

    public int getAnsweredCount() {
        return answeredCount;
    }
    
    public int getHighIndex() {
        return highIndex;
    }
    
    /**
     * With the base counts of 0 this is highIndex + 1; for example, high 9 with 2 removed and 1
     * added gives 11.
     */
    public int getNextIndex() {
        return highIndex + 1 + getRemovedCount() - getAddedCount();
    }

    public long getTotalSize() {
        return totalSize;
    }
    
}
