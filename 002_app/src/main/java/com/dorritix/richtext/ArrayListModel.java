/*
 * Read-only list model over the ArrayList it is given, which is kept rather than copied; it fires
 * no change events, so later changes to that list are not announced to the list.
 */
package com.dorritix.richtext;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

class ArrayListModel extends AbstractListModel {
    final ArrayList items;
    final EditableList owner;

    ArrayListModel(EditableList owner, ArrayList dataItems) {
        this.owner = owner;
        items = dataItems;
    }

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

}
