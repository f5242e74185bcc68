/*
 * Wraps another LayoutManager and adds one extra component, registered under the name "overlay",
 * that floats centred over the others. Every other component, and every size query, goes straight
 * to the delegate, so the overlay never affects the container's preferred or minimum size. After
 * the delegate lays out the container, the overlay keeps whatever size it already has and is only
 * moved to the centre.
 */
package com.dorritix.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class OverlayWrapperLayout implements LayoutManager {

	private final LayoutManager delegate;

	/**
	 * Only one overlay is tracked; adding another under "overlay" replaces this reference, and the
	 * replaced component is never handed to the delegate.
	 */
	private Component overlayComponent;

	public OverlayWrapperLayout(final LayoutManager delegate) {
		this.delegate = delegate;
	}

	@Override
	public void addLayoutComponent(final String name, final Component comp) {
		if ("overlay".equals(name)) {
			this.overlayComponent = comp;
		}
		else {
			this.delegate.addLayoutComponent(name, comp);
		}
	}

	@Override
	public void removeLayoutComponent(final Component comp) {
		// Matched by identity: removing the overlay just forgets it, and the delegate is never
		// told about it.
		if (comp != this.overlayComponent) {
			this.delegate.removeLayoutComponent(comp);
		}
		else {
			this.overlayComponent = null;
		}
	}

	@Override
	public Dimension preferredLayoutSize(final Container parent) {
		return this.delegate.preferredLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(final Container parent) {
		return this.delegate.minimumLayoutSize(parent);
	}

	@Override
	public void layoutContainer(final Container parent) {
		this.delegate.layoutContainer(parent);
		if (this.overlayComponent != null) {
			final Insets insets = parent.getInsets();
			final int top = insets.top;
			final int bottom = parent.getHeight() - insets.bottom;
			final int left = insets.left;
			final int right = parent.getWidth() - insets.right;

			// Centring uses the full parent size plus the left and top insets. For example, with a
			// parent 400 wide, an overlay 100 wide and a left inset of 10, x = 10 + (400-100)/2 =
			// 160. The overlay's width and height are reused, so it must already be sized; a
			// zero-sized overlay stays invisible.
			this.overlayComponent.setBounds(left + ((parent.getWidth() - this.overlayComponent.getWidth()) / 2),
					top + ((parent.getHeight() - this.overlayComponent.getHeight()) / 2),
					this.overlayComponent.getWidth(),
					this.overlayComponent.getHeight());
		}
	}

}
