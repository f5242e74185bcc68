package com.dorritix.swingext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Any click on the search popup closes it and repaints the table.
 */
class JideTableSearchable$2 extends MouseAdapter
{
    final JideTableSearchable owner;

    JideTableSearchable$2(JideTableSearchable searchable)
    {
        super();
        owner = searchable;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        owner.hidePopup();
    }
}
