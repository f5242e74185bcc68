package com.dorritix.email;

/**
 * Pairs a folder with a label and an enabled switch.
 */
public class ItemRequest {
    public Category folder;
    public String label;
    public boolean enabled;
    
    public ItemRequest(Category folder, String label, boolean enabled) {
        this.folder = folder;
        this.label = label;
        this.enabled = enabled;
    }
}
