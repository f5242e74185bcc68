/*
 * Contract for an object that sets and returns one untyped value.
 */
package com.dorritix.richtext;

public interface ValueAccessor {
	public void setValue(Object obj);
	public Object getValue();
}
