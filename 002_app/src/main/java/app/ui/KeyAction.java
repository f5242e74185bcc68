/*
 * Each keystroke DatePicker registers gets its own instance, and the stored key code picks the
 * behaviour. Enter hides the popup, Space selects now, Up/Down move a week and Left/Right a day,
 * or a month with Ctrl, through owner.shiftDate, which also notifies.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class KeyAction extends AbstractAction {
    private KeyStroke stroke;

    KeyAction(DatePicker owner, KeyStroke stroke) {
        super();
        this.owner = owner;
        this.stroke = stroke;
    }

    final DatePicker owner;   // owner

    public void actionPerformed(ActionEvent e) {
        switch (stroke.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                owner.popup.hide();
                break;
            case KeyEvent.VK_SPACE:
                owner.selectedDate = Calendar.getInstance();
                // A fresh current-time Calendar becomes the selection, setDate syncs spinners and
                // calendar, and then it is reported.
                owner.setDate(owner.selectedDate);
                owner.popup.onDateChosen(owner.selectedDate);
                break;
            case KeyEvent.VK_DOWN:
                owner.shiftDate(0, 7);
                break;
            case KeyEvent.VK_UP:
                owner.shiftDate(0, -7);
                break;
            case KeyEvent.VK_LEFT:
                // Modifiers come from the stored KeyStroke, not the event, so plain and Ctrl arrow
                // bindings act through separate instances.
                if ((stroke.getModifiers() & KeyEvent.CTRL_DOWN_MASK) > 0)
                    owner.shiftDate(-1, 0);
                else
                    owner.shiftDate(0, -1);
                break;
            case KeyEvent.VK_RIGHT:
                if ((stroke.getModifiers() & KeyEvent.CTRL_DOWN_MASK) > 0)
                    owner.shiftDate(1, 0);
                else
                    owner.shiftDate(0, 1);
                break;
            default:
                break;
        }
    }
}
