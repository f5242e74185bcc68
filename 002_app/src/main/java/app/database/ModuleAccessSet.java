package app.database;

import java.util.ArrayList;

/**
 * ModuleAccessSet wraps a list of module strings.
 *
 */

public class ModuleAccessSet {
    /**
     * Holds the trimmed strings; duplicates are kept, and matching is exact and case-sensitive.
     */
    private ArrayList items;

    public ModuleAccessSet() {
        items = new ArrayList(5);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void addAll(ModuleAccessSet refSet) {
        items.addAll(refSet.items);
    }

    /**
     * add
     * <p/>
     * Add a new module string to the current ModuleAccessSet
     *
     */
    public synchronized void add(String module) {
        // Trims on add, but containsAny does not trim its probes, so " a" never matches "a". A
        // null module throws.
        items.add(module.trim());
    }

    public synchronized boolean containsAny(String[] moduleString) {
        for (int i = 0; i < moduleString.length; i++) {
            if (items.contains(moduleString[i]))
                return true;
        }
        return false;
    }

}
