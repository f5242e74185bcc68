/*
 * A popup menu separator subclass adding no behavior of its own.
 */
package com.dorritix.ui;

import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class PopupSeparator extends JPopupMenu.Separator {
	public PopupSeparator() {
		super();
	}
}
