package com.dorritix.richtext;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;

/**
 * GUI event listener for TimePicker control.
 */
class TimePickerFocusHandler extends FocusAdapter {
	/**
	 * Constructor.
	 * 
	 * @param owner Parent TimePicker.
	 */
    TimePickerFocusHandler(CalendarField2 owner) {
        this.owner = owner;
    }

    /**
     * Handle the text field losing focus. If text cannot be parsed as a date, beep.
     */
    @Override
    public void focusLost(FocusEvent evt) {
        // While the date popup is open, focus has moved into it, so the text is not checked yet.
        if (owner.popup.isVisible()) {
            return;
        }
        String s = owner.textField.getText();
        // Empty text is accepted without a beep.
        if (s == null || s.length() == 0) {
            return;
        }
        Calendar c = owner.getCalendar();
        if (c == null) {
            Toolkit.getDefaultToolkit().beep();
        }
        else {
            // Only text that parses is written back through the owner; on failure the text is left
            // as typed.
            owner.setCalendar(c);
        }
    }

    final CalendarField2 owner;
}
