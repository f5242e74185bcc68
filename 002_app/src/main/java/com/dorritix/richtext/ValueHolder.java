/*
 * Interface for an int value that callers can set with or without firing an event.
 */
package com.dorritix.richtext;

public interface ValueHolder {
	
	public void setActive(boolean p_value);

	public void setValue(int p_val, boolean p_fireEvent);

	public int getValue();

	public boolean isReady();
}
