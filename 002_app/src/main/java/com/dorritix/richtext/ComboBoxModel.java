package com.dorritix.richtext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * <p><b>UVC Environment</b></p>
 *
 * <p>This model takes a list to back itself</p>
 */
public final class ComboBoxModel extends AbstractListModel implements Serializable, MutableComboBoxModel
{
  /**
   * This may be the caller's own list or a fixed-size Arrays.asList view. On that view, add and
   * remove throw UnsupportedOperationException.
   */
  List items;
  Object selectedItem;

  public ComboBoxModel() {
    items = new ArrayList(0);
  }

  /**
   * Constructs a ComboBoxModel backed by the given list of items.
   *
   * @param list  list of items to be loaded into the model by default
   */
  public ComboBoxModel(List list)  {
    // The list is not copied. Changes the caller makes to it show through without firing any
    // events.
    items = list;
    if (getSize() > 0)
      selectedItem = getElementAt( 0 );
  }

  /**
   * Constructs a ComboBoxModel initialized with the contents of array.
   *
   * @param items  array of objects to be the initial contents
   * @param monitorItems  if true, the model is backed by the specified array; if false
   *                then this class creates a new storage list with a copy of the items.
   */
  public ComboBoxModel(Object items[], boolean monitorItems)   {

    // Arrays.asList writes through to the array, so element changes in the caller's array are
    // visible here.
    if(monitorItems)  //initialize to look at the specified array, as opposed to copying contents
      this.items = Arrays.asList( items );
    else {//false forces copy
      this.items = new ArrayList( items.length );
      this.items.addAll(Arrays.asList( items ));
    }

    // Select the first item by default.
    if (getSize() > 0)
      selectedItem = getElementAt( 0 );
  }

  /**
   * Set the value of the selected item. The selected item may be null.
   * <p>
   * @param anObject The combo box value or null for no selection.
   */
  public void setSelectedItem(Object anObject) {
    // An event fires only when the value differs by equals; null to null fires nothing. The -1,-1
    // range is Swing's signal for a selection change.
    if ((selectedItem != null && !selectedItem.equals( anObject )) ||
        selectedItem == null && anObject != null) {
      selectedItem = anObject;
      fireContentsChanged(this, -1, -1);
    }
  }

  // implements javax.swing.ComboBoxModel
  public Object getSelectedItem() {
      return selectedItem;
  }

  // implements javax.swing.ListModel
  public int getSize() {
    return items.size();
  }

  // implements javax.swing.ListModel
  public Object getElementAt(int index) {
      // An out-of-range index returns null instead of throwing.
      if ( index >= 0 && index < items.size() )
          return items.get(index);
      else return null;
  }

  /**
   * Returns the index position of the specified object in the list.
   *
   * @param anObject
   * @return an int representing the index position, where 0 is
   *         the first position
   */
  public int indexOfItem(Object anObject) {
    return items.indexOf( anObject );
  }

  /**
   * Adds an item at the end of the model.
   * @param anObject The object to add to the model.
   */
  public void addElement(Object anObject) {
    items.add( anObject );
    fireIntervalAdded(this, items.size()-1, items.size()-1);
    // Only the first item added to an empty model becomes the selection, and only if it is
    // non-null.
    if ( items.size() == 1 && selectedItem == null && anObject != null ) {
        setSelectedItem( anObject );
    }
  }

  /**
   * Adds an item at the specified index.
   * @param anObject The object to add to the model.
   * @param index The position in the model to add the object.
   */
  public void insertElementAt(Object anObject,int index) {
    // Inserting never changes the selection, even into an empty model.
    items.add( index, anObject );
    fireIntervalAdded(this, index, index);
  }

  /**
   * Removes the item at index.
   * @param index The position in the model to remove the object.
   */
  public void removeElementAt(int index) {
    // The item is compared by identity. The selection moves to the previous item, or to the next
    // one at index 0, or to null if the item was the last one. This happens before removal, so
    // listeners still see the item in the list.
    if ( getElementAt( index ) == selectedItem ) {
        if ( index == 0 ) {
            setSelectedItem( getSize() == 1 ? null : getElementAt( index + 1 ) );
        }
        else {
            setSelectedItem( getElementAt( index - 1 ) );
        }
    }

    items.remove( index );
    fireIntervalRemoved(this, index, index);
  }

  /**
   * Removes the specified object from the model.
   * @param anObject The object to remove from the model.
   */
  public void removeElement(Object anObject) {
    // With duplicates, only the first occurrence is removed.
    int index = items.indexOf( anObject );
    if ( index != -1 ) {
        removeElementAt( index );
    }
  }

  /**
   * Empties the model.
   */
  public void removeAllElements() {
    // One interval event covers the whole range. The selection is cleared without a
    // contents-changed event.
    if ( items.size() > 0 ) {
        int firstIndex = 0;
        int lastIndex = items.size() - 1;
        items.clear();
        selectedItem = null;
        fireIntervalRemoved(this, firstIndex, lastIndex);
    } else {
      selectedItem = null;
    }
  }
}
