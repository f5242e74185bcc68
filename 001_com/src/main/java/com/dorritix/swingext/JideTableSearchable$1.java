package com.dorritix.swingext;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Returned by JideTableSearchable.createFocusListener in place of the default focus handling.
 */
class JideTableSearchable$1 extends FocusAdapter {
    final JideTableSearchable owner;
    
    JideTableSearchable$1(JideTableSearchable searchable)
    {
        super();
        owner = searchable;
    }
    
    @Override
    public void focusLost(FocusEvent fe)
    {
        // intentionally empty: the search popup stays open when focus is lost
    }
}
