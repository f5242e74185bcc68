/*
 * Windows combo UI that keeps the superclass popup, records it on the owning ResizableComboBox and
 * sets the combo as its accessible parent.
 */
package app.ui;

import com.jgoodies.looks.windows.WindowsComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

class WindowsResizableComboUI extends WindowsComboBoxUI {
	final ResizableComboBox owner;

	WindowsResizableComboUI(ResizableComboBox combo) {
        owner = combo;
    }

	protected ComboPopup createPopup() {
        // The cast throws ClassCastException if the superclass popup is not a BasicComboPopup.
        owner.popup = (javax.swing.plaf.basic.BasicComboPopup) super.createPopup();
        owner.popup.getAccessibleContext().setAccessibleParent(comboBox);
        return owner.popup;
    }
}
