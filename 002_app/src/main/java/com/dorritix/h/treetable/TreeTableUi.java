package com.dorritix.h.treetable;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * Tree UI of the tree column of a JideTreeTable: the rows are drawn without the connecting lines
 * (the renderer sets "JTree.lineStyle" to "None", which BasicTreeUI itself does not read), since
 * the table draws its own grid. Row heights come from the renderer, which asks the table.
 */
class TreeTableUi extends BasicTreeUI {

	/**
	 * @param table the tree table; null while the renderer is still being constructed
	 */
	TreeTableUi(JideTreeTable table) {
		super();
	}

	/**
	 * Left empty so no horizontal line is drawn from a parent's line to a node.
	 */
	@Override
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
			TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
	}

	/**
	 * Left empty so no vertical line joins sibling rows; the table's grid takes their place.
	 */
	@Override
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
	}
}
