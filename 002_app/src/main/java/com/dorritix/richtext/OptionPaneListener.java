/*
 * Closes an option-pane dialog once its pane's value or input value changes, and turns the chosen
 * value into an option code for the pane's callback. The callback is cleared after use, so each
 * pane reports at most once.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LookUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

class OptionPaneListener implements PropertyChangeListener {
    final OptionPaneDialog dialog;
    final DialogUtils pane;

    OptionPaneListener(DialogUtils pane, OptionPaneDialog dialog) {
        this.pane = pane;
        this.dialog = dialog;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only events from this pane while its dialog is visible count, so value changes after
        // disposal are ignored.
        if (dialog.isVisible() &&
                event.getSource() == pane &&
                (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY) ||
                        event.getPropertyName().equals(JOptionPane.INPUT_VALUE_PROPERTY))) {

            dialog.dispose();

            if (pane.callback == null) {
                return;
            }

            int optionId = -1;
            Object selectedValue = pane.getValue();
            Object[] options = pane.getOptions();
            if (selectedValue != null) {
                if (!(selectedValue instanceof Integer)) {
                    // A non-Integer value becomes its index in the options, or stays -1 when it is
                    // absent; an Integer value is already a code.
                    for (int i = 0, len = options == null ? 0 : options.length; i < len; i++) {
                        if (options[i].equals(selectedValue)) {
                            optionId = i;
                            break;
                        }
                    }
                } else {
                    optionId = ((Integer) selectedValue).intValue();
                }

                // Aqua save labels run Save, Cancel, Don't Save, so codes 1 and 2 are swapped:
                // clicking Don't Save (index 2) reports NO_OPTION (1).
                if (pane.getClientProperty("SaveDontSaveOptionType") != null && LookUtils.isAqua()) {
                    if (optionId == JOptionPane.NO_OPTION) {
                        optionId = JOptionPane.CANCEL_OPTION;
                    } else if (optionId == JOptionPane.CANCEL_OPTION) {
                        optionId = JOptionPane.NO_OPTION;
                    }
                }


                if (pane.getOptionType() == JOptionPane.YES_NO_CANCEL_OPTION) {
                    // For yes/no/cancel panes, including save dialogs, Cancel or an unmatched
                    // value drops the callback without calling it.
                    if (optionId == JOptionPane.CANCEL_OPTION || optionId == -1) {
                        pane.callback = null;
                        return;
                    }
                }

                pane.callback.onOptionSelected(pane.requestId, optionId);
                // Cleared so a later value change cannot call it again.
                pane.callback = null;
            }
        }
    }
}
