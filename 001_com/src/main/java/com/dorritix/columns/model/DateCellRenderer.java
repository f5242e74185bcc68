package com.dorritix.columns.model;

import com.dorritix.utils.LocaleUtils;

import java.util.Date;

/**
 * Specific renderer type used only for rendering a table column containing date values.
 * 
 */
public class DateCellRenderer extends StyledCellRenderer {
    @Override
    protected void setValue(Object value) {
        // A null value shows as empty text and a Date uses the locale date format. Anything else
        // shows its toString.
        if (value == null) {
            setText("");
        } else if (value instanceof Date) {
            setText(LocaleUtils.getDateFormat().format((Date)value));
        } else {
            setText(value.toString());
        }
    }
}
