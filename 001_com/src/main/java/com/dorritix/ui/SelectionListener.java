/*
 * Callback receiving a dialog's request code and the chosen option index, or -1.
 */
package com.dorritix.ui;

public abstract interface SelectionListener
{
	public abstract void onChoice(int requestCode, int result);
}
