/*
 * Forwards only componentShown events to WebDev.onComponentShown; other events keep
 * ComponentAdapter's empty defaults.
 */
package com.dorritix;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener extends ComponentAdapter    {
    final WebDev owner;
    
    ShownListener(WebDev owner) {
        this.owner = owner;
    }
    
    public void componentShown(ComponentEvent ev)    {
        owner.onComponentShown(ev);
    }
}
