package com.dorritix.ui;

/**
 * Tree item whose value can be edited as text by TreeNodeCellEditor.
 */
public interface EditableItem
{
	/**
	 * set item value
	 * 
	 * @param value
	 *            Value to set
	 */
	void setValue(Object value);

	/**
	 * get item value
	 * 
	 * @return item value
	 */
	Object getValue();
}
