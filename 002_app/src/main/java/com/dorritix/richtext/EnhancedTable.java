/*
 * Extends JTable with hover and focus-aware row highlighting, delayed click-to-edit, prefix
 * search, tooltips for clipped cells, search-match shading, a preferred height that fills the
 * viewport, Home/End rebinding and CSV export. The table is its own mouse, motion and focus
 * listener, so those handlers keep hoverRow and focused current, and paintComponent and
 * canHighlightHover read them. For editing, valueChanged records the settled selected row,
 * editCellAt compares each mouse edit against it and arms a 500 ms timer that runs
 * commitPendingEdit, and a double click, a row change or any other edit stops that timer. updateUI
 * reapplies opacity, font, row height, margins and key bindings after every look and feel change.
 */
package com.dorritix.richtext;

import com.dorritix.border.ColorRgba;
import com.dorritix.h.treetable.ChildNode;
import com.dorritix.h.treetable.ParentNode;
import com.dorritix.h.renderer.CheckBoxTableCellRenderer;
import com.dorritix.h.renderer.DateValueLabel;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.StyledTableCellRenderer;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.ui.StateHolder;
import com.dorritix.ui.TypedTextCellEditor;
import com.dorritix.swingext.SearchableFeedbackInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.CSVParser;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Registers itself in initialize as its own mouse, motion and focus listener, so its handler
 * methods run for its own events.
 */
public class EnhancedTable extends JTable implements Autoscroll, FocusListener, MouseListener, MouseMotionListener {
	/**
	 * When true, updateUI makes the table non-opaque and gives it a fully transparent background.
	 */
	private boolean transparent = false;
	private boolean highlightSelection = true;
	/**
	 * Remembered so changeSelection can switch dragging on and off by selected row count when
	 * SystemUtils.getJavaVersion() is below 160.
	 */
	private boolean dragSelection = false;
	/**
	 * When true, the column margin stays 0 even with vertical lines shown; setShowVerticalLines
	 * and updateUI reapply it.
	 */
	private boolean compactColumns = false;

	/**
	 * Pixel margin passed to LafHelper for the autoscroll insets and for autoscroll itself.
	 */
	private int autoscrollMargin = 12;

	/**
	 * Kept so updateUI can call applyFontAndPadding again; the row height becomes font size plus
	 * rowPadding.
	 */
	protected int fontVariant = 0;
	protected int rowPadding = 10;

	/**
	 * True from focusGained until a focusLost that is not ignored; it selects the border colour in
	 * paintComponent and blocks hover highlighting.
	 */
	private boolean focused = false;
	/**
	 * View row under the mouse, or -1 when there is none; only updateHoverRow changes it.
	 */
	private int hoverRow = -1;

	/**
	 * Selected row from the last non-adjusting selection event, or -1; editCellAt treats a click
	 * on this row as a request to edit.
	 */
	private int lastSelectedRow = -1;
	/**
	 * Column of the deferred edit, or -1 for none; commitPendingEdit uses it with lastSelectedRow
	 * and pendingEditEvent.
	 */
	private int pendingEditColumn = -1;
	private EventObject pendingEditEvent;
	/**
	 * Created on first use as a single-shot timer and reused after that.
	 */
	private Timer editTimer = null;

	/**
	 * Null until applyFontAndPadding runs; after that getFont returns it in place of the inherited
	 * font.
	 */
	private Font customFont;
	/**
	 * Stays null until attachSearchFeedback runs, and every use checks for that.
	 */
	protected SearchableFeedbackInterface searchFeedback;

	public EnhancedTable() {
		super();
		initialize();
	}

	public EnhancedTable(TableModel model) {
		super(model);
		initialize();
	}

	private void initialize() {
		// Starts at font size plus 8; any later applyFontAndPadding call, including the one in
		// updateUI, replaces this with font size plus rowPadding.
		setRowHeight(getFont().getSize() + 8);
		addMouseListener(this);
		addMouseMotionListener(this);
		addFocusListener(this);

		// These class-keyed renderers are also the fallback getCellRenderer uses for null cell
		// values.
		setDefaultRenderer(SortableListItem.class, new StyledTableCellRenderer());
		setDefaultRenderer(String.class, new StyledTableCellRenderer());
		setDefaultRenderer(Date.class, new DateValueLabel());
		setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer());
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
	}

	public void applyColumnWidths(TableColumnInfo[] widths) {
		TableColumnModel columnModel = getColumnModel();
		// Stops at the shorter of the column count and the array, so with 5 columns and 3 widths
		// only columns 0 to 2 change and the rest keep their widths.
		for (int idx = 0; idx < columnModel.getColumnCount() && idx < widths.length; idx++) {
			columnModel.getColumn(idx).setPreferredWidth(widths[idx].width);
		}
	}

	@Override
	public JToolTip createToolTip() {
		// Binds the rich tooltip to this table; getToolTipText supplies its text.
		RichTextToolTip toolTip = new RichTextToolTip();
		toolTip.setComponent(this);
		return toolTip;
	}

	/**
	 * Draws the icon at 50% alpha into a premultiplied ARGB image of the same size; a null icon
	 * gives null, and BufferedImage needs a positive width and height.
	 */
	public static ImageIcon makeTranslucent(Icon icon) {
		if (icon == null)
			return null;
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2d = image.createGraphics();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		icon.paintIcon(null, g2d, 0, 0);
		g2d.dispose();
		return new ImageIcon(image);
	}

	// Nimbus-derived colors are wrapped as UI resources
	@Override
	public void setSelectionBackground(Color color) {
		// As a ColorUIResource the colour counts as supplied by the look and feel, so a later UI
		// install may replace it; null or UIResource colours pass through unchanged.
		if (color != null && (!(color instanceof UIResource)) && color.getClass().getName().contains("nimbus")) {
			color = new ColorUIResource(color.getRGB());
		}
		super.setSelectionBackground(color);
	}

	@Override
	public void setSelectionForeground(Color color) {
		if (color != null && (!(color instanceof UIResource)) && color.getClass().getName().contains("nimbus")) {
			color = new ColorUIResource(color.getRGB());
		}
		super.setSelectionForeground(color);
	}

	@Override
	public void setTableHeader(JTableHeader header) {
		// Only when a different header replaces an existing one inside a viewport, and the look
		// and feel class name contains the given marker, is the viewport set again afterwards so
		// the scroll pane picks up the change; the cast requires the viewport's parent to be a
		// JScrollPane.
		JTableHeader currentHeader = getTableHeader();
		if (currentHeader != header && currentHeader != null && getParent() instanceof JViewport
				&& (UIManager.getLookAndFeel().getClass().getName().indexOf("Substance") != -1)) {
			JScrollPane scrollPane = (JScrollPane)getParent().getParent();
			super.setTableHeader(header);
			scrollPane.setViewport((JViewport)getParent());
		} else {
			super.setTableHeader(header);
		}
	}

	/**
	 * Hover highlighting is allowed only while the table lacks focus, no cell is being edited, and
	 * LafHelper allows the border.
	 */
	public boolean canHighlightHover() {
		return !focused && !isEditing() && LafHelper.isBorderAllowed(this);
	}

	public boolean isHoverRow(int row) {
		return row == hoverRow;
	}

	@Override
	public Font getFont() {
		if (customFont == null) {
			return super.getFont();
		}
		return customFont;
	}

	/**
	 * Cancels any active edit, dropping its value, before changing the font; for example, a font
	 * size of 12 and padding of 10 give rows 22 pixels high.
	 */
	public void applyFontAndPadding(int fontVariant, int rowPadding) {
		this.fontVariant = fontVariant;
		this.rowPadding = rowPadding;
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		customFont = LafHelper.getTableFont(fontVariant);
		setFont(customFont);
		setRowHeight(customFont.getSize() + rowPadding);
	}

	public void setModelOption(boolean option) {
		// Models that do not implement StateHolder ignore this call.
		if (!(getModel() instanceof StateHolder))
			return;
		((StateHolder)getModel()).setState(option);
	}

	public void setModelRowOption(int row, boolean option) {
		// Models that do not implement StateHolder ignore this call, the same as setModelOption.
		if (!(getModel() instanceof StateHolder))
			return;
		((StateHolder)getModel()).setStateAt(row, option);
	}

	public boolean isSearchPopupVisible() {
		// Returns false until attachSearchFeedback has been called.
		return searchFeedback != null && searchFeedback.isPopupVisible();
	}

	public void attachSearchFeedback() {
		searchFeedback = SwingPluggableExtensions.createSearchable(this);
	}

	/**
	 * The StateHolder state is used as the searched model column; a negative value becomes 0, and
	 * other models always search column 0.
	 */
	protected int getSearchColumn() {
		int column = 0;
		if (getModel() instanceof StateHolder) {
			column = ((StateHolder)getModel()).getState();
		}
		return column < 0 ? 0 : column;
	}

	/**
	 * Checks rows from startRow to the last row by comparing the leading characters of each cell's
	 * toString case-insensitively. Prefix "ab" matches "ABC", values shorter than the prefix and
	 * null cells are skipped, and an empty prefix matches the first non-null cell. Returns -1 for
	 * a null prefix or no match.
	 */
	public int findRowByPrefix(String prefix, int startRow) {
		if (prefix == null) {
			return -1;
		}
		int column = getSearchColumn();
		for (int row = startRow; row < getRowCount(); row++) {
			// The row index goes to the model unchanged.
			Object value = getModel().getValueAt(row, column);
			if (value != null) {
				String text = value.toString();
				if (text != null && text.length() >= prefix.length()) {
					String candidate = text.substring(0, prefix.length());
					if (candidate.compareToIgnoreCase(prefix) == 0) {
						return row;
					}
				}
			}
		}
		return -1;
	}

	public void setHighlightSelection(boolean enabled) {
		highlightSelection = enabled;
	}

	public boolean isHighlightSelection() {
		return highlightSelection;
	}

	@Override
	public void removeEditor() {
		// The editor and row are read before super clears them; afterwards the full width of that
		// row is repainted so the border LafHelper allows is redrawn without the editor.
		TableCellEditor oldEditor = getCellEditor();
		int oldRow = editingRow;
		super.removeEditor();
		if (oldEditor != null && oldRow != -1 && LafHelper.isBorderAllowed(this)) {
			Rectangle rowRect = getCellRect(oldRow, 0, false);
			rowRect.width = getWidth();
			repaint(rowRect);
		}
	}

	public void mouseClicked(MouseEvent event) {
		// A double click cancels a pending delayed edit and commits any active edit, so it never
		// also opens the single-click edit.
		if (event.getClickCount() == 2) {
			if (editTimer != null && editTimer.isRunning()) {
				editTimer.stop();
			}
			if (isEditing()) {
				getCellEditor().stopCellEditing();
			}
		}
	}

	/**
	 * Only the column is reset; if the timer still fires, commitPendingEdit sees -1 and does
	 * nothing.
	 */
	public void clearPendingEdit() {
		pendingEditColumn = -1;
	}

	/**
	 * Timer callback that calls super.editCellAt to skip this class's delay logic. A text field
	 * editor gets focus and has all its text selected. Other JComponent editors receive the stored
	 * event converted into their coordinates; the cast holds because only mouse events are stored.
	 */
	private void commitPendingEdit() {
		if (pendingEditColumn != -1) {
			if (super.editCellAt(lastSelectedRow, pendingEditColumn, pendingEditEvent)) {
				Component editor = getEditorComponent();
				if (editor instanceof JTextField) {
					editor.requestFocusInWindow();
					((JTextField)editor).selectAll();
				} else if (editor instanceof JComponent) {
					MouseEvent converted = SwingUtilities.convertMouseEvent(this, (MouseEvent)pendingEditEvent, editor);
					editor.dispatchEvent(converted);
				}
			}
		}
	}

	// A click on the already selected row starts editing after a delay, so a double click can cancel it
	@Override
	public boolean editCellAt(int row, int col, EventObject event) {
		// Only TypedTextCellEditor with mouse events is intercepted. While an edit is active the
		// editor moves straight to the new cell. Otherwise a click on the already selected row
		// stores the cell, restarts the timer and returns false, so a second click within 500 ms
		// postpones the edit again. Every other path stops any pending timer and edits at once.
		TableCellEditor editor = getCellEditor(row, col);
		if (editor instanceof TypedTextCellEditor && event instanceof MouseEvent) {
			if (isEditing()) {
				((TypedTextCellEditor)editor).setEditable(isRowEditable(row));
				return super.editCellAt(row, col, event);
			}

			boolean sameRow = row == lastSelectedRow;
			((TypedTextCellEditor)editor).setEditable(isRowEditable(row) || sameRow);
			if (sameRow) {
				pendingEditColumn = col;
				pendingEditEvent = event;

				if (editTimer == null) {
					editTimer = new Timer(500, unused -> commitPendingEdit());
					editTimer.setRepeats(false);
				}

				editTimer.restart();
				return false;
			}
		}

		if (editTimer != null && editTimer.isRunning()) {
			editTimer.stop();
		}
		return super.editCellAt(row, col, event);
	}

	/**
	 * A subclass that returns true makes the editor editable on the first click, not only on the
	 * already selected row.
	 */
	public boolean isRowEditable(int row) {
		return false;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Null cell values are drawn with the SortableListItem renderer when one is registered, and with
		// the String renderer otherwise, instead of the class-based lookup.
		if (getValueAt(row, column) == null) {
			TableCellRenderer renderer = getDefaultRenderer(SortableListItem.class);
			if (renderer == null) {
				return getDefaultRenderer(String.class);
			}
			return renderer;
		}
		return super.getCellRenderer(row, column);
	}

	/**
	 * At a version value of 160 or more, dragging follows the flag directly; below that,
	 * changeSelection turns it on only while more than one row is selected. The transfer handler
	 * is installed in both cases.
	 */
	public void setDragSelection(boolean enabled) {
		dragSelection = enabled;
		if (SystemUtils.getJavaVersion() >= 160) {
			setDragEnabled(enabled);
		}
		LafHelper.installTransferHandler(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		super.valueChanged(event);
		// Adjusting events are skipped so lastSelectedRow records only a settled selection.
		if (event.getValueIsAdjusting()) {
			return;
		}

		int newRow = getSelectedRow();
		// Moving the selection to another row cancels a pending edit, so the timer never opens an
		// editor on a row that is no longer selected.
		if (newRow != lastSelectedRow && editTimer != null && editTimer.isRunning()) {
			editTimer.stop();
		}
		lastSelectedRow = newRow;
	}

	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
		if (dragSelection && SystemUtils.getJavaVersion() < 160) {
			setDragEnabled(getSelectedRowCount() > 1);
		}
	}

	/**
	 * Only turning transparency on calls updateUI; turning it off just clears the flag, and
	 * opacity comes back at the next updateUI.
	 */
	public void setTransparent(boolean value) {
		if (transparent != value) {
			transparent = value;
			if (value) {
				updateUI();
			}
		}
	}

	/**
	 * For y > 0, a target within the last viewport height of the table scrolls to the last row;
	 * otherwise it moves down by half the parent's height so the row lands near the middle. With a
	 * parent 200 high and a table ending at 1000, y=900 scrolls to the last row and y=400 becomes
	 * 500. The caller's rectangle is changed in place.
	 */
	public void ensureRowVisible(Rectangle rect) {
		if (rect.y > 0) {
			Rectangle last = getCellRect(getRowCount() - 1, 0, false);
			if (last.y + last.height - getParent().getHeight() < rect.y) {
				rect = last;
			} else {
				rect.translate(0, getParent().getHeight() / 2);
			}
		}
		scrollRectToVisible(rect);
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setCompactColumns(boolean compact) {
		compactColumns = compact;
		TableColumnModel columnModel = getColumnModel();
		// The margin is 1 only when vertical lines are shown and compact mode is off; in every
		// other case it is 0.
		columnModel.setColumnMargin(getShowVerticalLines() && !compact ? 1 : 0);
	}

	@Override
	public void setShowVerticalLines(boolean value) {
		super.setShowVerticalLines(value);
		// The margin depends on vertical lines, so the compact rule runs again after every change.
		setCompactColumns(compactColumns);
	}

	@Override
	public void setShowHorizontalLines(boolean value) {
		super.setShowHorizontalLines(value);
		// Keeps the row margin at least 1 even when horizontal lines are turned off; a margin that
		// is already set is left alone.
		if (getRowMargin() == 0) {
			setRowMargin(1);
		}
	}

	@Override
	public void setUI(TableUI ui) {
		// When LookUtils asks for it, a plain BasicTableUI replaces whatever UI the look and feel
		// supplied.
		if (LookUtils.useBasicTableUI()) {
			super.setUI(new BasicTableUI());
		} else {
			super.setUI(ui);
		}
	}

	@Override
	public void updateUI() {
		// super installs the look and feel defaults first; the steps below then reapply this
		// table's own opacity, font, row height, background, margins and key bindings over them.
		super.updateUI();

		setOpaque(!transparent);
		applyFontAndPadding(fontVariant, rowPadding);

		if (transparent) {
			setBackground(new ColorRgba(255, 255, 255, 0));
		}

		setCompactColumns(compactColumns);
		if (getRowMargin() == 0) {
			setRowMargin(1);
		}

		TableColumnModel columnModel = getColumnModel();
		// Editor components of ComponentCellEditor columns get updateUI explicitly, because a
		// component not currently added to the table is not reached by a tree-wide UI update.
		for (int idx = 0; idx < columnModel.getColumnCount(); idx++) {
			TableColumn column = columnModel.getColumn(idx);
			if (column.getCellEditor() instanceof ComponentCellEditor) {
				((ComponentCellEditor)column.getCellEditor()).component.updateUI();
			}
		}

		// Runs on every UI change because a new look and feel can bind different actions to
		// Ctrl+Home and Ctrl+End.
		installHomeEndKeys();
	}

	// Maps Home/End (with Shift) to the actions the look and feel binds to Ctrl+Home/End
	private void installHomeEndKeys() {
		// Looks up the look and feel bindings in the parent of the ancestor input map. If Ctrl+End
		// has no action, fixed action names are used; otherwise the Ctrl and Ctrl+Shift actions
		// are copied onto plain and Shift Home/End in the focused-component map.
		InputMap actionMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (actionMap.getParent() != null) {
			actionMap = actionMap.getParent();
		}

		Object actionKey = actionMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK));
		if (actionKey == null) {
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "selectLastRow");
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK), "selectLastRowExtendSelection");
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "selectFirstRow");
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK), "selectFirstRowExtendSelection");
		} else {
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), actionKey);

			Object actionKey2 = actionMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK), actionKey2);

			Object actionKey3 = actionMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK));
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), actionKey3);

			Object actionKey4 = actionMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK), actionKey4);
		}
	}

	@Override
	public void applyComponentOrientation(ComponentOrientation orientation) {
		// Renderers, editors and header renderers are not children of the table, so the new
		// orientation is pushed to each of them, including the class-keyed defaults.
		super.applyComponentOrientation(orientation);
		TableColumnModel columnModel = getColumnModel();
		for (int idx = 0; idx < columnModel.getColumnCount(); idx++) {
			TableColumn column = columnModel.getColumn(idx);
			applyOrientation(column.getCellRenderer());
			applyOrientation(column.getCellEditor());
			applyOrientation(column.getHeaderRenderer());
		}

		for (Enumeration entries = defaultRenderersByColumnClass.elements(); entries.hasMoreElements();) {
			applyOrientation(entries.nextElement());
		}

		for (Enumeration entries = defaultEditorsByColumnClass.elements(); entries.hasMoreElements();) {
			applyOrientation(entries.nextElement());
		}
	}

	/**
	 * Accepts Component renderers and DefaultCellEditor instances, using the editor's component;
	 * any other object is left as it is.
	 */
	private void applyOrientation(Object rendererOrEditor) {
		if (rendererOrEditor == null)
			return;

		Component component = null;
		if (rendererOrEditor instanceof Component) {
			component = (Component)rendererOrEditor;
		}
		if (rendererOrEditor instanceof DefaultCellEditor) {
			component = ((DefaultCellEditor)rendererOrEditor).getComponent();
		}

		if (component != null && component instanceof JComponent) {
			((JComponent)component).applyComponentOrientation(getComponentOrientation());
		}
	}

	/**
	 * Returns the text only when the renderer's preferred width is greater than the column width,
	 * for example 120 against 80 pixels. For a JTree renderer, the row's path must also end past
	 * the column edge. Empty values, cells that fit, and rows with no tree path give null.
	 */
	protected String getOverflowText(int row, int column, Object value) {
		if (value != null && value.toString() != null && value.toString().length() != 0) {
			Component rendererComponent =
				getCellRenderer(row, column).getTableCellRendererComponent(this, value, false, false, row, column);
			int columnWidth = getColumnModel().getColumn(column).getWidth();
			if (columnWidth < rendererComponent.getPreferredSize().getWidth()) {
				if (!(rendererComponent instanceof JTree)) {
					return value.toString();
				}

				JTree tree = (JTree)rendererComponent;
				TreePath path = tree.getPathForRow(row);
				if (path == null) {
					return null;
				}
				Rectangle bounds = tree.getPathBounds(path);
				if (columnWidth < bounds.x + bounds.width) {
					return value.toString();
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		Point p = event.getPoint();
		int row = rowAtPoint(p);
		int col = columnAtPoint(p);
		// Points outside any cell give null, which shows no tooltip.
		if (row == -1 || col == -1) {
			return null;
		}

		Object value = getValueAt(row, col);
		return getOverflowText(row, col, value);
	}

	@Override
	public void paintComponent(Graphics graphics) {
		// Antialiasing is set before super paints the cells, so the cell text is drawn with it.
		LafHelper.enableTextAntialiasConditional(graphics, false);
		super.paintComponent(graphics);

		if (isSearchPopupVisible()) {
			Graphics2D g2d = (Graphics2D)graphics;

			Rectangle visibleRect = getVisibleRect();
			int startRow = rowAtPoint(new Point(visibleRect.x, visibleRect.y));
			int endRow = rowAtPoint(new Point(visibleRect.x, visibleRect.y + visibleRect.height));
			// When the visible area reaches below the last row, rowAtPoint gives -1, so the range
			// is cut off at the row count.
			if (endRow == -1) {
				endRow = getRowCount();
			}

			// When the search ignores case, the text is lowercased once here, so matchesColumn
			// receives text already normalised.
			String search = searchFeedback.isCaseSensitive() ? searchFeedback.getSearchingText()
					: searchFeedback.getSearchingText().toLowerCase();

			for (int row = startRow; row <= endRow; row++) {
				// Unselected matching rows get a vertical green gradient at alpha 128 over the
				// full width, so the cell text underneath stays readable.
				if (!isRowSelected(row) && searchFeedback.matchesColumn(row, search)) {
					Rectangle rowRect = getCellRect(row, 0, true);
					Color startColor = new Color(0x80, 0xff, 0xa4);
					Color endColor = new Color(0xd0, 0xff, 0xd0);
					g2d.setPaint(
						new GradientPaint(0, (float)rowRect.getY(), LafHelper.withAlpha(startColor, 128), 0,
										  (float)(rowRect.getY() + rowRect.getHeight()), LafHelper.withAlpha(endColor, 128),
										  false));
					g2d.fillRect(0, rowRect.y, getWidth() - 1, rowRect.height - 1);
				}
			}
		}

		if (LafHelper.isWinXpThemeActive()) {
			Rectangle visibleRect = getVisibleRect();
			int startRow = rowAtPoint(new Point(visibleRect.x, visibleRect.y));
			int endRow = rowAtPoint(new Point(visibleRect.x, visibleRect.y + visibleRect.height));
			if (endRow == -1) {
				endRow = getRowCount();
			}

			for (int row = startRow; row <= endRow; row++) {
				// A row that is only hovered gets the hover colour. A selected row that is not
				// hovered, while the table has no focus and nothing is being edited, gets the
				// second selection colour. Every other selected row gets the first. A missing
				// UIManager key falls back to a darker background.
				if (isRowSelected(row) || isHoverRow(row)) {
					Color rowColor = UIManager.getColor("Table.selectionBorderColor");
					if (!isRowSelected(row)) {
						rowColor = UIManager.getColor("Table.hoverBorderColor");
					} else if (!isHoverRow(row) && !focused && !isEditing()) {
						rowColor = UIManager.getColor("Table.selectionBorderColor2");
					}
					if (rowColor == null) {
						rowColor = getBackground().darker();
					}
					Rectangle rowRect = getCellRect(row, 0, false);
					graphics.setColor(rowColor);
					int arcSize = 4;
					graphics.drawRoundRect(0, rowRect.y, getWidth() - 1, rowRect.height - 1, arcSize, arcSize);
				}
			}
		}
	}

	// Stretches the table to fill the visible viewport height
	@Override
	public Dimension getPreferredSize() {
		// Takes the scroll pane height minus its insets, the visible column header height (at most
		// the remaining height), any viewport border insets and a visible horizontal scrollbar.
		// The preferred height is only raised, never lowered. With a pane 300 high, insets of 1
		// and 1, a header of 20 and nothing else, the rows are stretched to 278.
		Dimension size = super.getPreferredSize();
		if (getParent() instanceof JViewport) {
			JScrollPane scroll = (JScrollPane)getParent().getParent();

			JViewport header = scroll.getColumnHeader();
			Rectangle viewBounds = scroll.getBounds();
			Insets scrollInsets = scroll.getInsets();

			viewBounds.y = scrollInsets.top;
			viewBounds.height -= scrollInsets.top + scrollInsets.bottom;

			if (header != null && header.isVisible()) {
				int headerHeight = Math.min(viewBounds.height, header.getPreferredSize().height);
				viewBounds.y += headerHeight;
				viewBounds.height -= headerHeight;
			}

			Border viewportBorder = scroll.getViewportBorder();
			if (viewportBorder != null) {
				Insets borderInsets = viewportBorder.getBorderInsets(scroll);
				viewBounds.y += borderInsets.top;
				viewBounds.height -= borderInsets.top + borderInsets.bottom;
			}

			if (scroll.getHorizontalScrollBar() != null && scroll.getHorizontalScrollBar().isVisible()) {
				viewBounds.height -= scroll.getHorizontalScrollBar().getHeight();
			}

			if (size.height < viewBounds.height) {
				size.height = viewBounds.height;
			}
		}
		return size;
	}

	/**
	 * Does nothing when highlightSelection is off or no row is selected. More than two selected
	 * rows also trigger a full repaint, and each selected row is then repainted across the full
	 * width.
	 */
	private void repaintSelectedRows() {
		if (!highlightSelection) {
			return;
		}

		int[] selectedRows = getSelectedRows();
		if (selectedRows.length == 0) {
			return;
		}

		if (selectedRows.length > 2) {
			repaint();
		}
		for (int row = 0; row < selectedRows.length; row++) {
			Rectangle rowRect = getCellRect(selectedRows[row], 0, false);
			rowRect.x = 0;
			rowRect.width = getWidth();
			repaint(rowRect);
		}
	}

	public void focusGained(FocusEvent event) {
		focused = true;
		repaintSelectedRows();
	}

	public void focusLost(FocusEvent event) {
		// A temporary loss to a component in the same owner window leaves focused true and skips
		// the repaint.
		if (event.isTemporary() && event.getOppositeComponent() != null
				&& DialogUtils.getOwnerWindow(event.getOppositeComponent()) == DialogUtils.getOwnerWindow(this)) {
			return;
		}
		focused = false;
		repaintSelectedRows();
	}

	public void mouseDragged(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
		Point point = event.getPoint();
		// The column and point are passed on, but updateHoverRow here acts only on the row.
		updateHoverRow(rowAtPoint(point), columnAtPoint(point), point);
	}

	public void mouseExited(MouseEvent event) {
		// -1 clears the hover state when the mouse leaves the table.
		updateHoverRow(-1, -1, null);
	}

	protected void updateHoverRow(int row, int col, Point point) {
		// An unchanged row returns early. Otherwise the old row and the new row are each repainted
		// across the full width, so one loses its highlight and the other gains it.
		if (row == hoverRow) {
			return;
		}

		int oldRow = hoverRow;
		hoverRow = row;
		if (oldRow != -1) {
			Rectangle oldRect = getCellRect(oldRow, 0, false);
			oldRect.x = 0;
			oldRect.width = getWidth();
			repaint(oldRect);
		}
		if (hoverRow != -1) {
			Rectangle newRect = getCellRect(hoverRow, 0, false);
			newRect.x = 0;
			newRect.width = getWidth();
			repaint(newRect);
		}
	}

	public Insets getAutoscrollInsets() {
		return LafHelper.getInsetsAroundVisible(this, autoscrollMargin);
	}

	public void autoscroll(Point point) {
		LafHelper.autoScroll(point, this, autoscrollMargin);
	}

	public void showSaveDialog(Component parent, JRootPane rootPane) {
		// Opens the shared save chooser; a CsvApproveListener given this table handles its approve
		// action.
		FileChooserFacade saveDialog = FileChooserFacade.getInstance(parent, false);
		saveDialog.addActionListener(new CsvApproveListener(this, 1));
		saveDialog.showUVCSaveDialog(rootPane, true);
	}

	/**
	 * Adds ".csv" only when the file does not exist and its name has no dot: "report" becomes
	 * "report.csv", and "report.txt" is kept. A null encoding uses the platform default. For
	 * UTF-8, U+FEFF is written first and encodes as a byte order mark. Returns false only when
	 * opening the file fails.
	 */
	public boolean exportCsv(File outputFile, String encoding) {
		BufferedWriter writer;
		try {
			if (!outputFile.exists() && outputFile.getName().indexOf('.') == -1) {
				outputFile = new File(outputFile.getPath() + ".csv");
			}
			if (encoding != null) {
				writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(outputFile), encoding));
				if (encoding.equals("UTF-8")) {
					// byte order mark
					writer.write(0xFEFF);
				}
			} else {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile)));
			}
		} catch (Throwable ex) {
			UVCLogger.logError(ex, null, true);
			return false;
		}

		DateFormat dateFormat = LocaleUtils.getDateFormat();
		TableColumnModel columnModel = getColumnModel();
		TableModel model = getModel();

		Enumeration columns;
		TableColumn column;
		Object value = null;

		try {
			// The header row and every data row follow the column model's view order; each field
			// goes through CSVParser.quoteField, and lines end with CRLF.
			columns = columnModel.getColumns();
			int colIndex = 0;
			while (columns.hasMoreElements()) {
				column = (TableColumn)columns.nextElement();

				value = column.getHeaderValue();
				String cellValue = value != null ? value.toString() : "";
				if (colIndex > 0) {
					writer.write(',');
				}
				writer.write(CSVParser.quoteField(cellValue));
				colIndex++;
			}
			writer.write("\r\n");

			for (int row = 0; row < model.getRowCount(); row++) {
				columns = columnModel.getColumns();
				colIndex = 0;
				while (columns.hasMoreElements()) {
					column = (TableColumn)columns.nextElement();

					value = model.getValueAt(row, convertColumnIndexToModel(colIndex));
					String cellValue = "";
					if (value != null) {
						// A ChildNode is unwrapped first, and its value is then formatted by the
						// type checks below; dates use the locale date format, and null cells are
						// written as empty fields.
						if (value instanceof ChildNode) {
							value = ((ChildNode)value).getValue();
						}
						if (value instanceof ParentNode) {
							cellValue = value.toString();
						} else if (value instanceof SortableListItem) {
							cellValue = ((SortableListItem)value).getPlainText();
						} else if (value instanceof Date) {
							cellValue = dateFormat.format((Date)value);
						} else {
							cellValue = value.toString();
						}
					}

					if (colIndex > 0) {
						writer.write(',');
					}
					writer.write(CSVParser.quoteField(cellValue));
					colIndex++;
				}
				writer.write("\r\n");
			}
		} catch (Throwable ex) {
			// An error while writing is logged and ends the rest of the output, but the writer is
			// still closed below.
			UVCLogger.logError(ex, null, true);
		}

		try {
			writer.close();
		} catch (Throwable ex) {
			UVCLogger.logError(ex, null, true);
		}
		return true;
	}

	public void mousePressed(MouseEvent event) {
		// A press below the last row commits the active edit.
		if (isEditing() && rowAtPoint(event.getPoint()) == -1) {
			TableCellEditor editor = getCellEditor();
			editor.stopCellEditing();
		}
	}

	public void mouseReleased(MouseEvent event) {
		// A release that triggers a popup menu commits the active edit first.
		if (isEditing() && event.isPopupTrigger()) {
			TableCellEditor editor = getCellEditor();
			editor.stopCellEditing();
		}
	}

	public void mouseEntered(MouseEvent event) {
	}
}
