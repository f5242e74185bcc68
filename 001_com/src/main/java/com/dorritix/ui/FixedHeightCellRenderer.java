/*
 * List renderer for a ComboBase whose rows take the owner's fixed cell height. The first call
 * renders placeholder text through the base renderer. Later calls return the renderer unchanged,
 * without applying the new value.
 */
package com.dorritix.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;

class FixedHeightCellRenderer extends com.dorritix.columns.model.ListItemRenderer
{
    boolean primed = false;

    /**
     * Index of the last rendered cell, -1 if none
     */
    private int cellIndex = -1;

    /**
     * Reference to owner combo
     */
    final ComboBase owner;

    FixedHeightCellRenderer( ComboBase ownerCB )
    {
        super();
        owner = ownerCB;
    }

    @Override
    public Component getListCellRendererComponent( JList list, Object value, int index,
                                                   boolean isSelected, boolean cellHasFocus )
    {
        cellIndex = index;

        if (!primed)
        {
            primed = true;

            return super.getListCellRendererComponent( list, "Dummy", index, isSelected,
                                                       cellHasFocus );
        }
        else
        {
            return this;
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();

        // A zero owner height keeps the base height. Once any cell has been rendered, the owner
        // height wins: with an owner height of 20 and a base height of 16, the result is 20.
        if ((owner.getCellHeight() != 0) && (cellIndex != -1))
        {
            size.height = owner.getCellHeight();
        }

        return size;
    }
}
