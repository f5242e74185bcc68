package com.dorritix.ui.widgets;

import com.dorritix.ui.FixedWidthTextField;

/**
 * A value field of a properties page (file properties: name, location, stamps, size): the value
 * can be selected and copied, but the page only shows it, so it is not editable.
 */
public class DetailTextField extends FixedWidthTextField {

    public DetailTextField() {
        // Not editable, but still selectable, so the value can be copied.
        setEditable(false);
    }
}
