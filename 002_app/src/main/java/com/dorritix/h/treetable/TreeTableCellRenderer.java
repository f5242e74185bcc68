package com.dorritix.h.treetable;

import com.dorritix.richtext.EnhancedTree;
import com.dorritix.richtext.LafHelper;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.TreeNodeRenderer;
import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * EnhancedTree that is used as the table cell renderer of the tree column and
 * explicitly draws the rows of a tree.
 * <p/>
 * <p/>
 * setUI installs a custom UI, <code>TreeTableUi</code>.
 */

@SuppressWarnings("serial")

public class TreeTableCellRenderer extends EnhancedTree implements TableCellRenderer {

	/**
	 * Last table/tree row asked to renderer.
	 */
	protected int row;

	protected Object value;

	/**
	 * Border to draw around the tree, if this is non-null, it will be painted.
	 */
	protected Border focusBorder;

	final JideTreeTable table;

	public TreeTableCellRenderer(JideTreeTable treetable) {
		super();
		this.table = treetable;

		setOpaque(false);

		// The root is hidden, and handles are shown for its children.
		setRootVisible(false);

		setShowsRootHandles(true);

		TreeNodeRenderer renderer = new TreeNodeRenderer();
		renderer.setTable(treetable);

		setCellRenderer(renderer);

		// The tree's own expand animation is off because ExpandAnimation handles it.
		setExpandAnimation(false);

	}

	@Override
	public void updateUI() {
		super.updateUI();
		setOpaque(false);

		TreeCellRenderer cellRenderer = getCellRenderer();

		if (cellRenderer instanceof TreeNodeRenderer) {
			((TreeNodeRenderer) cellRenderer).refreshUI();
		}

	}

	/**
	 * Installs a <code>TreeTableUi</code>; the given UI is ignored.
	 */
	public void setUI(TreeUI ui) {
		// The ui argument is ignored. JTree's constructor calls this before table is assigned, so
		// TreeTableUi may receive null.
		putClientProperty("JTree.lineStyle", "None");

		TreeTableUi treeui = new TreeTableUi(table);

		super.setUI(treeui);

		// The bundled icons and indents are used when the look and feel has no expanded icon, or
		// under GTK.
		if (((BasicTreeUI) treeui).getExpandedIcon() == null
				|| LookUtils.isGtk()) {
			BasicTreeUI btreeui = ((BasicTreeUI) treeui);

			btreeui.setExpandedIcon(new ImageIcon(this.getClass().getResource(
					"/Icons/treeex.gif")));
			btreeui.setCollapsedIcon(new ImageIcon(this.getClass().getResource(
					"/Icons/treecol.gif")));

			btreeui.setLeftChildIndent(4);
			btreeui.setRightChildIndent(10);

		}
	}

	/**
	 * Returns the table's row height
	 */
	public int getRowHeight() {
		// Tree rows always match the table's rows. The value is 20 only while table is still
		// unassigned during construction.
		if (table != null) {
			return table.getRowHeight();
		}
		return 20;
	}

	/**
	 * Returns the row bounds one pixel less in height.
	 */
	@Override
	public Rectangle getRowBounds(int row) {
		Rectangle rowBounds = super.getRowBounds(row);
		if (rowBounds != null) {
			// One pixel less, the same as the table's vertical intercell spacing of 1.
			rowBounds.height--;
		}
		return rowBounds;
	}

	/**
	 * Sets the bounds, using 0 as y and the table's height as height.
	 */
	public void setBounds(int x, int y, int w, int h) {
		// The renderer covers the whole table height from y 0. paintComponent shifts it so the
		// requested row lands in the cell.
		super.setBounds(x, 0, w, table.getHeight());
	}

	/**
	 * Returns the table's background; the tree's own while table is still unassigned during
	 * construction (the tree UI installed by JTree's constructor asks for it).
	 */
	public Color getBackground() {
		if (table != null) {
			return table.getBackground();
		}
		return super.getBackground();
	}

	/**
	 * Paints the tree at a specified row.
	 */
	public void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		LafHelper.enableTextAntialiasConditional(g, false);

		// For example, row 3 at height 20 shifts the drawing up by 60.
		g.translate(0, -row * getRowHeight());

		boolean highlight = table.isHighlightSelection();
		boolean selected = table.isRowSelected(row);

		Font rowFont = table.getFont();

		Color rowForeground = null;
		Color rowBackground = null;

		if (value instanceof SortableListItem) {
			SortableListItem item = (SortableListItem) value;
			rowForeground = item.getForegroundColor();

			rowBackground = item.getBackgroundColor();

			if (item.style != null && item.style.isBold())
				rowFont = rowFont.deriveFont(Font.BOLD);

			// An item that cannot be selected is painted as unselected.
			if (item.style != null && !item.style.isSelectable())
				selected = false;
		}

		setFont(rowFont);

		// rowForeground serves as the fill colour here. rowBackground ends up as the text colour
		// given to setForeground.
		Color background = rowForeground;

		if (highlight && table.isHoverRow(row)
				&& LafHelper.isWinXpThemeActive()) {
			rowBackground = table.getSelectionForeground();

			background = UIManager.getColor("Table.hoverBackground");
			if (selected)
				background = UIManager
						.getColor("Table.selectionHoverBackground");

			if (background == null)
				background = table.getSelectionBackground().brighter();

		} else if (selected) {

			if (highlight && table.canHighlightHover()) {
				background = UIManager
						.getColor("Table.selectionBackground2");

				if (background == null)
					background = LafHelper.getButtonColor();

				rowBackground = Color.BLACK;
			} else {
				background = table.getSelectionBackground();
				rowBackground = table.getSelectionForeground();
			}
		} else {
			highlight = highlight && rowForeground != null
					&& !Color.WHITE.equals(rowForeground);

			if (background == null)
				background = table.getBackground();
		}

		if (highlight) {
			g2.setPaint(LafHelper.createGradientPaint(background, 0, row
					* getRowHeight(), 0, this.getRowHeight() / 2));
		}

		else
			g2.setColor(background);

		g.fillRect(0, row * getRowHeight(), getWidth(), getRowHeight());

		setForeground(rowBackground != null ? rowBackground : table
				.getForeground());

		super.paintComponent(g);

		if (focusBorder != null) {
			focusBorder.paintBorder(this, g, 0, row * getRowHeight(),
					getWidth(), getRowHeight() - 1);
		}

		// Undoes the translation, so g is returned unshifted.
		g.translate(0, row * getRowHeight());
	}

	/**
	 * TableCellRenderer method. Sets the row that is to be painted.
	 */
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		this.value = value;

		this.row = row;

		// The renderer is reused for each cell, so the border is cleared unless this cell has
		// focus.
		this.focusBorder = null;

		if (hasFocus) {
			this.focusBorder = UIManager
					.getBorder("Table.focusCellHighlightBorder");
		}

		TreeCellRenderer cellRenderer = getCellRenderer();
		if (cellRenderer instanceof DefaultTreeCellRenderer) {
			DefaultTreeCellRenderer dtcr = ((DefaultTreeCellRenderer) cellRenderer);
			Color fColor = null;
			if (isSelected) {
				fColor = this.table.getSelectionForeground();
			} else {
				fColor = this.table.getForeground();
			}

			// Null and transparent renderer backgrounds let the fill painted in paintComponent
			// show through.
			dtcr.setBackgroundSelectionColor(null);
			dtcr.setBackgroundNonSelectionColor(null);

			if (isSelected) {
				dtcr.setTextSelectionColor(fColor);
			} else {
				dtcr.setTextNonSelectionColor(fColor);
			}

			if (value instanceof SortableListItem) {
				dtcr.setLeafIcon(((SortableListItem) value).getIcon());
			}

			dtcr.setBackground(new Color(255, 255, 255, 0));
		}

		return this;
	}

	/**
	 * The following methods are overridden to do nothing.
	 */
	public void validate() {
	}

	/**
	 * As a renderer, it is painted on demand by the table, so layout and repaint requests are
	 * dropped.
	 */
	public void invalidate() {
	}

	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width, int height) {
	}

	public void repaint(Rectangle r) {
	}

	public void repaint() {
	}

}
