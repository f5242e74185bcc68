/*
 * Edits a Calendar in text mode for one column of a bound item and keeps the two in step. a()
 * binds the editor: it hands the editor to the previously bound item via c and to the new item via
 * b. stateChanged copies the item's value into the editor, and Enter or loss of focus writes the
 * editor's Calendar back to the item.
 */
package app.ui.grid;

import com.dlsc.djt.b.j_2;
import com.dlsc.djt.b.k_2;
import com.dorritix.richtext.CalendarField2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CalendarCellEditor extends CalendarField2 implements com.dlsc.djt.b.b, j_2, ActionListener, FocusListener, ChangeListener {

    private k_2 boundItem;
    private int boundColumn;

    public CalendarCellEditor() {
        setTextMode(true);

        // textField comes from CalendarField2. Both the Enter action and focus loss end in the
        // same write-back to the item.
        textField.addActionListener(this);
        textField.addFocusListener(this);
    }

    public void a(k_2 item, int column, Object value) {
        if (boundItem != null) {
            // This runs before boundItem is replaced, so c reaches the old item and not the new
            // one.
            boundItem.c(this);
        }

        boundItem = item;
        boundColumn = column;

        // The value is cast, so anything other than a Calendar or null throws ClassCastException.
        setCalendar((Calendar) value);

        if (item != null) {
            item.b(this);
        }
    }

    public Object a() {
        // Returns the displayed text, not the Calendar that the write-back methods pass to the
        // item.
        return getText();
    }

    public void stateChanged(ChangeEvent e) {
        // Ignores events whose source is not the bound item. A null column value keeps the
        // editor's current calendar.
        if (boundItem != null && e.getSource() == boundItem) {
            Object value = boundItem.a(boundColumn);
            if (value == null) {
                return;
            }
            setCalendar((Calendar) value);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (boundItem != null) {
            boundItem.a(boundColumn, getCalendar());
        }
    }

    public void focusLost(FocusEvent e) {
        if (boundItem != null) {
            boundItem.a(boundColumn, getCalendar());
        }
    }

    public void focusGained(FocusEvent e) {
        /* Do nothing */
    }
}
