/*
 * Describes one plugin for the auto-update code: its identifying name, code and key, descriptive
 * text, a loaded module, item and entry lists, and flags for selection, activity and enablement. A
 * code below 100 marks a system entry, and the second constructor can derive a code from the key.
 * reset() cleans up the module only when the entry is active, then puts back a fresh no-panel
 * module and drops both lists. Entries sort ascending by sortOrder through compareTo.
 */
package com.dorritix.autoupdate;

import com.dorritix.module.AbstractNoPanelPluggableModule;
import com.dorritix.module.PluggableModuleInterface;

import java.util.List;

public class PluginEntry implements Comparable {

    final private String name;
    private String location;
    private String title;
    private String key;
    private List items;
    private List entries;
    private String note;
    private int code;
    private int weight;
    private boolean selected = false;
    private boolean active;
    private boolean enabled;
    /**
     * Starts as an empty no-panel module so getModule has a value before setModule is called;
     * reset() puts a new one back.
     */
    private PluggableModuleInterface module = new AbstractNoPanelPluggableModule();
    private int sortOrder;

    /**
     * Entries made this way start active and enabled, with no key, title, note or lists.
     */
    public PluginEntry(String name, int code, int sortOrder) {
        this.name = name;
        this.code = code;
        this.sortOrder = sortOrder;
        this.active = true;
        this.enabled = true;
    }

    public PluginEntry(String name, String title, String key, int code, String location, int weight, String note) {
        this.name = name;
        this.title = title;
        this.key = key;
        // A code of -1 with a non-null key asks for a code taken from the key's hash; e.g. a hash
        // of 42 becomes 142, lifting it out of the system range, while a hash of -500 becomes -400
        // and isSystem() still holds.
        if (code == -1 && key != null) {
            this.code = key.hashCode();
            if (this.code < 100) {
                this.code += 100;
            }
        } else {
            this.code = code;
        }
        this.location = location;
        this.weight = weight;
        this.note = note;
        // Takes the code argument as given, so with -1 the sort order is -1 whatever code was
        // derived above.
        this.sortOrder = code;
        // Entries from this constructor start inactive, so reset() skips module cleanup until
        // setActive(true) is called.
        this.active = false;
        this.enabled = true;
    }

    public void reset() {
        if (isActive()) {
            // Cleanup runs only for an active entry, and always before its module is replaced.
            getModule().cleanup();
        }
        setModule(new AbstractNoPanelPluggableModule());
        // Passing replace=true with null clears each list rather than appending nothing.
        setItems(null, true);
        setEntries(null, true);
    }

    public boolean isSystem() {
        return code < 100;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * With replace set, or no list held yet, the given list itself is stored, so later appends
     * also change the caller's list; otherwise its elements are appended and a null argument is
     * ignored.
     */
    public void setItems(List items, boolean replace) {
        if (replace || this.items == null) {
            this.items = items;
        } else {
            if (items != null) {
                this.items.addAll(items);
            }
        }
    }

    public List getItems() {
        return items;
    }

    public void setEntries(List entries, boolean replace) {
        if (replace || this.entries == null) {
            this.entries = entries;
        } else {
            if (entries != null) {
                this.entries.addAll(entries);
            }
        }
    }

    public List getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Usable only when the entry is both active and enabled.
     */
    public boolean isAvailable() {
        return active && enabled;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    public int getSortOrder() {
        return sortOrder;
    }
    
    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public int getCode() {
        return code;
    }

    public void setModule(PluggableModuleInterface module) {
        this.module = module;
    }

    public PluggableModuleInterface getModule() {
        return module;
    }

    /**
     * Orders ascending by sortOrder; null or any object that is not a PluginEntry compares as
     * equal.
     */
    @Override
    public int compareTo(Object entry) {
        if (entry == null || !(entry instanceof PluginEntry)) {
            return 0;
        } else if (this.getSortOrder()<((PluginEntry)entry).getSortOrder()) {
            return -1;
        } else if (this.getSortOrder()>((PluginEntry)entry).getSortOrder() ) {
            return 1;
        } else {
            return 0;
        }
    }
}
