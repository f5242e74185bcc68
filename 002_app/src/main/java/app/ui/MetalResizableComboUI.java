/*
 * Metal combo UI that builds a Metal popup, stores it in the owning ResizableComboBox's popup
 * field, where editable selection reads it, and sets its accessible parent.
 */
package app.ui;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

class MetalResizableComboUI extends MetalComboBoxUI {
	final ResizableComboBox owner;

	MetalResizableComboUI(ResizableComboBox combo) {
        owner = combo;
    }

	protected ComboPopup createPopup() {
        owner.popup = new MetalComboPopup(comboBox);
        owner.popup.getAccessibleContext().setAccessibleParent(comboBox);
        return owner.popup;
    }
}
