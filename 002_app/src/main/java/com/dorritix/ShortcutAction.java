/*
 * A Swing action with the given name and icon that always asks the owner's main view to perform
 * action 58.
 */
package com.dorritix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class ShortcutAction extends AbstractAction {
    final WebDev owner;
    
    ShortcutAction(WebDev owner, String name, Icon icon) {
        super(name, icon);
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e) {
        owner.mainView.performAction(58);
    }
}
