/*
 * Toggles the date field's popup when its calendar button or text-mode arrow is pressed, first
 * focusing the field, whose requestFocus forwards to the current editor.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalendarButtonListener implements ActionListener
{
    final CalendarField2 calendarField;

    CalendarButtonListener(CalendarField2 calendarField)
    {
        this.calendarField = calendarField;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!calendarField.popup.isVisible())
        {
            calendarField.requestFocus();
            calendarField.popup.show();
        }
        else
        {
            calendarField.popup.hide();
        }
    }
}
