/*
 * Localized menu that, once given an action-components object, asks it to update this menu through
 * updateUIMainMenu with ParentType.DEFAULT every time the menu is selected. Without that object
 * its listener methods do nothing.
 */
package com.dorritix.richtext;

import com.dorritix.module.ModuleActionComponentsInterface;
import com.dorritix.module.ModuleActionComponentsInterface.ParentType;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class LocalizedMenu extends LocalizedMenuBase implements MenuListener {
    private ModuleActionComponentsInterface actionComponents = null;

    public LocalizedMenu() {
        super();
    }

    public LocalizedMenu(String text) {
        super(text);
    }

    public LocalizedMenu(String textKey, String textBundle, String toolTipKey, boolean isMaximizing) {
        super(textKey, textBundle, toolTipKey, isMaximizing);
    }

    public void setActionComponents(ModuleActionComponentsInterface actionComponents) {
        this.actionComponents = actionComponents;
        // The menu listener is added only here, so menus never given action components never call
        // back.
        addMenuListener(this);
    }

    @Override
    public void menuCanceled(MenuEvent event) {
    }

    @Override
    public void menuDeselected(MenuEvent event) {
    }

    @Override
    public void menuSelected(MenuEvent event) {
        if (actionComponents != null) {
            actionComponents.updateUIMainMenu(this, ParentType.DEFAULT);
        }
    }

}
