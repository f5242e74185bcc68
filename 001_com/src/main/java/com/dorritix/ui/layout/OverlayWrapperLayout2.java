/*
 * Does the same job as OverlayWrapperLayout for a LayoutManager2 delegate, so components can be
 * added with constraint objects. A component added with the constraint "overlay" is kept aside and
 * centred after the delegate has laid out everything else, keeping its own size. Every other
 * component, constraint and size, alignment or invalidation query is forwarded unchanged, so the
 * overlay never influences the container's reported sizes.
 */
package com.dorritix.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class OverlayWrapperLayout2 implements LayoutManager2 {

	/**
	 * The delegate has to be a LayoutManager2 so that constraint-based adds and the maximum-size,
	 * alignment and invalidation calls can be forwarded.
	 */
	private final LayoutManager2 delegate;

	private Component overlayComponent;

	public OverlayWrapperLayout2(final LayoutManager2 delegate) {
		this.delegate = delegate;
	}

	@Override
	public void addLayoutComponent(final Component comp, final Object constraints) {
		// Only the "overlay" constraint goes through the name path so it is recognized. Every
		// other constraint reaches the delegate's constraint-based method, because the name-based
		// method of StripBorderLayout rejects every name with an exception.
		if ("overlay".equals(constraints)) {
			addLayoutComponent((String) constraints, comp);
		}
		else {
			this.delegate.addLayoutComponent(comp, constraints);
		}
	}

	/**
	 * The maximum size, both alignments and invalidation come from the delegate alone; the overlay
	 * plays no part in them.
	 */
	@Override
	public Dimension maximumLayoutSize(final Container target) {
		return this.delegate.maximumLayoutSize(target);
	}

	@Override
	public float getLayoutAlignmentX(final Container target) {
		return this.delegate.getLayoutAlignmentX(target);
	}

	@Override
	public float getLayoutAlignmentY(final Container target) {
		return this.delegate.getLayoutAlignmentY(target);
	}

	@Override
	public void invalidateLayout(final Container target) {
		this.delegate.invalidateLayout(target);
	}

	/**
	 * An AWT Container whose layout is a LayoutManager2 adds children through the constraint-based
	 * method. This name-based method is therefore reached through that method for "overlay", or by
	 * direct calls, which pass any other name on to the delegate.
	 */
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
		// Identity check: removing the overlay only clears the reference, and the delegate never
		// held it.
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

			// The overlay keeps its current size and is centred on the full parent size, offset by
			// the top and left insets. For example, a 200x100 parent with zero insets and an 80x40
			// overlay puts it at (60,30).
			this.overlayComponent.setBounds(left + ((parent.getWidth() - this.overlayComponent.getWidth()) / 2),
					top + ((parent.getHeight() - this.overlayComponent.getHeight()) / 2),
					this.overlayComponent.getWidth(),
					this.overlayComponent.getHeight());
		}
	}

}
