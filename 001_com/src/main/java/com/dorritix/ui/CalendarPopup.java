/*
 * Shows a calendar panel in a popup under the editor's anchor and hands the chosen date back to
 * the editor. show() reuses BaseTableEditor's static shared panel unless another popup holds it,
 * and otherwise builds a fresh one. setVisible(false) removes and detaches the panel, which frees
 * the shared panel for the next popup.
 */
package com.dorritix.ui;

import java.awt.Point;
import java.util.Calendar;

import javax.swing.MenuSelectionManager;

import app.calendar.CalendarPanel2;
import app.calendar.DatePopup;

/** Pops up a calendar panel for selecting a date. */
class CalendarPopup extends CustomPopupMenu implements DatePopup {

  public CalendarPopup(BaseTableEditor picker) {
    super();
    this.picker = picker;
    putClientProperty("JPopupMenu.noMargin", Boolean.TRUE);
  }

  public void show() {
    if (BaseTableEditor.sharedView == null) {
      BaseTableEditor.sharedView = new CalendarPanel2();
      BaseTableEditor.sharedView.applyComponentOrientation(getComponentOrientation());
    }
    // A shared panel already attached to a popup is left alone, so two open popups never share one
    // panel.
    if (BaseTableEditor.sharedView.getPopup() == null) {
      view = BaseTableEditor.sharedView;
    } else {
      view = new CalendarPanel2();
      view.applyComponentOrientation(getComponentOrientation());
    }
    view.configure(
        this, picker.showTime, picker.weekStart, picker.twelveHour ? 1 : 0, picker.yearRange);
    add(view);
    view.setDate(picker.currentDate());
    // The offset of the anchor's height places the popup directly below the anchor.
    SwingHelper.showPopupMenu(this, picker.anchor, new Point(0, picker.anchor.getBounds().height));
    view.requestFocus();
  }

  public void hide() {
    MenuSelectionManager.defaultManager().clearSelectedPath();
  }

  public void setVisible(boolean b) {
    super.setVisible(b);
    if (!b) {
      remove(view);
      view.detachPopup();
      view = null;
    }
  }

  @Override
  public void setDate(Calendar date) {
    // The panel reports the picked date here, and it is passed on through BaseTableEditor.
    BaseTableEditor.setPopupDate(picker, date);
  }

  CalendarPanel2 view;
  final BaseTableEditor picker;
}
