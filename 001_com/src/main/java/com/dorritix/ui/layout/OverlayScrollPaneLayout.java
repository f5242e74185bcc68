package com.dorritix.ui.layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.ScrollPaneLayout;

/**
 * ScrollPaneLayout that also takes one component under the name "overlay" (a busy indicator): it
 * is laid over the scroll pane, centred, keeping its own size, and never counts for the pane's
 * size. The scroll pane form of OverlayWrapperLayout2.
 */
public class OverlayScrollPaneLayout extends ScrollPaneLayout {

	private Component overlayComponent;

	@Override
	public void addLayoutComponent(final String name, final Component comp) {
		if ("overlay".equals(name)) {
			// Holds one overlay only; adding another replaces the reference, and the earlier one
			// is no longer placed.
			this.overlayComponent = comp;
		}
		else {
			super.addLayoutComponent(name, comp);
		}
	}

	@Override
	public void removeLayoutComponent(final Component comp) {
		// Compared by identity: only the component that was added as overlay is treated as the
		// overlay.
		if (comp == this.overlayComponent) {
			this.overlayComponent = null;
		}
		else {
			super.removeLayoutComponent(comp);
		}
	}

	@Override
	public void layoutContainer(final Container parent) {
		super.layoutContainer(parent);
		if (this.overlayComponent != null) {
			// Only the location is set, so the overlay must already have a size. At zero size it
			// stays invisible.
			this.overlayComponent.setLocation((parent.getWidth() - this.overlayComponent.getWidth()) / 2,
					(parent.getHeight() - this.overlayComponent.getHeight()) / 2);
		}
	}
}
