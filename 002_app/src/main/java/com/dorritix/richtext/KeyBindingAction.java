package com.dorritix.richtext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/**
 * Action holding a component and a mode; performing it does nothing.
 */
final class KeyBindingAction extends AbstractAction {
	/**
	 * Construct us with our component and mode.
	 * 
	 * @param component The component this action belongs to.
	 * @param mode The mode of operation.
	 */
    public KeyBindingAction(JComponent component, int mode) {
        this.component = component;
        this.mode = mode;
    }

    /**
     * Does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
    }

    /**
     * actionPerformed ignores these, so binding this action to a keystroke makes that key do
     * nothing.
     */
    private JComponent             component;
    private int                    mode;
}
