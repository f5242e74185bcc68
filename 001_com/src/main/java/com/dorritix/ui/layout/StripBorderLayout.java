/*
 * Components are kept in four ordered lists, one per edge, plus a single centre slot. On layout,
 * the north and south strips span the full inner width at the top and bottom. The east and west
 * strips fill the band between them, and the centre takes whatever rectangle remains. Each strip's
 * thickness is the largest preferred or minimum size among its members. Inside a strip, members
 * are placed one after another and the last one stretches over the rest. All of this runs under
 * the container's tree lock.
 */
package com.dorritix.ui.layout;

import com.dorritix.utils.LocaleUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

/**
 * This class is a variation of java.awt.BorderLayout with the following differences
 * .
 * It supports multiple components in a single border-position
 * .
 * It does not HORIZONTALLY stretch the WEST and EAST components when there's more vertical space available
 */
public class StripBorderLayout implements LayoutManager2 {

	/**
	 * Raw lists of Component; insertion order is the order of the members within each strip.
	 */
	protected ArrayList northComponents = new ArrayList(1);
	protected ArrayList southComponents = new ArrayList(1);
	protected ArrayList eastComponents = new ArrayList(1);
	protected ArrayList westComponents = new ArrayList(1);
	/**
	 * Only one centre component is kept; adding another under "Center" replaces it.
	 */
	protected Component centerComponent = null;

	/**
	 * Orientation codes passed to layoutStrip: HORIZONTAL for the north and south strips, VERTICAL
	 * for the east and west ones.
	 */
	public final static int VERTICAL = 1;
	public final static int HORIZONTAL = 0;

	/**
	 * Both gaps start at 0. The vertical gap separates the north and south strips from the middle
	 * band, and the horizontal gap separates the east and west strips from the centre.
	 */
	private int horizontalGap;
	private int verticalGap;

	public int getHorizontalGap() {
		return horizontalGap;
	}

	public void setHorizontalGap(final int horizontalGap) {
		this.horizontalGap = horizontalGap;
	}

	public int getVerticalGap() {
		return verticalGap;
	}

	public void setVerticalGap(final int verticalGap) {
		this.verticalGap = verticalGap;
	}

	@Override
	public void addLayoutComponent(final Component comp, final Object constraints) {
		// A null constraint adds nothing, so the component is never positioned by this layout.
		if (constraints == null) {
			return;
		}

		synchronized (comp.getTreeLock()) {
			// Matched on toString() and case-sensitively, so any object printing as "North" works
			// and unknown strings are silently ignored. Adding the same component twice under one
			// edge lists it twice.
			switch (constraints.toString()) {
			case "North": this.northComponents.add(comp); break;
			case "South": this.southComponents.add(comp); break;
			case "East": this.eastComponents.add(comp); break;
			case "West": this.westComponents.add(comp); break;
			case "Center": this.centerComponent = comp; break;
			default: break;
			}
		}
	}

	@Override
	public void removeLayoutComponent(final Component comp) {
		// Each edge list is tried in turn; ArrayList.remove drops only the first occurrence in
		// each list.
		this.northComponents.remove(comp);
		this.southComponents.remove(comp);
		this.eastComponents.remove(comp);
		this.westComponents.remove(comp);
		if (comp == this.centerComponent) {
			this.centerComponent = null;
		}
	}

	/**
	 * Always return an "Unlimited" Dimension
	 */
	@Override
	public Dimension maximumLayoutSize(final Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public Dimension preferredLayoutSize(final Container parent) {
		// The preferred width is east width plus west width, and the height is north height plus
		// south height, plus insets. The centre's size, the north and south strips' widths and
		// both gaps are not counted. For example, north 30 high, south 20, east 50 wide, west 40
		// and insets of 5 on every side give 100x60.
		synchronized (parent.getTreeLock()) {
			final Insets insets = parent.getInsets();
			final int northHeight = computeMaxSize(this.northComponents, true).height;
			final int southHeight = computeMaxSize(this.southComponents, true).height;
			final int eastWidth   = computeMaxSize(this.eastComponents,  true).width;
			final int westWidth   = computeMaxSize(this.westComponents,  true).width;

			final Dimension d = new Dimension(eastWidth + westWidth, northHeight + southHeight);
			d.width += insets.left + insets.right;
			d.height += insets.top + insets.bottom;
			return d;
		}
	}

	@Override
	public Dimension minimumLayoutSize(final Container target) {
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			final int northHeight = computeMaxSize(this.northComponents, false).height;
			final int southHeight = computeMaxSize(this.southComponents, false).height;
			final int eastWidth   = computeMaxSize(this.eastComponents,  false).width;
			final int westWidth   = computeMaxSize(this.westComponents,  false).width;

			final Dimension d = new Dimension(eastWidth + westWidth, northHeight + southHeight);
			d.width += insets.left + insets.right;
			d.height += insets.top + insets.bottom;
			return d;
		}
	}

	@Override
	public void layoutContainer(final Container target) {
		// Actual layout always uses preferred sizes; the minimum-size path exists only for
		// minimumLayoutSize.
		layoutChildren(target, true);
	}

	/**
	 * Strips are placed in order: north, south, then east and west inside what is left, then the
	 * centre. For example, a 300x200 target with no insets, gaps of 5, north 30, south 20, east 50
	 * and west 40 gives north (0,0,300,30) and south (0,180,300,20). That leaves top2=35 and
	 * bottom2=175, so east is (250,35,50,140) and west is (0,35,40,140). The centre becomes
	 * (45,35,200,140). A target smaller than the strips need gives the centre a negative width or
	 * height.
	 */
	private void layoutChildren(final Container target, final boolean preferred) {
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			final int top = insets.top;
			final int bottom = target.getHeight() - insets.bottom;
			final int left = insets.left;
			final int right = target.getWidth() - insets.right;

			final int northHeight = computeMaxSize(this.northComponents, preferred).height;
			final int southHeight = computeMaxSize(this.southComponents, preferred).height;
			final int eastWidth   = computeMaxSize(this.eastComponents, preferred).width;
			final int westWidth   = computeMaxSize(this.westComponents, preferred).width;

			layoutStrip(this.northComponents, left, top, right - left, northHeight, HORIZONTAL, preferred);
			int top2 = top + (northHeight + getVerticalGap());

			layoutStrip(this.southComponents, left, bottom - southHeight, right - left, southHeight, HORIZONTAL, preferred);
			int bottom2 = bottom - (southHeight + getVerticalGap());

			layoutStrip(this.eastComponents, right - eastWidth, top2, eastWidth, bottom2 - top2, VERTICAL, preferred);
			int right2 = right - (eastWidth + getHorizontalGap());

			layoutStrip(this.westComponents, left, top2, westWidth, bottom2 - top2, VERTICAL, preferred);
			int left2 = left + (westWidth + getHorizontalGap());

			if (this.centerComponent != null) {
				this.centerComponent.setBounds(left2, top2, right2 - left2, bottom2 - top2);
			}
		}
	}

	/**
	 * Takes the largest width and the largest height separately, possibly from different
	 * components. An empty list yields 0x0, so an empty strip takes no space, though its gap is
	 * still applied.
	 */
	private Dimension computeMaxSize(final ArrayList comps, final boolean iprefered) {
		int height = 0;
		int width = 0;

		for (final Object element : comps) {
			final Component comp = (Component) element;
			final Dimension d = iprefered ? comp.getPreferredSize() : comp.getMinimumSize();
			width = Math.max(width, d.width);
			height = Math.max(height, d.height);
		}

		return new Dimension(width, height);
	}

	/**
	 * Each member gets its own preferred or minimum length along the strip and the strip's full
	 * thickness across it. The last member placed is stretched or shrunk to whatever remains. For
	 * example, a 300-wide strip holding members of preferred widths 80 and 60 gives them 80 and
	 * 220.
	 */
	private void layoutStrip(final ArrayList comps, final int x, final int y, final int width, final int height,
			final int orientation, final boolean iprefered) {
		int offset = 0;

		if (orientation == HORIZONTAL) {
			int x_offset = 0;

			// Right-to-left orientation walks the list backwards, so the first-added member ends
			// up at the right edge and is the one stretched.
			if (LocaleUtils.getComponentOrientation().isLeftToRight()) {
				for (int i = 0; i < comps.size(); i++) {
					final Component comp = (Component) comps.get(i);
					int w = iprefered ? comp.getPreferredSize().width : comp.getMinimumSize().width;
					if (i == comps.size() - 1) {
						// The remainder can fall below the member's preferred width, or go
						// negative, when earlier members already use more than the strip's width.
						w = width - x_offset;
					}
					comp.setBounds(x + x_offset, y, w, height);
					x_offset += w;
				}
			}
			else {
				for (int i = comps.size() - 1; i >= 0; i--) {
					final Component comp = (Component) comps.get(i);
					int w = iprefered ? comp.getPreferredSize().width : comp.getMinimumSize().width;
					if (i == 0) {
						w = width - x_offset;
					}
					comp.setBounds(x + x_offset, y, w, height);
					x_offset += w;
				}
			}
		}

		else {
			// Vertical strips ignore component orientation and stack members top to bottom in list
			// order, with the last one taking the remaining height.
			for (int i = 0; i < comps.size(); i++) {
				final Component comp = (Component) comps.get(i);
				int h = iprefered ? comp.getPreferredSize().height : comp.getMinimumSize().height;
				if (i == comps.size() - 1) {
					h = height - offset;
				}
				comp.setBounds(x, y + offset, width, h);
				offset += h;
			}
		}
	}

	@Override
	public float getLayoutAlignmentX(final java.awt.Container target) {
		// Both alignments are fixed at the centre.
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(final java.awt.Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached between layouts, so there is nothing to clear.
	 */
	@Override
	public void invalidateLayout(final java.awt.Container target) {
	}

	@Override
	public void addLayoutComponent(final String name, final Component comp) {
		// Components must be added with a constraint object; a Container using a LayoutManager2
		// routes add(comp, "North") to the constraint-based method instead of this one.
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
