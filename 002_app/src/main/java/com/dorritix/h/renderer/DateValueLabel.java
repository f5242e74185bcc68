/*
 * Shows a table cell value as text: null becomes empty, a Date is formatted with the locale's
 * date-time format, and anything else uses its toString.
 */
package com.dorritix.h.renderer;

import com.dorritix.utils.LocaleUtils;

import java.util.Date;

public class DateValueLabel extends StyledTableCellRenderer {
    protected void setValue(Object value){
        if (value == null)
            setText("");
        else if (value instanceof Date)
            setText(LocaleUtils.getDateTimeFormat().format((Date)value));
        else
            setText(value.toString());
    }
}
