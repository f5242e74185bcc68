/*
 * Base action that locks on when the same action fires twice within one second. A locked action
 * stays locked while it keeps firing within a second of its last firing, and unlocks on a later
 * one. Subclasses read the lock through isLocked.
 */
package app.toolbar.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An Action that can be locked on.
 */
public abstract class StickyAction extends AbstractAction implements Stickable {

	private String name;
	private Icon icon;

	/**
	 * This is static and shared by all StickyAction instances, so firing another sticky action in
	 * between breaks the pairing of two quick firings.
	 */
	private static StickyAction lastClicked = null;
	private long lastClickTime = 0;
	private boolean locked;

	protected boolean isLocked() {
		return locked;
	}

	public StickyAction() {
	}

	public StickyAction(String name, Icon icon) {
		super(name, icon);
		this.icon = icon;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Icon getIcon() {
		return icon;
	}

	public void actionPerformed(ActionEvent e) {
		long now = System.currentTimeMillis();
		// check for locked
		if (lastClicked == this && (now - lastClickTime) < 1000) {
			locked = true;
			lastClickTime = now;
			lastClicked = this;
		} else if (locked && (lastClicked == this)) {
			// turn off the lock
			lastClicked = null;
			locked = false;
		} else {
			lastClickTime = now;
			lastClicked = this;
		}

	}
}
