package app.database;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds a name, a size and a ttl value, and counts how often
 * the entry is used.
 */

public class UsageEntry {
    /**
     * useCount starts at 0 and lastUsed at null; only touch changes them.
     */
    private String name;
    private int size;
    private int ttl;
    private int useCount;
    private Date lastUsed;

    public UsageEntry(String name, int size, int ttl) {
        this.name = name;
        this.size = size;
        this.ttl = ttl;
        this.useCount=0;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * Called each time the entry is used: counts the use and records the time.
     */
    void touch() {
        // Each call adds one use and moves lastUsed to now.
        useCount++;
        lastUsed = Calendar.getInstance().getTime();
    }
}
