/*
 * Shows the user's search views in an editable table, with buttons to add, edit, delete and
 * reorder them. The constructor starts LoadViewsTask on the thread pool, so SearchViewTableModel
 * fills its rows away from the UI code. Edits open a SearchViewDialog sheet, and its ApplyEditTask
 * writes the result back into the model. Changes stay in the model until isCancelable runs; it
 * starts SaveFiltersTask, which pushes every row and deleted row to the database through the
 * static writers saveViewWithRules and saveViewOnly.
 */
package app.prefs;

import com.dorritix.AppContext;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.IndentedTableField;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.h.renderer.TreeDataNode;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;

import resources.BundleRegistry;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchViewDialog2 extends CancelableDialog implements ActionListener, ListSelectionListener {

	ResourceBundle strings;
	SearchViewTableModel viewModel;
	GlobalPoolInterface globalPool;
	AppContext appContext;
	RefreshScreenInterface refreshListener;
	private JButton deleteButton;
	private JButton downButton;
	private JButton editButton;
	private JButton newButton;
	private JPanel eastPanel;
	private JPanel buttonGrid;
	private JPanel northPanel;
	private JPanel mainPanel;
	private JScrollPane tableScroll;
	JTable table;
	private JButton upButton;
	private JPanel arrowPanel;
	private GroupFolderData[] groupFolders;
	private TreeDataNode folderFilter;
	private RuleCellHandler context;
	SearchViewType sessionInfo;
	private String folderName;

	public SearchViewDialog2(Frame owner, boolean modal, RuleCellHandler context, SearchViewType sessionInfo, String folderName, GroupFolderData[] groupFolders, TreeDataNode folderFilter, RefreshScreenInterface refreshListener, AppContext appContext) {
		super(owner, modal);
		strings = BundleRegistry.getBundle("Resources/LocaleInfo");
		this.refreshListener = null;
		initComponents();
		this.appContext = appContext;
		this.refreshListener = refreshListener;
		this.context = context;
		this.groupFolders = groupFolders;
		this.folderFilter = folderFilter;
		this.sessionInfo = sessionInfo;
		this.folderName = folderName;
		globalPool = appContext.getGlobalPool();
		viewModel = new SearchViewTableModel(this);
		// The wait cursor stays until LoadViewsTask.runSwingUpdate resets it to null after the
		// views are loaded.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Loading starts before the table is bound to the model, and the table shows the model's
		// empty rows list until loadViews swaps in the loaded one.
		appContext.getThreadPool().invokeInBackground(new LoadViewsTask(this));

		initComponents();
		table.setModel(viewModel);
		((EnhancedTable) table).applyColumnWidths(viewModel.columns);
		IndentedTableField indentedField = new IndentedTableField(table);
		DefaultCellEditor editor = new DefaultCellEditor(indentedField);
		// A single click on a name cell starts editing, and the edit is written through
		// SearchViewTableModel.setValueAt.
		editor.setClickCountToStart(1);
		table.getColumnModel().getColumn(0).setCellEditor(editor);

		deleteButton.setText(com.dorritix.utils.LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
		editButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Edit"));

		// actionPerformed compares each button's action command to pick the handler.
		newButton.setActionCommand("NewAction");
		newButton.addActionListener(this);
		editButton.setActionCommand("EditAction");
		editButton.addActionListener(this);
		deleteButton.setActionCommand("DeleteAction");
		deleteButton.addActionListener(this);
		upButton.setActionCommand("UpAction");
		upButton.addActionListener(this);
		downButton.setActionCommand("DownAction");
		downButton.addActionListener(this);
		// Selection changes decide which buttons are enabled; see valueChanged.
		table.getSelectionModel().addListSelectionListener(this);
		getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);
		pack();
		LafHelper.positionWindow(this, true, true);
	}

	private void initComponents() {
		mainPanel = new JPanel();
		tableScroll = new JScrollPane();
		table = new SearchViewTable(this);
		eastPanel = new JPanel();
		buttonGrid = new JPanel();
		newButton = new ToolbarActionButton();
		deleteButton = new ToolbarActionButton();
		editButton = new ToolbarActionButton();
		arrowPanel = new JPanel();
		upButton = new ToolbarActionButton();
		downButton = new ToolbarActionButton();
		northPanel = new JPanel();
		setTitle(strings.getString("Search_Views"));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		mainPanel.setLayout(new BorderLayout(0, 5));
		tableScroll.setPreferredSize(new Dimension(300, 200));
		tableScroll.setViewportView(table);
		mainPanel.add(tableScroll, BorderLayout.CENTER);
		eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		eastPanel.setLayout(new BorderLayout());
		buttonGrid.setLayout(new GridLayout(4, 1, 0, 5));
		newButton.setText(strings.getString("New_Search_View"));
		buttonGrid.add(newButton);
		// Delete, edit and the arrows start disabled because nothing is selected until
		// valueChanged enables them.
		deleteButton.setEnabled(false);
		buttonGrid.add(deleteButton);
		editButton.setEnabled(false);
		buttonGrid.add(editButton);
		arrowPanel.setLayout(new GridLayout(1, 0));
		upButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowup.gif")));
		upButton.setEnabled(false);
		arrowPanel.add(upButton);
		downButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowdown.gif")));
		downButton.setEnabled(false);
		downButton.setHorizontalTextPosition(SwingConstants.LEFT);
		arrowPanel.add(downButton);
		buttonGrid.add(arrowPanel);
		eastPanel.add(buttonGrid, BorderLayout.NORTH);
		mainPanel.add(eastPanel, BorderLayout.EAST);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(northPanel, BorderLayout.NORTH);
	}

	/**
	 * Closing through this path marks the dialog dismissible, starts SaveFiltersTask in the
	 * background through updateWindowDecorations, then calls loadFromView, and always reports that
	 * the dialog may close.
	 */
	@Override
	public boolean isCancelable() {
		setDismissible(true);
		updateWindowDecorations();
		loadFromView();
		return true;
	}

	private void onEdit(ActionEvent evt) {
		openEditor(false);
	}

	private void onDelete(ActionEvent evt) {
		int selectedRow = table.getSelectedRow();
		if (selectedRow < 0) {
			return;
		} else {
			// A name edit in progress is discarded so it is not applied after its row is removed.
			// removeView keeps the view in deletedRows for SaveFiltersTask.
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
			viewModel.removeView(selectedRow);
			return;
		}
	}

	private void onNew(ActionEvent evt) {
		openEditor(true);
	}

	private void openEditor(boolean isNew) {
		// A pending name edit is committed first, so the view handed to the editor includes it.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		RuleGroup ruleGroup;
		if (!isNew) {
			int selectedRow = table.getSelectedRow();
			if (selectedRow < 0) {
				return;
			}
			// The editor works on a RuleGroup built from the selected view, and the model row
			// changes only when ApplyEditTask runs.
			ruleGroup = new RuleGroup(viewModel.getView(selectedRow));
		} else {
			// A new view starts with id 0, which saveViewWithRules treats as an insert.
			ruleGroup = new RuleGroup(0, strings.getString("New_Search_View"), sessionInfo, folderName, 0, 1, true);
		}
		SearchViewDialog searchDialog = new SearchViewDialog(this, false, ruleGroup, context, groupFolders, folderFilter, appContext);
		// ApplyEditTask records the selected row when it is constructed, so it must be built
		// before the sheet opens.
		ApplyEditTask task = new ApplyEditTask(this, searchDialog, isNew);
		searchDialog.showSheetWithCallback(getRootPane(), task, false);
	}

	/**
	 * Writes one view and its rules only when the view is marked enabled or has id 0, and returns
	 * whether it did. Parameter 0 selects the operation: 0 inserts a record with id 0 and returns
	 * its new key, 1 updates an existing id, and 2 deletes. For example, a view with id 0 and two
	 * rules with id 0 is inserted and gets its new id; then both rules are inserted under that id
	 * and each receives its own id.
	 */
	static boolean saveViewWithRules(RuleGroup ruleGroup, int userId, RemoteProcedureInterface filterProc, RemoteProcedureInterface ruleProc) {
		boolean saved = false;
		if (ruleGroup.enabled || ruleGroup.id == 0) {
			saved = true;
			if (ruleGroup.id == 0) {
				filterProc.setParamValue(0, (short) 0);
			} else {
				filterProc.setParamValue(0, (short) 1);
			}
			filterProc.setParamValue(1, ruleGroup.id);
			filterProc.setParamValue(2, userId);
			filterProc.setParamValue(3, (short) ruleGroup.searchViewType.getValue());
			filterProc.setParamValue(4, 0);
			filterProc.setParamValue(5, ruleGroup.name);
			filterProc.setParamValue(6, ruleGroup.description);
			filterProc.setParamValue(7, (short) ruleGroup.sortOrder);
			filterProc.setParamValue(8, (short) ruleGroup.flags);
			// The procedure takes the inverse of visible: 0 when visible, 1 when not.
			filterProc.setParamValue(9, ruleGroup.visible ? (short) 0 : (short) 1);
			if (ruleGroup.id == 0) {
				// The id must be stored before the rule loop, because that loop passes
				// ruleGroup.id as each rule's parent.
				ruleGroup.id = filterProc.executeSqlWithPKey();
			} else {
				filterProc.executeSql(2);
			}
			Iterator<Rule> rulesIterator = ruleGroup.rules.iterator();
			do {
				if (!rulesIterator.hasNext()) {
					break;
				}
				Rule rule = (Rule) rulesIterator.next();
				// As with views, a rule is written only if it is enabled or new.
				if (rule.enabled || rule.id == 0) {
					if (rule.id == 0) {
						ruleProc.setParamValue(0, (short) 0);
					} else {
						ruleProc.setParamValue(0, (short) 1);
					}
					ruleProc.setParamValue(1, rule.id);
					ruleProc.setParamValue(2, userId);
					ruleProc.setParamValue(3, ruleGroup.id);
					ruleProc.setParamValue(4, (short) rule.position);
					ruleProc.setParamValue(5, rule.fieldKey);
					ruleProc.setParamValue(6, (short) rule.operator);
					ruleProc.setParamValue(7, rule.value);
					ruleProc.setParamValue(8, (short) 0);
					if (rule.id == 0) {
						rule.id = ruleProc.executeSqlWithPKey();
					} else {
						ruleProc.executeSql(2);
					}
				}
			} while (true);
			// The group's items list holds rules to delete; only those with a stored id are sent,
			// with operation 2.
			Iterator<Rule> deletedRuleIterator = ruleGroup.items.iterator();
			do {
				if (!deletedRuleIterator.hasNext()) {
					break;
				}
				Rule rule = (Rule) deletedRuleIterator.next();
				if (rule.id != 0) {
					ruleProc.setParamValue(0, (short) 2);
					ruleProc.setParamValue(1, rule.id);
					ruleProc.setParamValue(2, userId);
					ruleProc.setParamValue(3, rule.id);
					ruleProc.setParamValue(4, (short) 0);
					ruleProc.setParamValue(5, (String) null);
					ruleProc.setParamValue(6, (short) 0);
					ruleProc.setParamValue(7, (String) null);
					ruleProc.setParamValue(8, (short) 0);
					ruleProc.executeSql(2);
				}
			} while (true);
		}
		return saved;
	}

	/**
	 * Sends operation 2 for a stored view, with the visibility parameter fixed at 1. A view with
	 * id 0 was never written, so nothing is sent and false is returned.
	 */
	public static boolean saveViewOnly(RuleGroup ruleGroup, int userId, RemoteProcedureInterface filterProc) {
		if (ruleGroup.id != 0) {
			filterProc.setParamValue(0, (short) 2);
			filterProc.setParamValue(1, ruleGroup.id);
			filterProc.setParamValue(2, userId);
			filterProc.setParamValue(3, (short) ruleGroup.searchViewType.getValue());
			filterProc.setParamValue(4, 0);
			filterProc.setParamValue(5, ruleGroup.name);
			filterProc.setParamValue(6, ruleGroup.description);
			filterProc.setParamValue(7, (short) ruleGroup.sortOrder);
			filterProc.setParamValue(8, (short) ruleGroup.flags);
			filterProc.setParamValue(9, (short) 1);
			filterProc.executeSql(2);
			return true;
		} else {
			return false;
		}
	}

	private void updateWindowDecorations() {
		// Only queues SaveFiltersTask on the thread pool.
		appContext.getThreadPool().invokeInBackground(new SaveFiltersTask(this));
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd == "NewAction") {
			onNew(evt);
		} else if (cmd == "EditAction") {
			onEdit(evt);
		} else if (cmd == "DeleteAction") {
			onDelete(evt);
		} else if (cmd == "UpAction") {
			moveUp(evt);
		} else if (cmd == "DownAction") {
			moveDown(evt);
		}
	}

	private void moveDown(ActionEvent evt) {
		int selectedRow = table.getSelectedRow();
		// The last row cannot move down: with 3 rows, a selected row of 2 meets 2 >= 3 - 1 and
		// returns.
		if (selectedRow < 0 || selectedRow >= viewModel.getRowCount() - 1) {
			return;
		}
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		// swapViews exchanges the two sortOrder values and marks both views enabled so the new
		// order gets saved. It fires no event, which is why the update is fired here.
		viewModel.swapViews(selectedRow, selectedRow + 1);
		viewModel.fireTableRowsUpdated(selectedRow, selectedRow + 1);
		// The selection follows the moved view.
		table.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
	}

	private void moveUp(ActionEvent evt) {
		int selectedRow = table.getSelectedRow();
		// Row 0 cannot move up, and a negative row means nothing is selected.
		if (selectedRow <= 0) {
			return;
		}
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		viewModel.swapViews(selectedRow, selectedRow - 1);
		viewModel.fireTableRowsUpdated(selectedRow - 1, selectedRow);
		table.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
	}

	public void valueChanged(ListSelectionEvent evt) {
		// Events fired while the selection is still adjusting are ignored; only the settled
		// selection updates the buttons.
		if (evt.getValueIsAdjusting()) {
			return;
		}
		int selectedRow = table.getSelectedRow();
		deleteButton.setEnabled(selectedRow >= 0);
		editButton.setEnabled(selectedRow >= 0);
		// Up and down are enabled for any selection, while moveUp and moveDown ignore moves past
		// either end.
		upButton.setEnabled(selectedRow >= 0);
		downButton.setEnabled(selectedRow >= 0);
	}
}
