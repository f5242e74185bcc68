/*
 * Metal-based combo UI whose createPopup builds a ComboPopupList and stores it in the owning
 * combo's popup field, so AutoSizeComboBox.getSelectedIndex can read the popup list while
 * editable.
 */
package app.calendar;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

class FallbackComboBoxUI extends MetalComboBoxUI {

    final AutoSizeComboBox combo;

    FallbackComboBoxUI(AutoSizeComboBox autoSizeComboBox) {
        this.combo = autoSizeComboBox;
    }

    @Override // javax.swing.plaf.basic.BasicComboBoxUI
    protected ComboPopup createPopup() {
        this.combo.popup = new ComboPopupList(this, this.comboBox);
        this.combo.popup.getAccessibleContext().setAccessibleParent(this.comboBox);
        return this.combo.popup;
    }
}
