/*
 * Swing label used as one square icon cell in a picker grid. It shows a normal, hover or selected
 * border. The selection flag decides which border comes back after the pointer leaves, and the
 * index records the cell's position in the owner's icon list.
 */
package com.dorritix.ui.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * Cell that display an icon and maintains a selection state.
 */
class IconCell extends JLabel {
	private boolean selected;
	private int index;
	/**
	 * The borders are static and shared by every cell.
	 */
	private static final Border normalBorder = new CompoundBorder(
			new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray),
			new MatteBorder(2, 2, 1, 1, Color.white));
	private static final Border selectedBorder = new CompoundBorder(
			new MatteBorder(2, 2, 2, 2, Color.red), new MatteBorder(1, 1, 1, 1,
					Color.white));
	private static final Border hoverBorder = new CompoundBorder(
			new MatteBorder(2, 2, 2, 2, Color.blue), new MatteBorder(1, 1, 1,
					1, Color.white));

	public IconCell(Icon icon, String tooltip, int index) {
		super(icon);
		this.index = index;
		setBorder(normalBorder);
		setOpaque(true);
		setToolTipText(tooltip);
	}

	/**
	 * Cells with an icon are fixed at 32×32. A text-only cell (null icon) falls back to the
	 * label's own size.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (this.getIcon() == null)
			return super.getPreferredSize();

		return new Dimension(32, 32);
	}

	/**
	 * Minimum and maximum both return the preferred size, so layouts cannot stretch or shrink a
	 * cell.
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void setSelected(boolean sel) {
		selected = sel;
		if (selected) {
			setBorder(selectedBorder);
		} else {
			setBorder(normalBorder);
		}
	}

	public int getIndex() {
		return index;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Hover replaces the selected border too until the pointer leaves.
	 */
	public void onMouseEnter(MouseEvent evt) {
		setBorder(hoverBorder);
	}

	public void onMouseExit(MouseEvent evt) {
		setBorder(selected ? selectedBorder : normalBorder);
	}
}
