/*
 * Lets the text-mode date field open its popup with Down and close it with Escape or Up; only the
 * Down press is consumed, so the closing keys still reach the field.
 */
package com.dorritix.richtext;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CalendarKeyListener extends KeyAdapter
{
    final CalendarField2 calendarField;

    CalendarKeyListener(CalendarField2 calendarField)
    {
        this.calendarField = calendarField;
    }

    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();

        if (!calendarField.popup.isVisible())
        {
            if (keyCode == KeyEvent.VK_DOWN)
            {
                calendarField.popup.show();
                e.consume();
            }
        }
        else
        {
            if ((keyCode == KeyEvent.VK_ESCAPE) || (keyCode == KeyEvent.VK_UP))
            {
                calendarField.popup.hide();
            }
        }
    }
}
