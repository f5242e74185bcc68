/*
 * Motif combo UI whose createPopup builds a Motif popup, publishes it to the owning
 * ResizableComboBox's popup field and sets the combo as its accessible parent.
 */
package app.ui;

import com.sun.java.swing.plaf.motif.MotifComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

class MotifResizableComboUI extends MotifComboBoxUI {
	final ResizableComboBox owner;

	MotifResizableComboUI(ResizableComboBox combo) {
        owner = combo;
    }

	protected ComboPopup createPopup() {
        owner.popup = new MotifComboPopup(comboBox);
        owner.popup.getAccessibleContext().setAccessibleParent(comboBox);
        return owner.popup;
    }
}
