/*
 * Button model whose setArmed, while LocalizedMenuItem.isThemeActive is true, sets or clears the
 * ARMED bit directly and fires a change only when the state really differs, skipping the
 * superclass's own conditions.
 */
package com.dorritix.richtext;

import javax.swing.DefaultButtonModel;

class ArmableButtonModel extends DefaultButtonModel {

    public void setArmed(boolean b) {
        if (!LocalizedMenuItem.isThemeActive()) {
            super.setArmed(b);
            return;
        }
        if (isArmed() == b) {
            return;
        }
        if (b) {
            stateMask |= ARMED;
        } else {
            stateMask &= ~ARMED;
        }
        fireStateChanged();
    }

}
