/*
 * Carries a message item together with a label and an enabled flag.
 */
package com.dorritix.email;

public class ItemRequest {
    public MessageItem folder;
    public String label;
    public boolean enabled;
    
    public ItemRequest(MessageItem folder, String label, boolean enabled) {
        this.folder = folder;
        this.label = label;
        this.enabled = enabled;
    }
}
