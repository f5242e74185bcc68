package com.dorritix.richtext;

import javax.swing.JTable;

/**
 * Date field used as the editor component of a table cell; ComponentCellEditor fills it from the
 * cell value (Calendar, Date or a SortableListItem holding a Date).
 */
public class CalendarField extends CalendarField2
{
    public CalendarField(JTable table)
    {
        super();
    }

    /**
     * True gives a text field (typed date, may be left empty) with the popup arrow in place of the
     * calendar button; call it before setTimeEnabled.
     */
    public void setPopupEnabled(boolean enabled)
    {
        setTextMode(enabled);
    }

    public void setTimeEnabled(boolean enabled)
    {
        // Passes straight to setShowTime. In text mode, call setPopupEnabled before this, as its
        // note asks.
        setShowTime(enabled);
    }
}
