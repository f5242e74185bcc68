/*
 * Keeps list and combo box items in a List, with the selection held apart from that list, and
 * fires AbstractListModel events as items or the selection change. The selection may be any
 * object, not just one of the items. Removing the selected item moves the selection to a neighbour
 * first.
 */
package com.dorritix.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * ListModel and ComboBoxModel implementation using a List for items storage
 */
public final class ObjectListModel extends AbstractListModel implements Serializable,
    MutableComboBoxModel
{
    /**
     * Items storage
     */
    List items;

    /**
     * Reference to selected item
     */
    Object selectedItem;

    public ObjectListModel()
    {
        items = new ArrayList( 0 );
    }

    /**
     * Keeps the given list itself, so outside changes to it show up here without any events. A
     * non-empty list starts with its first item selected.
     */
    public ObjectListModel( List objects )
    {
        items = objects;

        if (getSize() > 0)
        {
            selectedItem = getElementAt( 0 );
        }
    }

    public ObjectListModel( Object[] arrayObjects, boolean asView )
    {
        if (asView)
        {
            // This is a fixed-size view over the array, so add and remove calls on this model then
            // throw UnsupportedOperationException.
            items = Arrays.asList( arrayObjects );
        }
        else
        {
            items = new ArrayList( arrayObjects.length );
            items.addAll( Arrays.asList( arrayObjects ) );
        }

        if (getSize() > 0)
        {
            selectedItem = getElementAt( 0 );
        }
    }

    @Override
    public void setSelectedItem( Object anItem )
    {
        // Fires only on a real change: values are compared with equals, and two nulls count as
        // equal.
        if (((this.selectedItem != null) && !this.selectedItem.equals( anItem ))
            || ((this.selectedItem == null) && (anItem != null)))
        {
            this.selectedItem = anItem;
            // Indices of -1 mark a selection change rather than a change to items.
            fireContentsChanged( this, -1, -1 );
        }
    }

    @Override
    public Object getSelectedItem()
    {
        return selectedItem;
    }

    @Override
    public int getSize()
    {
        return items.size();
    }

    @Override
    public Object getElementAt( int index )
    {
        if ((index >= 0) && (index < items.size()))
        {
            return items.get( index );
        }
        else
        {
            return null;
        }
    }

    public int indexOfItem( Object anObject )
    {
        return items.indexOf( anObject );
    }

    @Override
    public void addElement( Object anObject )
    {
        items.add( anObject );
        fireIntervalAdded( this, items.size() - 1, items.size() - 1 );

        // Only a non-null first item added while nothing is selected becomes the selection.
        if ((items.size() == 1) && (selectedItem == null) && (anObject != null))
        {
            setSelectedItem( anObject );
        }
    }

    @Override
    public void insertElementAt( Object anObject, int index )
    {
        items.add( index, anObject );
        fireIntervalAdded( this, index, index );
    }

    @Override
    public void removeElementAt( int index )
    {
        // Uses an identity check, and the selection moves before removal. For example, removing
        // selected index 0 of [a, b] selects b, and removing selected index 2 selects index 1.
        if (getElementAt( index ) == selectedItem)
        {
            if (index == 0)
            {
                setSelectedItem( getSize() == 1 ? null : getElementAt( index + 1 ) );
            }
            else
            {
                setSelectedItem( getElementAt( index - 1 ) );
            }
        }

        items.remove( index );
        fireIntervalRemoved( this, index, index );
    }

    @Override
    public void removeElement( Object anObject )
    {
        int index = items.indexOf( anObject );

        if (index != -1)
        {
            removeElementAt( index );
        }
    }

    public void removeAllItems()
    {
        if (items.size() > 0)
        {
            int firstIndex = 0;
            // The bounds are read before clear so the removed event covers the old range 0 to size
            // - 1.
            int lastIndex = items.size() - 1;
            items.clear();
            selectedItem = null;
            fireIntervalRemoved( this, firstIndex, lastIndex );
        }
        else
        {
            selectedItem = null;
        }
    }
}
