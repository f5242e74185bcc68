/*
 * Turns a "DateChanged" event from the owner's calendar panel into a chosen date: the selected day
 * plus the time in the owner's spinners goes to owner.popup, which is then hidden.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

class DateChangedListener implements PropertyChangeListener {
    final DatePicker owner;   // owner

    DateChangedListener(DatePicker owner) {
        this.owner = owner;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("DateChanged")) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(owner.calendarView.getSelectedDate().getTime());
            int hour = (Integer) owner.hourSpinner.getValue();
            // The spinner shows 1–12 but Calendar.HOUR takes 0–11, so 12 is stored as 0; combined
            // with PM that gives noon.
            if (hour == 12) hour = 0;
            gc.set(Calendar.HOUR, hour);
            gc.set(Calendar.MINUTE, (Integer) owner.minuteSpinner.getValue());
            gc.set(Calendar.SECOND, (Integer) owner.secondSpinner.getValue());
            // AM is recognised by reference identity with amPmNames[0]; any other value is taken
            // as PM (1).
            gc.set(Calendar.AM_PM, owner.amPmSpinner.getValue() == owner.amPmNames[0] ? 0 : 1);
            owner.popup.onDateChosen(gc);
            owner.popup.hide();
        }
    }
}
