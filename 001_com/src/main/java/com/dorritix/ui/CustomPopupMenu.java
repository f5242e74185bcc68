/*
 * A JPopupMenu subclass that adds no behavior of its own.
 */
package com.dorritix.ui;

import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class CustomPopupMenu extends JPopupMenu {
	public CustomPopupMenu() {
		super();
	}
}
