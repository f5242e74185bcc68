package app.ui;

import java.util.Calendar;

/**
 * Receives the date picked in a DatePicker; the picker hides it once the date is reported.
 */
public interface DateChooserListener {

    void onDateChosen(Calendar c);

    /**
     * Called to close the chooser once the picked date has been reported.
     */
    void hide();
}
