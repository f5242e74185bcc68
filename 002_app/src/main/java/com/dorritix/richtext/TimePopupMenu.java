package com.dorritix.richtext;

import app.ui.DateChooserListener;
import app.ui.DatePicker;

import java.awt.Point;
import java.util.Calendar;

import javax.swing.MenuSelectionManager;

// Popup menu which hosts the date picker of a calendar field.
class TimePopupMenu extends ContextPopupMenu implements DateChooserListener {
    public TimePopupMenu(CalendarField2 owner) {
        this.owner = owner;
        putClientProperty("JPopupMenu.noMargin", Boolean.TRUE);
    }

    // Pop up the date picker below the owner's editor.
    @Override
    public void show() {
        if (CalendarField2.cachedPanel == null) {
            CalendarField2.cachedPanel = new DatePicker();
            CalendarField2.cachedPanel.applyComponentOrientation(getComponentOrientation());
        }
        // The shared picker is reused only while no other popup holds it; otherwise this popup
        // gets its own.
        if (CalendarField2.cachedPanel.getPopup() == null) {
            m_popupPicker = CalendarField2.cachedPanel;
        }
        else {
            m_popupPicker = new DatePicker();
            m_popupPicker.applyComponentOrientation(getComponentOrientation());
        }
        m_popupPicker.setup(this, owner.parseLenient, owner.weekStartOffset, (owner.rangeMode ? 1 : 0), owner.rangeDays);
        add(m_popupPicker);
        m_popupPicker.setDate(owner.getCalendar());
        // Offsetting by the editor's height places the picker just below the editor.
        LafHelper.showPopupSafely(this, owner.editor, new Point(0, owner.editor.getBounds().height));

        m_popupPicker.requestFocus();
    }

    // Hide the context menu.
    @Override
    public void hide() {
        // Clearing the selected path closes the open menus rather than hiding this one directly.
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    // Hide the context menu and clear our DatePicker instances state.
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Detaching and clearing the picker here lets the shared instance serve the next
            // popup.
            remove(m_popupPicker);
            m_popupPicker.clearPopup();
            m_popupPicker = null;
        }
    }

    // Receive the date chosen in the DatePicker.
    @Override
    public void onDateChosen(Calendar c) {
        owner.setCalendar(c);
    }

    DatePicker       m_popupPicker;      // Our DatePicker instance.

    final CalendarField2 owner;          // Field which owns this popup.
}
