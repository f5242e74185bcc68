package com.dorritix.h.treetable;

import com.dorritix.border.ColorRgba;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.EnhancedTree;
import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.StringUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.LookAndFeel;
import javax.swing.tree.TreePath;

/**
 * Tree Table.
 */
@SuppressWarnings("serial")
public class JideTreeTable extends EnhancedTable {

	/** A subclass of JTree. */
	protected TreeTableCellRenderer tree;

	/** Highlight parent nodes. */
	protected boolean highlightNodes = true;

	/** Highlight leaf nodes. */
	protected boolean highlightLeaves = false;

	/**
	 * Expand mode: 1 = single click, 2 = double click.
	 */
	protected int expandMode = 1;

	protected boolean animateExpand = true;

	private ExpandAnimation expandAnimation = new ExpandAnimation(this);

	private boolean hovering = false;

	public JideTreeTable(TreeTableModel treeTableModel,
			boolean autoCreateColumns) {
		// The column flag is set before the model is installed, so installing the model follows
		// it.
		super();
		this.setAutoCreateColumnsFromModel(autoCreateColumns);
		// Create the tree. It will be used as a renderer and editor.
		tree = new TreeTableCellRenderer(this);

		// Install a tableModel representing the visible rows in the tree.
		setTreeModel(treeTableModel);

		// Force the JTable and JTree to share their row selection models.
		RowSelectionModel rsm = new RowSelectionModel(this);
		// The tree's selection model owns the list selection model given to the table, so a row
		// selected in either view is selected in both.
		tree.setSelectionModel(rsm);
		setSelectionModel(rsm.getListModel());

		// Install the tree editor renderer and editor.
		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor(this));
		// No grid.
		setShowGrid(false);

		// No intercell spacing
		setIntercellSpacing(new Dimension(0, 1));
		// The tree reports the table's row height, so this checks the table itself and falls back
		// to 20 pixels.
		if (tree.getRowHeight() < 1) {
			this.setRowHeight(20);
		}

	}

	public final void setTreeModel(TreeTableModel treeModel) {
		// The table model is installed before the tree gets the same tree model.
		super.setModel(new RowModel(treeModel, this));
		this.tree.setModel(treeModel);
	}

	/**
	 * Sets the highlight options.
	 * 
	 * @param highlightNodes
	 * @param highlightLeaves
	 */
	public void setHighlightOptions(boolean highlightNodes,
			boolean highlightLeaves) {
		this.highlightNodes = highlightNodes;
		this.highlightLeaves = highlightLeaves;
	}

	/**
	 * Sets the auto-expand mode.
	 * 
	 * @param mode
	 *            1 = single click, 2 = double click
	 */

	public void setExpandMode(int mode) {
		this.expandMode = mode;
	}

	@Override
	public void paintComponent(Graphics g) {
		// A progress other than 1 means an expand or collapse animation is running, and it does
		// all the painting until it ends.
		if (expandAnimation.progress != 1.0f) {
			expandAnimation.paintAnimation(g);
			return;
		}

		paintGroupRows(g);
	}

	/**
	 * Paints group rows
	 */
	void paintGroupRows(Graphics g) {
		super.paintComponent(g);

		// Group rows are shaded only in single-click mode.
		if (expandMode != 1)
			return;

		Graphics2D g2d = (Graphics2D) g;

		Rectangle rect = getVisibleRect();

		int firstrow = rowAtPoint(new Point(rect.x, rect.y));
		int lastrow = rowAtPoint(new Point(rect.x, rect.y + rect.height));
		// When the bottom edge is past the last row, the loop runs to getRowCount(). That index
		// has no tree path, so the null check below skips it.
		if (lastrow == -1)
			lastrow = getRowCount();

		for (int i = firstrow; i <= lastrow; i++) {
			// Selected rows keep the selection painting without the group shading on top.
			if (isRowSelected(i)) {
				continue;
			}

			TreePath path = getTree().getPathForRow(i);

			if (path == null)
				continue;
			// Only non-leaf ParentNode rows are shaded.
			if (path.getLastPathComponent() instanceof ParentNode
					&& !tree.getModel().isLeaf(path.getLastPathComponent())) { // only groups

				Rectangle r = this.getCellRect(i, 0, true);

				// Two mirrored vertical gradients run from the half-scaled button colour at the
				// row edges to the full colour in the middle, both at alpha 40. With a 20 pixel
				// row, the bands are y+0..10 and y+10..20. With a 21 pixel row, the last pixel row
				// is left unshaded.
				g2d.setPaint(new GradientPaint(0, r.y, LafHelper.withAlpha(
						LafHelper.scaleColor(LafHelper.getButtonColor(), .5f),
						40), 0, r.y + r.height / 2, LafHelper.withAlpha(
						LafHelper.getButtonColor(), 40), true));
				g2d.fillRect(0, r.y, this.getWidth() - 1, r.height / 2);

				g2d.setPaint(new GradientPaint(0, r.y + r.height / 2,
						LafHelper.withAlpha(LafHelper.getButtonColor(), 40), 0,
						r.y + r.height, LafHelper.withAlpha(LafHelper
								.scaleColor(LafHelper.getButtonColor(), .5f), 40),
						true));
				g2d.fillRect(0, r.y + r.height / 2, this.getWidth() - 1,
						r.height / 2);

			}
		}
	}

	/**
	 * Shows a hand cursor while the mouse is over an expandable row in the tree column.
	 */
	public Cursor getCursor() {
		if (hovering) {
			return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
		return super.getCursor();
	}

	public void mouseMoved(MouseEvent event) {
		super.mouseMoved(event);

		if (this.expandMode != 1)
			return;

		Point point = event.getPoint();
		int row = rowAtPoint(point);
		int col = columnAtPoint(point);
		TreePath path = null;

		if (row != -1) {
			path = tree.getPathForRow(row);
		}

		// This is recomputed on each move, but only in single-click mode.
		hovering = row != -1
				&& getColumnClass(col) == TreeTableModel.class
				&& path != null
				&& !tree.getModel().isLeaf(path.getLastPathComponent());
	}

	/**
	 * Mouse pressed routine. Toggle a particular row. The table's row selection
	 * model is automatically kept in sync with that of the tree.
	 */
	@Override
	public void mousePressed(MouseEvent event) {

		// Handles only a press with no modifiers, or with button 1 alone (BUTTON1_MASK is 16).
		if (event.getModifiers() == 0 || event.getModifiers() == 16) {
			Point point = event.getPoint();

			int row = rowAtPoint(point);
			int col = columnAtPoint(point);

			if (row != -1 && getColumnClass(col) == TreeTableModel.class) {

				Rectangle r = tree.getRowBounds(row);

				// Converts the press to column-relative x. A press left of the node bounds (the
				// handle area) toggles. In single-click mode, any press in the tree column
				// toggles.
				if ((r != null && r.x > event.getX()
						- getCellRect(0, col, true).x)
						|| expandMode == 1) {
					toggleRow(row);
					// Returns without calling super, so this press does not change the selection.
					return;
				}
			}
		}
		super.mousePressed(event);
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// In double-click mode, only the second click of a double click toggles a row.
		if (event.getClickCount() == 2 && expandMode == 2) {
			Point point = event.getPoint();

			int row = rowAtPoint(point);
			int col = columnAtPoint(point);

			if (row != -1 && getColumnClass(col) == TreeTableModel.class) {
				toggleRow(row);
				return;
			}
		}
		super.mouseClicked(event);
	}

	/**
	 * Sets the currently selected nodes.
	 * 
	 * @param nodes
	 *            an array of nodes (any of the nodes can be null)
	 * @return true only if a valid selection was made; otherwise false;
	 */

	public boolean setSelectedNodes(Object[] nodes) {
		// The array is taken as a full path from the root, with null entries skipped. An array
		// with no non-null node returns false. Any other non-null array returns true, even if the
		// path has no bounds.
		if (nodes == null)
			return false;

		List<Object> present = new ArrayList<Object>();
		for (Object node : nodes) {
			if (node != null)
				present.add(node);
		}
		if (present.isEmpty())
			return false;

		TreePath path = new TreePath(present.toArray());

		getTree().setSelectionPath(path);

		Rectangle bounds = getTree().getPathBounds(path);

		if (bounds != null) {
			this.scrollRectToVisible(bounds);
		}

		return true;
	}

	public Object[] getSelectedNodes() {
		TreePath[] paths = getTree().getSelectionPaths();
		// Returns an empty array rather than null when nothing is selected.
		if (paths == null || paths.length == 0)
			return new Object[0];

		Object[] nodes = new Object[paths.length];

		for (int i = 0; i < paths.length; i++) {
			nodes[i] = paths[i].getLastPathComponent();
		}

		return nodes;
	}

	public void setSelectedNodeValues(Object[] values) {
		TreeTableModel model = (TreeTableModel) getTree().getModel();

		// A null value leaves a null entry in the path array.
		TreePath[] paths = new TreePath[values.length];
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				Object[] path = model.getPathToRoot(values[i],
						0);
				paths[i] = new TreePath(path);
			}
		}
		getTree().setSelectionPaths(paths);

		// Scrolls only to the first selected path.
		if (getTree().getSelectionPath() != null) {
			Rectangle bound = getTree().getPathBounds(getTree().getSelectionPath());
			if (bound != null) {
				this.scrollRectToVisible(bound);
			}
		}
	}

	/**
	 * Encode a String describing the collapsed states of all nodes in the
	 * treetable.
	 * <p>
	 * 
	 * The format is: items are separated by ;
	 */
	public String getCollapsedNodeKeys() {
		// The result always starts with "-1", followed by ";key" for each collapsed group, e.g.
		// "-1;a;b". The root is assumed to be a ParentNode.
		StringBuilder saved = new StringBuilder("-1");
		ParentNode node = (ParentNode) getTree().getModel().getRoot();

		appendCollapsedKeys(node, saved);

		return saved.toString();
	}

	/**
	 * Appends the keys of the collapsed groups below the given node.
	 */
	private void appendCollapsedKeys(ParentNode node, StringBuilder sb) {
		Object child;
		TreeTableModel model = (TreeTableModel) getTree().getModel();

		for (Object o : node.getChildren()) {
			child = o;
			// Groups with no children are skipped. The key of a collapsed group is recorded
			// without visiting its descendants, so only the outermost collapsed group appears.
			if (child instanceof ParentNode && ((ParentNode) child).getChildren().size() > 0) {
				Object[] path = model.getPathToRoot(child,
						0);
				// A group with no path is treated as expanded, and its children are searched.
				if (path == null || getTree().isExpanded(new TreePath(path)))
					appendCollapsedKeys((ParentNode) child, sb);
				else
					sb.append(';').append(((ParentNode) child).getKey());
			}
		}
	}

	/**
	 * Expands the groups below the given node, collapsing those whose keys
	 * are listed in the state string.
	 */
	public void restoreCollapsedState(ParentNode node, String state) {
		Object child;
		TreeTableModel model = (TreeTableModel) getTree().getModel();
		// Every ParentNode not listed is expanded and then searched in turn. A listed one is
		// collapsed, and its subtree is left as it is.
		String[] items = StringUtils.split(state, ';');

		for (Object o : node.getChildren()) {
			child = o;

			if (!(child instanceof ParentNode))
				continue;

			boolean found = false;
			for (int i = 0; i < items.length; i++) {
				if (((ParentNode) child).getKey()
						.equals(items[i])) {
					found = true;
					break;
				}
			}
			Object[] path = model.getPathToRoot(child,
					0);
			if (!found) {
				getTree().expandPath(new TreePath(path));
				restoreCollapsedState((ParentNode) child, state);
			} else
				getTree().collapsePath(new TreePath(path));
		}
	}

	/**
	 * Updates the <code>tree</code> instance variable to the current look and
	 * feel.
	 */
	public void updateUI() {
		// JTable's constructor calls updateUI before the tree field is assigned, hence the null
		// check.
		super.updateUI();

		if (tree != null) {
			tree.updateUI();
			// Do this so that the editor is referencing the current tree.
			TreeTableCellEditor cellEditor = new TreeTableCellEditor(this);
			setDefaultEditor(TreeTableModel.class, cellEditor);
			cellEditor.getComponent().applyComponentOrientation(
					this.getComponentOrientation());
		}

		LookAndFeel.installColorsAndFont(this, "Tree.background",
				"Tree.foreground", "Tree.font");
		// A transparent table gets a fully transparent background.
		if (isTransparent())
			setBackground(new ColorRgba(255, 255, 255, 0));

	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		// Takes focus first, so the editor starts in a focused table.
		requestFocus();
		boolean retValue = super.editCellAt(row, column, e);
		if (retValue && (getColumnClass(column) == TreeTableModel.class)) {
			repaint(getCellRect(row, column, false));
		}
		return retValue;
	}

	@Override
	public int getEditingRow() {
		// Reports -1 while the tree column is being edited. Code that needs the real row reads
		// editingRow through commitPendingEdit.
		return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1
				: editingRow;
	}

	private int commitPendingEdit() {
		return editingRow;
	}

	@Override
	public void sizeColumnsToFit(int resizingColumn) {
		super.sizeColumnsToFit(resizingColumn);
		// After a resize, the tree-column editor is moved to the new bounds of the real editing
		// row.
		if (getEditingColumn() != -1
				&& getColumnClass(editingColumn) == TreeTableModel.class) {
			Rectangle cellRect = getCellRect(commitPendingEdit(),
					getEditingColumn(), false);
			Component component = getEditorComponent();
			component.setBounds(cellRect);
			component.validate();
		}
	}

	/**
	 * Overridden to pass the new rowHeight to the <code>tree</code>.
	 */
	public final void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		// JTable's constructor sets a row height before the tree exists.
		if (tree != null) {
			tree.setRowHeight(getRowHeight());
		}
	}

	/**
	 * Returns the tree that is being shared between the model.
	 */
	public EnhancedTree getTree() {
		return tree;
	}

	/**
	 * toggle a particular row. The table's row selection model is automatically
	 * kept in sync with that of the tree.
	 */
	private void toggleRow(int row) {
		TreePath path = tree.getPathForRow(row);

		// Only ParentNode rows can be toggled.
		if (path == null || !(path.getLastPathComponent() instanceof ParentNode))
			return;

		if (!animateExpand) { // toggle
			if (!tree.isExpanded(row))
				tree.expandRow(row);
			else
				tree.collapseRow(row);
			return;

		}

		// A running animator is updated before a new animation starts.
		if (expandAnimation.animator != null)
			expandAnimation.animator.update();

		// The direction is read before startExpand, which expands the row at once.
		boolean expand = !tree.isExpanded(row);

		expandAnimation.startExpand(row, path, expand);

	}

}
