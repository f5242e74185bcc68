/*
 * Extends FlowLayout so that its preferred and minimum sizes reflect the rows its components wrap
 * onto at the container's current width, optionally capped by maxWidth. layoutContainer first
 * recomputes the preferred size. If that size differs from the last one seen, it stores it and
 * revalidates the parent so the parent re-reads the height instead of laying out. When the size is
 * unchanged, FlowLayout's own placement runs.
 */
package com.dorritix.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class WrappingFlowLayout extends FlowLayout {

	/**
	 * Starts as null, so the first layout always takes the revalidation path.
	 */
	private Dimension lastSize;
	/**
	 * Zero or less means no cap.
	 */
	private int maxWidth = 0;

	public WrappingFlowLayout() {
		super(LEFT);
	}

	public WrappingFlowLayout(final int align) {
		super(align);
	}

	public WrappingFlowLayout(final int align, final int hgap, final int vgap) {
		super(align, hgap, vgap);
	}

	public void setMaxWidth(final int value) {
		this.maxWidth = value;
	}

	@Override
	public Dimension preferredLayoutSize(final Container target) {
		return computeLayoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(final Container target) {
		return computeLayoutSize(target, false);
	}

	private Dimension computeLayoutSize(final Container target, final boolean preferred) {
		synchronized (target.getTreeLock()) {
			int width = target.getSize().width;

			// A container that has not been sized yet counts as unlimited width, so every
			// component fits on one row.
			if (width == 0) {
				width = Integer.MAX_VALUE;
			}
			if (this.maxWidth > 0 && width > this.maxWidth) {
				width = this.maxWidth;
			}

			final int hgap = getHgap();
			final int vgap = getVgap();
			final Insets insets = target.getInsets();

			// The usable row width removes the insets and one hgap on each side, the same outer
			// margins FlowLayout leaves.
			final int max_width = width - (insets.left + insets.right + (hgap * 2));
			final Dimension dim = new Dimension(0, 0);
			int row_width = 0;
			int row_height = 0;

			final int nmembers = target.getComponentCount();

			for (int i = 0; i < nmembers; ++i) {
				final Component m = target.getComponent(i);

				if (m.isVisible()) {
					final Dimension d = preferred
							? m.getPreferredSize()
							: m.getMinimumSize();

					// The test leaves out the gap that will follow. For example, with max_width
					// 200 and hgap 5, widths 80, 80 and 80 give rows of 165 and 80. A component
					// wider than max_width at the start of a row first closes an empty 0x0 row,
					// which adds no height, and then sits alone.
					if (row_width + d.width > max_width) {
						addRow(dim, row_width, row_height);
						row_width = 0;
						row_height = 0;
					}

					if (row_width > 0) {
						row_width += hgap;
					}

					row_width += d.width;
					row_height = Math.max(row_height, d.height);
				}
			}

			// The last row is always added; with no visible components the result is just insets
			// plus the outer gaps.
			addRow(dim, row_width, row_height);

			dim.width += insets.left + insets.right + (hgap * 2);
			dim.height += insets.top + insets.bottom + (vgap * 2);

			return dim;
		}
	}

	private void addRow(final Dimension dim, final int row_width, final int row_height) {
		dim.width = Math.max(dim.width, row_width);

		// The vertical gap goes only between rows. A row whose height is 0 leaves dim.height at 0,
		// so the next row adds no gap.
		if (dim.height > 0) {
			dim.height += getVgap();
		}

		dim.height += row_height;
	}

	@Override
	public void layoutContainer(final Container target) {
		final Dimension size = preferredLayoutSize(target);
		// equals returns false while lastSize is null, so only a repeated, unchanged size reaches
		// the real layout.
		if (size.equals(this.lastSize)) {
			super.layoutContainer(target);
		}
		else {
			this.lastSize = size;
			target.invalidate();
			// The parent is validated so that its own layout asks again for this container's
			// preferred size. Because lastSize is already stored, the next layoutContainer call
			// finds the size unchanged and lays out. Without a parent, the target itself is
			// validated.
			Container editor = target;
			if (editor.getParent() != null) {
				editor = editor.getParent();
			}
			editor.validate();
		}
	}

}
