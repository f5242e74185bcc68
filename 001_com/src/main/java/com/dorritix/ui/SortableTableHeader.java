/*
 * Drives a Swing table header that sorts on click, tracks the hovered column, and offers
 * right-click menus to show or hide columns, switch auto-resize, reset or manual sort, and pick
 * among saved view sets. The ColumnInfo array describes every possible column, and the live
 * TableColumnModel holds only the shown ones. Layout and sort state go through
 * PreferenceProperties as a comma-separated string: saveState writes it and
 * setPreferences/applyState read it back. applyState rebuilds the column model and marks the three
 * cached menus stale, so each is rebuilt on its next use. Sort changes are pushed to the table or
 * its model through setSortOrder.
 */
package com.dorritix.ui;

import com.dorritix.border.Borders;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.table.SortHeaderRenderer;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortableTableHeader extends JTableHeader 
	implements ActionListener, MouseListener, MouseMotionListener
{
	/**
	 * Null preferences hide the customize item and view menu, and make saveState and
	 * openCustomizeDialog do nothing.
	 */
	public PreferenceProperties preferences;
	public String viewKey;

	/**
	 * Selected saved view; 0 uses the plain viewKey entry, and n > 0 uses viewKey + "_View" + n.
	 */
	protected int activeView;
	/**
	 * Every possible column, indexed by model index; null when built from a TableColumnModel, in
	 * which case the column menus are skipped.
	 */
	public ColumnInfo columns[];
	
	protected boolean manualSort;
	/**
	 * The three stale flags each guard one cached menu: the ModuleMenu column menu, the sort menu
	 * and the header's own popup.
	 */
	protected boolean menuStale = true;
	protected boolean sortMenuStale = true;
	protected boolean popupStale = true;
	protected JPopupMenu popupMenu;

	protected String lookAndFeelName;
	private TableCellRenderer headerRenderer;

	private boolean customPainted = false;
	private boolean customUiAllowed = true;
	private CornerComponent cornerLabel = null;
	
	private int sortColumn = -1;
	private boolean sortAscending = true;
	/**
	 * Model index under the mouse press; -1 means no press and -2 means the press became a drag,
	 * so release does not sort.
	 */
	protected int pressedColumn = -1;
	protected int hoverColumn = -1;
	
	/**
	 * Number of saved view entries offered in the Saved_Viewset submenu.
	 */
	static final int viewCount = 5;
	
	private static Color	headerBackground = new Color(0xF0F0F0);
	
	public SortableTableHeader(TableColumnModel cm) 
	{
		super(cm);
		init();
	}
	
	public SortableTableHeader(ColumnInfo columns[])
	{
		this.columns = columns;
		init();
		setToolTipText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Right_Click_to_Show/Hide_Columns"));
		// Calling updateUI runs setUI, which picks the painting mode and refreshes renderer
		// borders.
		updateUI();
	}

	public void installCorner(JScrollPane scroller)
	{
		cornerLabel = new CornerComponent(true, null, "");
		scroller.setCorner(JScrollPane.UPPER_TRAILING_CORNER, cornerLabel);
		// Re-applied so the new corner gets a border that matches the current renderer.
		applyRenderer(headerRenderer);
	}

	public void setManualSort(boolean enabled) { manualSort = enabled; }
	
	protected TableCellRenderer createHeaderRenderer()
	{
		return new SortHeaderRenderer();
	}

	private void init()
	{
		popupMenu = new CustomPopupMenu();
		lookAndFeelName = UIManager.getLookAndFeel().getName();
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public void setCursor(Cursor cursor)
	{
		// A wait cursor is replaced with null, so the header takes its parent's cursor rather than
		// showing the wait cursor.
		if (cursor == Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
			super.setCursor(null);
		} else {
			super.setCursor(cursor);
		}
	}
	
	private void updateRendererUIs()
	{
		JTable table = getTable();
		if (table == null || table.getColumnModel() == null)
			return;
		TableColumnModel columnModel = table.getColumnModel();
		TableCellRenderer render;
		// Several columns can share one renderer, so each renderer seen is recorded by identity
		// and updated only once; the array cannot overflow because it has one slot per column.
		Object changed[] = new Object[columnModel.getColumnCount()];
		int changeCount = 0;
		for (Enumeration columns = columnModel.getColumns(); 
				columns.hasMoreElements(); ) {
			TableColumn col = (TableColumn) columns.nextElement();
			render = col.getHeaderRenderer();
			
			int i = 0;
			while (i < changeCount && changed[i] != render) i++;
			if (i < changeCount)
				continue;
			changed[changeCount++] = render;
			// The default renderer is left alone, presumably because the header's UI refresh
			// already covers it; only other renderers that are components get a new UI and this
			// header's orientation.
			if (render != getDefaultRenderer() && render instanceof Component) {
				SwingUtilities.updateComponentTreeUI((Component) render);
				((Component) render).applyComponentOrientation(getComponentOrientation());
			}
			applyRenderer(render);
		}
	}
	
	private void applyRenderer(TableCellRenderer renderer)
	{
		try {
			// In custom-painted mode the renderer receives the default renderer's component, so it
			// can take its border from there; otherwise it receives null.
			if (renderer instanceof SortHeaderRenderer) {
				((SortHeaderRenderer) renderer).updateBorder(
					customPainted && getDefaultRenderer() != null 
					? getDefaultRenderer().getTableCellRendererComponent(
							getTable(), null, false, false, -1, 0) : null);
			}
			if (cornerLabel != null) {
				// The corner matches the header: a bottom line in basic mode, or the
				// SortHeaderRenderer's own border when custom painted.
				cornerLabel.setBorder(
					!customPainted || !(renderer instanceof SortHeaderRenderer) 
					? Borders.getBottomLineBorder() 
					: ((SortHeaderRenderer) renderer).getBorder());
			}
		} catch (Throwable e) {
			// Errors from renderer styling are logged rather than thrown, so a failing renderer
			// does not stop UI installation.
			UVCLogger.logException(e, null, true);
		}
	}
	
	public void setCustomUiAllowed(boolean allowed) {
		customUiAllowed = allowed;
	}
	
	protected boolean isCustomLookAndFeel()
	{
		String currentUI = UIManager.getLookAndFeel().getClass().getName();
		return currentUI.contains("Substance") || currentUI.contains("A03");
	}

	public void setUI(TableHeaderUI ui)
	{
		// Look-and-feel UIs are used only when allowed and when the look-and-feel class name
		// matches; otherwise a BasicTableHeaderUI with a bottom-line border is installed and the
		// header is painted by paintComponent.
		if (customUiAllowed && isCustomLookAndFeel()) {
			customPainted = true;
			if (LookUtils.usesOpaqueHeader()) {
				// For opaque-header looks the border is cleared before installing the UI, and the
				// header is made opaque afterwards.
				setBorder(null);
				super.setUI(ui);
				updateRendererUIs();
				setOpaque(true);
			} else {
				super.setUI(ui);
				updateRendererUIs();
			}
		} else {
			customPainted = false;
			super.setUI(new BasicTableHeaderUI());
			updateRendererUIs();
			setBorder(Borders.getBottomLineBorder());
			// Not opaque, so only the gradient drawn in paintComponent forms the background.
			setOpaque(false);
		}
	}

	public void paintComponent(Graphics g)
	{
		if (getTable() == null)
			return;
		
		Graphics2D g2 = (Graphics2D) g;
		SwingHelper.applyTextAntialias(g, false);
		
		// In basic mode a gradient fills the header before the normal painting; its last argument
		// is two-thirds of the height, for example 16 for a 24-pixel header.
		if (!customPainted) {
			Color startColor = getBackground();
			if (LookUtils.usesFlatHeaderBackground())
				startColor = headerBackground;
			
			g2.setPaint(SwingHelper.createGradientPaint(
					startColor, 
					0, 
					0, 
					0, 
					(int) (getHeight() / 1.5F)));
			
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}

	public JToolTip createToolTip()
	{
		CustomToolTip tip = new CustomToolTip();
		tip.setComponent(this);
		return tip;
	}
	
	public String getToolTipText(MouseEvent evt)
	{
		ColumnInfo columns[] = this.columns;
		JTable table;
		
		if (columns != null && (table = getTable()) != null) {
			int columnIndex = columnAtPoint(evt.getPoint());
			// columnAtPoint returns -1 outside any column, and JTable passes negative indexes
			// through unchanged, so the range check below also covers that case.
			int index = table.convertColumnIndexToModel(columnIndex);
			
			if (index >= 0 && index < columns.length && columns[index].getLocalizedTitle() != null)
				return columns[index].getLocalizedTitle();
		}
		return super.getToolTipText(evt);
	}

	/**
	 * The returned list has a fixed layout that updateMenuState and populateMenu read by position:
	 * n column check boxes, a separator at n, auto-resize at n+1, manual sort or reset at n+2, a
	 * separator at n+3, customize at n+4 and the view submenu at n+5.
	 */
	public List buildColumnMenu()
	{
		ArrayList items = new ArrayList();
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				ColumnInfo column = columns[i];
				String title = null;
				// A title is used as a localization key only when the column has a bundle and a
				// non-blank title; otherwise the raw title is set as plain text below.
				if (column.getBundle() != null && column.getTitle() != null 
						&& column.getTitle().trim().length() > 0) {
					title = column.getTitle();
				}
				LocalizedCheckBoxMenuItem chk = new LocalizedCheckBoxMenuItem(
						LocalizedAction.createSharedAction(
								column.getBundle(), title, column.getTooltip(), this));
				if (title == null) {
					chk.setText(column.getTitle());
				}
				chk.setIcon(column.icon);
				chk.setVisible(column.visible);
				items.add(chk);
			}
		}
		
		items.add(new PopupSeparator());
		items.add(new LocalizedCheckBoxMenuItem(
				LocalizedAction.createSharedAction(
						"Resources/MainPackage/LocaleInfo", "EnableColumnAutoResizeToFit", 
						"EnableColumnAutoResizeToFit", this)));
		if (manualSort) {
			items.add(new LocalizedCheckBoxMenuItem(
					LocalizedAction.createSharedAction(
							"Resources/MainPackage/LocaleInfo", "ManualSort", "ManualSort", this)));
		} else {
			items.add(new ActionMenuItem(
					LocalizedAction.createSharedAction(
							"Resources/MainPackage/LocaleInfo", "Reset_Sort_Order", "Reset_Sort_Order", this)));
		}
		items.add(new PopupSeparator());
		items.add(new ActionMenuItem(
				LocalizedAction.createSharedAction(
						"Resources/LocaleInfo", "Customize_Columns", "Customize_Columns", this)));
		
		ModuleMenu viewMenu = new ModuleMenu("Resources/LocaleInfo", "Saved_Viewset", "Saved_Viewset", false);
		items.add(viewMenu);
		for (int i = 0; i < viewCount; i++) {
			// Each view item is a radio item with the command ViewTypeAction plus its index; names
			// come from viewKey_ViewName0 to viewKey_ViewName4, falling back to "Saved_Viewset 1"
			// to "Saved_Viewset 5".
			ButtonGroup group = new ButtonGroup();
			String viewName = null;
			if (preferences != null && viewKey != null)
				viewName = preferences.getString(null, viewKey + "_ViewName" + i);
			if (viewName == null || viewName.length() == 0)
				viewName = LocaleUtils.getString("Resources/LocaleInfo", "Saved_Viewset") + " " + (i + 1);
			ActionRadioButtonMenuItem menuItem = new ActionRadioButtonMenuItem(viewName);
			menuItem.setActionCommand("ViewTypeAction" + i);
			menuItem.addActionListener(this);
			group.add(menuItem);
			viewMenu.add(menuItem);
		}
		return items;
	}

	/**
	 * A column counts as visible when its model index is present in the table's current column
	 * model, whatever its view position.
	 */
	public boolean isColumnVisible(int column) 
	{
		TableColumn c;
		for (Enumeration cols = this.getTable().getColumnModel().getColumns(); cols.hasMoreElements(); ) {
			c = (TableColumn) cols.nextElement();
			if (c.getModelIndex() == column)
				return true;
		}
		return false;
	}

	/**
	 * Syncs the header popup with the table: column check marks, the auto-resize state, the
	 * manual-sort mark (checked when nothing is sorted), and the visibility of the
	 * preference-dependent items, reading each item at the position buildColumnMenu set up.
	 */
	protected void updateMenuState()
	{
		// update visibility menu
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				LocalizedCheckBoxMenuItem item = (LocalizedCheckBoxMenuItem) popupMenu.getComponent(i);
				item.setSelected(isColumnVisible(i));
			}
		}
		((LocalizedCheckBoxMenuItem) popupMenu.getComponent(columns.length + 1)).setSelected(
				getTable().getAutoResizeMode() != JTable.AUTO_RESIZE_OFF);
		if (manualSort) {
			((LocalizedCheckBoxMenuItem) popupMenu.getComponent(columns.length + 2)).setSelected(
					getSortColumn() == -1);
		}
		PopupSeparator separator = (PopupSeparator) popupMenu.getComponent(columns.length + 3);
		
		ActionMenuItem customizeItem = (ActionMenuItem) popupMenu.getComponent(columns.length + 4);
		separator.setVisible(preferences != null);
		customizeItem.setVisible(preferences != null);
		ModuleMenu viewMenu = (ModuleMenu) popupMenu.getComponent(columns.length + 5);
		viewMenu.setVisible(preferences != null);
		if (viewMenu.getMenuComponentCount() >= activeView) {
			((ActionRadioButtonMenuItem) viewMenu.getMenuComponent(activeView)).setSelected(true);
		}
	}
	
	/**
	 * Does the same work as updateMenuState, but for an external ModuleMenu that has its own
	 * menuStale cache.
	 */
	public void populateMenu(ModuleMenu popupMenu)
	{
		ColumnInfo columns[] = this.columns;
		if (columns == null)
			return;
		
		if (menuStale) {
			popupMenu.removeAll();
			List menuItems = buildColumnMenu();
			for (Iterator<Component> iterator = menuItems.iterator(); iterator.hasNext();) {
				popupMenu.add(iterator.next());
			}
			menuStale = false;
		}
		
		for (int i = 0; i < columns.length; i++) {
			LocalizedCheckBoxMenuItem item = (LocalizedCheckBoxMenuItem) popupMenu.getMenuComponent(i);
			item.setSelected(isColumnVisible(i));
		}
		((LocalizedCheckBoxMenuItem) popupMenu.getMenuComponent(columns.length + 1)).setSelected(
				getTable().getAutoResizeMode() != JTable.AUTO_RESIZE_OFF? true : false);
		if (manualSort) {
			((LocalizedCheckBoxMenuItem) popupMenu.getMenuComponent(columns.length + 2)).setSelected(
				getSortColumn() == -1);
		}
		PopupSeparator separator = (PopupSeparator) popupMenu.getMenuComponent(columns.length + 3);
		
		ActionMenuItem customizeItem = (ActionMenuItem) popupMenu.getMenuComponent(columns.length + 4);
		separator.setVisible(preferences != null);
		customizeItem.setVisible(preferences != null);
		ModuleMenu viewMenu = (ModuleMenu) popupMenu.getMenuComponent(columns.length + 5);
		viewMenu.setVisible(preferences != null);
		if (viewMenu.getMenuComponentCount() >= activeView) {
			((ActionRadioButtonMenuItem) viewMenu.getMenuComponent(activeView)).setSelected(true);
		}
	}
	
	public List getSortMenuItems()
	{
		return createSortMenuItems(columns);
	}
	
	/**
	 * The order is an optional ManualSort item, then one item per column using the command
	 * SortByMenuAction plus the column index, then a separator and Reset_Sort_Order.
	 */
	protected List createSortMenuItems(ColumnInfo columns[])
	{
		ArrayList items = new ArrayList();
		if (columns != null) {
			if (manualSort) {
				items.add(new LocalizedCheckBoxMenuItem(
					LocalizedAction.createSharedAction(
							"Resources/MainPackage/LocaleInfo", "ManualSort", "ManualSort", this)));
			}
			for (int i = 0; i < columns.length; i++) {
				String title = null;
				if (columns[i].getBundle() != null && columns[i].getTitle() != null
						&& columns[i].getTitle().trim().length() > 0) {
					title = columns[i].getTitle();
				}
				LocalizedCheckBoxMenuItem chk = new LocalizedCheckBoxMenuItem(
					LocalizedAction.createSharedAction(
							columns[i].getBundle(), title, "SortByMenuAction" + i, this));
				if (title == null) {
					chk.setText(columns[i].getTitle());
				}
				chk.setIcon(columns[i].icon);
				chk.setVisible(columns[i].visible);
				items.add(chk);
			}
		}
		items.add(new PopupSeparator());
		items.add(new ActionMenuItem(
				LocalizedAction.createSharedAction(
						"Resources/MainPackage/LocaleInfo", 
						"Reset_Sort_Order", "Reset_Sort_Order", this)));
		return items;
	}
	
	public void populateSortMenu(ModuleMenu menu)
	{
		updateSortMenu(menu, columns);
	}

	protected void updateSortMenu(ModuleMenu sorters, ColumnInfo columns[])
	{
		if (columns == null)
			return;
		
		if (sortMenuStale) {
			sorters.removeAll();
			List menuItems = getSortMenuItems(); 
			for (Iterator<Component> iterator = menuItems.iterator(); iterator.hasNext();)
				sorters.add(iterator.next());
			sortMenuStale = false;
		}
		
		int sortIndex = getSortColumn();
		int columnOffset = 0;
		// The ManualSort item, when present, takes slot 0, so the column items shift down by one.
		if (manualSort) {
			columnOffset++;
			((LocalizedCheckBoxMenuItem) sorters.getMenuComponent(0)).setSelected(sortIndex == -1);
		}
		for (int i = 0; i < columns.length; i++) {
			LocalizedCheckBoxMenuItem item = (LocalizedCheckBoxMenuItem) sorters.getMenuComponent(i + columnOffset);
			// For this header's own columns an item is shown when the column is in the table; for
			// any other array the column's editable flag decides.
			item.setVisible(columns == this.columns ? isColumnVisible(i) : columns[i].editable);
			item.setSelected(i == sortIndex);
		}
	}
	
	public void saveState()
	{
		if (preferences == null || getTable() == null)
			return;
		// Format is sortColumn,ascending-autoResize followed by modelIndex,width pairs in view
		// order, for example "2,1-1,0,80,3,120": column 2 sorted ascending, auto-resize on, model
		// column 0 at 80 pixels and then model column 3 at 120.
		StringBuilder sb = new StringBuilder();
		sb.append(getSortColumn()).append(',');
		sb.append(isSortAscending() ? '1' : '0');
		sb.append('-').append(getTable().getAutoResizeMode() == JTable.AUTO_RESIZE_OFF ? '0' : '1');
		for (Enumeration columns = getTable().getColumnModel().getColumns(); columns.hasMoreElements(); ) {
			TableColumn tableColumn = (TableColumn) columns.nextElement();
			sb.append(',').append(tableColumn.getModelIndex()).append(',').append(tableColumn.getWidth());
		}
		if (activeView > 0)
			preferences.setString(null, viewKey + "_View" + activeView, sb.toString());
		else
			preferences.setString(null, viewKey, sb.toString());
	}

	/**
	 * Builds the same string from ColumnInfo arrays instead of the live table; each entry in
	 * sortedColumns is found in columns by identity to get its index, and entries not found are
	 * left out.
	 */
	String encodeState(ColumnInfo columns[], ColumnInfo sortedColumns[], boolean autoResize)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getSortColumn()).append(',');
		sb.append(isSortAscending() ? '1' : '0');
		sb.append('-').append(autoResize ? '1' : '0');
		for (int i = 0; i < sortedColumns.length; i++) {
			for (int j = 0; j < columns.length; j++) {
				if (sortedColumns[i] == columns[j]) {
					sb.append(',').append(j).append(',').append(sortedColumns[i].width);
					break;
				}
			}
		}
		return sb.toString();
	}
	
	public TableColumn createColumn(ColumnInfo info, int modelIndex)
	{
		TableColumn column = new TableColumn();
		try {
			column.setModelIndex(modelIndex);
			column.setPreferredWidth(info.width);
			// Fixed-width columns have their min and max pinned to the width, so neither the user
			// nor auto-resize can change it.
			if (!info.resizable) {
				column.setResizable(false);
				column.setMinWidth(info.width);
				column.setMaxWidth(info.width);
			}
			// The ColumnInfo itself becomes the header value, so the renderer receives the full
			// column description.
			column.setHeaderValue(info);
			column.setIdentifier(modelIndex);
			column.setHeaderRenderer(headerRenderer);
			if (info.editor != null)
				column.setCellEditor(info.editor);
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
		}
		return column;
	}

	/**
	 * Builds the default layout from editable, visible columns. Before each such column, any
	 * editable column whose fixed index equals the current column count is placed, repeating until
	 * none fits; then a column with index -1 is appended. Example: A with index -1 and B with
	 * index 0 gives B at slot 0, then A.
	 */
	private void addDefaultColumns(TableColumnModel newModel, ColumnInfo columns[])
	{
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].editable && columns[i].visible) {
				boolean added = true;
				
				// add columns whose fixed position is the next free slot, until none fits
				while (added) {
					added = false;
					for (int j = 0; j < columns.length; j++) {
						if (columns[j].editable && columns[j].index == newModel.getColumnCount()) {
							newModel.addColumn(createColumn(columns[j], j));
							added = true;
						}
					}
				}
				
				if (columns[i].index == -1) {
					newModel.addColumn(createColumn(columns[i], i));
				}
			}
		}
	}
	
	public void setPreferences(PreferenceProperties preferences, String viewKey)
	{
		this.preferences = preferences;
		this.viewKey = viewKey;
		String state = null;
		if (preferences != null && viewKey != null) {
			// Reads the active view and loads its saved state; with no preferences the state stays
			// null and the default layout is built.
			activeView = preferences.getInt(null, viewKey + "_ActiveView", 0);
			if (activeView > 0) {
				state = preferences.getString(null, viewKey + "_View" + activeView);
			} else {
				state = preferences.getString(null, viewKey);
			}
		}
		applyState(state);
	}

	/**
	 * Clones Column states to Column model + reset some states
	 */
	public void applyState(String state)
	{
		// All three menus are marked stale because the renderer and column model are replaced
		// below.
		popupStale = true;
		sortMenuStale = true;
		menuStale = true;
		
		headerRenderer = createHeaderRenderer();
		if (headerRenderer != getDefaultRenderer() && headerRenderer instanceof Component)
			((Component) headerRenderer).applyComponentOrientation(getComponentOrientation());
		applyRenderer(headerRenderer);
		String data[] = null;
		if (state != null)
			data = StringUtils.split(state, ',');
		// data[1] holds ascending-autoResize, for example "1-0", so character 2 is the auto-resize
		// flag and character 0 is the direction.
		if (data != null && data.length > 1 && data[1].length() >= 3)
			getTable().setAutoResizeMode(data[1].charAt(2) == '1' ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
		getTable().setColumnModel(buildColumnModel(data, columns));
		// With no saved state the current sort settings are kept.
		if (data != null)
			setSortOrder(NumberUtils.parseInt(data[0], 0), data[1].charAt(0) == '1');
	}
	
	public TableColumnModel buildColumnModel(String data[], ColumnInfo columns[])
	{
		TableColumnModel newModel;
		newModel = new DefaultTableColumnModel();
		if (data != null) {
			ArrayList positions = new ArrayList();
			
			try {
				int index;
				// Pairs begin at data[2]. Entries with an unknown, out-of-range, hidden or
				// repeated index are skipped, and saved widths are applied only to resizable
				// columns, with 50 used when the width does not parse.
				for (int i = 2; i < data.length; i += 2) {
					index = NumberUtils.parseInt(data[i], -1);
					if (index == -1 || index >= columns.length || !columns[index].visible
							|| positions.contains(index)) {
						continue;
					}
					positions.add(index);
					if (columns[index].resizable) {
						columns[index].width = NumberUtils.parseInt(data[i + 1], 50);
					}
					newModel.addColumn(createColumn(columns[index], index));
				}
			} catch (Throwable e) {
				UVCLogger.logException(e, null, true);
				newModel = new DefaultTableColumnModel();
				addDefaultColumns(newModel, columns);
			}
		} else {
			addDefaultColumns(newModel, columns);
		}
		return newModel;
	}

	public void resetSortOrder()
	{
		sortColumn = -1;
		JTable table = getTable();
		// The manualSort flag is passed to the table or its model, so in manual mode resetting
		// turns sorting back on.
		if (table instanceof EnhancedTable)
			((EnhancedTable) table).setSortingEnabled(manualSort);
		else if (table.getModel() instanceof StateHolder)
			((StateHolder) table.getModel()).setState(manualSort);
		repaint();
	}

	public void setSortOrder(int sortIndex, boolean asc)
	{
		this.sortColumn = sortIndex;
		this.sortAscending = asc;
		// The sort is stored here and then pushed to the table, or to its model when the table is
		// not an EnhancedTable.
		if (getTable() instanceof EnhancedTable)
			((EnhancedTable) getTable()).setRowFlag(sortIndex, asc);
		else if (getTable().getModel() instanceof StateHolder)
			((StateHolder) getTable().getModel()).setStateAt(sortIndex, asc);
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseDragged(MouseEvent e)
	{
		if (pressedColumn >= 0)
			pressedColumn = -2; // Deactivate
	}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e)
	{
		// The popup trigger is checked on both press and release because platforms differ in which
		// event is the trigger.
		if (e.isPopupTrigger()) {
			showPopup(e);
			return;
		}
		// A press that starts a column resize is not treated as a sort click.
		if (getResizingColumn() != null)
			return;
		
		JTable table = getTable();
		
		int index = columnAtPoint(e.getPoint());
		index = table.convertColumnIndexToModel(index);
		pressedColumn = index;
		setHoverColumn(-1);
		
		repaint();
	}
	
	private void setHoverColumn(int index)
	{
		this.hoverColumn = index;
		// The hovered model index is given to the shared renderer and to any other
		// SortHeaderRenderer set on a single column.
		if (headerRenderer instanceof SortHeaderRenderer)
			((SortHeaderRenderer) headerRenderer).setSortColumn(index);
		for (Enumeration rends = getTable().getColumnModel().getColumns(); rends.hasMoreElements(); ) {
			TableCellRenderer render = ((TableColumn) rends.nextElement()).getHeaderRenderer();
			if (render != headerRenderer && render instanceof SortHeaderRenderer)
				((SortHeaderRenderer) render).setSortColumn(index);
		}
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger()) {
			showPopup(e);
			return;
		}
		// Releases after a drag (-2), a resize or a press outside any column only clear the
		// pressed state.
		if (pressedColumn < 0 || getResizingColumn() != null) {
			pressedColumn = -1;
			repaint();
			return;
		}
		// Any running cell edit is stopped first, so the edited value is committed before the rows
		// are re-sorted.
		if (getTable().isEditing())
			getTable().getCellEditor().stopCellEditing();
		// Clicking the sorted column flips the direction; clicking another column sorts it in the
		// current direction, so after column 2 descending, a click on column 3 also sorts
		// descending.
		setSortOrder(pressedColumn, pressedColumn == this.sortColumn ? !sortAscending : sortAscending);
		pressedColumn = -1;
		mouseMoved(e);
		repaint();
	}
	
	public void mouseMoved(MouseEvent event)
	{
		// Hover tracking runs only in basic mode; custom-painted headers leave hover to the look
		// and feel.
		if (customPainted || getTable() == null)
			return;
		int columnIndex = columnAtPoint(event.getPoint());
		columnIndex = getTable().convertColumnIndexToModel(columnIndex);
		if (hoverColumn == columnIndex)
			return;
		setHoverColumn(columnIndex);
		repaint();
	}
	
	public void mouseExited(MouseEvent event) {
		if (hoverColumn == -1)
			return;
		setHoverColumn(-1);
		repaint();
	}

	protected void showPopup(MouseEvent e)
	{
		ColumnInfo columns[] = this.columns;
		if (columns == null)
			return;
		
		if (popupStale) {
			popupMenu.removeAll();
			List menuItems = buildColumnMenu();
			for (Iterator<Component> iterator = menuItems.iterator(); iterator.hasNext();) {
				popupMenu.add(iterator.next());
			}
			popupStale = false;
		}
		
		// The popup outlives look-and-feel changes, so its UI and orientation are refreshed when
		// the look-and-feel name differs from the last one seen.
		String currentLF = UIManager.getLookAndFeel().getName();
		// refresh the popup when the look and feel changed since it was last shown
		if (!currentLF.equals(lookAndFeelName)) {
			SwingUtilities.updateComponentTreeUI(popupMenu);
			popupMenu.applyComponentOrientation(getComponentOrientation());
			lookAndFeelName = currentLF;
		}
		
		updateMenuState();
		Point point = e.getPoint();
		SwingHelper.showPopupMenu(popupMenu, e.getComponent(), point);
	}

	protected OpaquePanel createCustomizer(ColumnChooserDialog dlg)
	{
		return null;
	}
	
	protected void openCustomizeDialog()
	{
		if (preferences == null)
			return;
		// The current layout is saved first, so the stored state matches the table before the
		// dialog, which receives the same preferences and view key, is opened.
		saveState();
		Window parent = OptionDialogPane.getOwnerWindow(getTable());

		ColumnChooserDialog chooser;
		if (parent instanceof Frame)
			chooser = new ColumnChooserDialog((Frame) parent, false, this, preferences, viewKey, columns);
		else
			chooser = new ColumnChooserDialog((Dialog) parent, false, this, preferences, viewKey, columns);
		chooser.onShow(createCustomizer(chooser));
		chooser.showAttached(getTable());
	}
	
	public void actionPerformed(ActionEvent e)
	{
		ColumnInfo columns[] = this.columns;
		String command = e.getActionCommand();
		if (command == null)
			command = "";
		// ManualSort and Reset_Sort_Order both clear the sort column; resetSortOrder applies the
		// manualSort flag.
		if (command.equals("Reset_Sort_Order") || command.equals("ManualSort")) {
			resetSortOrder();
		} else if (command.equals("Customize_Columns")) {
			openCustomizeDialog();
		} else if (command.equals("EnableColumnAutoResizeToFit")) {
			boolean selected = ((JCheckBoxMenuItem) e.getSource()).isSelected();
			getTable().setAutoResizeMode(selected ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
		} else if (command.startsWith("SortByMenuAction")) {
			int index = NumberUtils.parseInt(command.substring("SortByMenuAction".length()), 0);
			setSortOrder(index, this.sortColumn == index ? !sortAscending : sortAscending);
		} else if (command.startsWith("ViewTypeAction")) {
			// The outgoing view is saved under its own key, the new index is stored as
			// ViewTypeAction plus n, and setPreferences reloads the whole header from that view's
			// state.
			saveState();
			activeView = NumberUtils.parseInt(command.substring("ViewTypeAction".length()), 0);
			preferences.setInt(null, viewKey + "_ActiveView", activeView);
			setPreferences(preferences, viewKey);
		} else {
			for (int i = 0; i < columns.length; i++) {
				if (command.equals(columns[i].getTooltip())) {
					if (((JCheckBoxMenuItem) e.getSource()).isSelected()) {
						// Add Column
						TableColumn column = createColumn(columns[i], i);
						// Resizable columns that are shown again get at least 100 pixels, so they
						// do not reappear too narrow.
						if (columns[i].resizable && column.getPreferredWidth() < 100)
							column.setPreferredWidth(100);
						getTable().getColumnModel().addColumn(column);
					} else {
						// Remove Column
						if (getTable().getColumnModel().getColumnCount() <= 1)
							return;
						for (Enumeration cols = getTable().getColumnModel().getColumns(); cols.hasMoreElements(); ) {
							TableColumn c = (TableColumn) cols.nextElement();
							if (c.getModelIndex() == i) {
								getTable().getColumnModel().removeColumn(c);
								return;
							}
						}
					}
					break;
				}
			}
		}
	}
}
