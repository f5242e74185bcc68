/*
 * Edits the tree column with an indented text field. The indent lines the typed text up with the
 * node text the tree draws: the row's tree offset, plus the node icon's width and the renderer's
 * icon-text gap.
 */
package com.dorritix.h.treetable;

import com.dorritix.richtext.IndentedTableField;
import com.dorritix.richtext.TextFieldCellEditor;
import com.dorritix.h.renderer.SortableListItem;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class TreeTableCellEditor extends TextFieldCellEditor {

	final JideTreeTable tree;

	public TreeTableCellEditor(JideTreeTable tree) {
		super(new IndentedTableField(tree));
		this.tree = tree;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		Component c = super.getTableCellEditorComponent(table, value,
				isSelected, row, column);

		JTree tree2 = tree.getTree();
		Rectangle r;
		int indent;

		int r2 = row;
		r = tree2.getRowBounds(r2);
		indent = r.x;

		// Right-to-left trees mirror the offset: a cell width of 200 with row bounds x 30 and
		// width 100 gives 70.
		if (!tree2.getComponentOrientation().isLeftToRight()) {
			indent = table.getCellRect(row, column, false).width
					- (r.x + r.width);
		}

		TreeCellRenderer tcr = tree2.getCellRenderer();
		Icon icon = null;

		// Picks the leaf, open or closed icon as the default tree renderer would; otherwise uses
		// the item's own icon.
		if (tcr instanceof DefaultTreeCellRenderer) {
			DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tcr;

			Object node = tree2.getPathForRow(r2).getLastPathComponent();

			if (tree2.getModel().isLeaf(node))
				icon = renderer.getLeafIcon();

			else if (this.tree.tree.isExpanded(r2))
				icon = renderer.getOpenIcon();
			else
				icon = renderer.getClosedIcon();
		} else if (value instanceof SortableListItem) {
			icon = ((SortableListItem) value).getIcon();
		}

		if (icon != null) {
			// Example: an offset of 24, a 16 px icon and a gap of 4 give 24 + 15 + 4 = 43.
			indent += icon.getIconWidth() - 1;
			if (tcr instanceof JLabel) {
				indent += ((JLabel) tcr).getIconTextGap();
			}
		}

		((IndentedTableField) getComponent()).indent = indent;

		return c;
	}

}
