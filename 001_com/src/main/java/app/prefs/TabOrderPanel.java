/*
 * Preference page that lets the user reorder the application's tabs and switch modules on or off.
 * The constructor turns each active module that has a panel into a TabRow. The rows list is the
 * one store shared by TabTableModel, which displays and swaps rows, and TabOrderSaveTask, which
 * writes the changed ones. Up and Down swap the selected row with its neighbour and keep it
 * selected; doOk commits any edit and starts the save. The save task sets modified, isModified
 * reports it for field 10, and onChange runs after a save that wrote something.
 */
package app.prefs;

import com.dorritix.WaitableFlag;
import com.dorritix.WebDevAppBase;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import resources.AppResources;

public class TabOrderPanel extends AbstractPreferencePanel implements ActionListener, ListSelectionListener {

	/**
	 * List position is display order; each row also carries its own order value, which swapRows
	 * keeps in step with the position.
	 */
	final ArrayList rows = new ArrayList();
	
	final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo");
	private JPanel topPanel;
	private JPanel centerPanel;
	private JScrollPane scrollPane;
	private JPanel buttonPanel;
	private JButton upButton;
	private JButton downButton;
	private JTable table;
	private TabTableModel tableModel;	

	final WebDevAppBase application;
	/**
	 * Set to true by TabOrderSaveTask as soon as it writes a row.
	 */
	boolean modified = false;
	Runnable onChange;
	final GlobalPoolInterface globalPool;

	public TabOrderPanel(final PluginEntry[] activeModules, final WebDevAppBase application) {
		this.application = application;
		this.globalPool = application.getGlobalPool();
		
		for (PluginEntry module : activeModules) {
			// Modules that are inactive or have no panel get no row, so the table can hold fewer
			// rows than activeModules has entries.
			if (!module.isActive() || (module.getModule().getModulePanel() == null)) continue;
			PluggableModulePanelInterface moduleUI = module.getModule().getModulePanel();
			this.rows.add(
				new TabRow(this, module.getCode(), moduleUI.getTitle(PluggableModulePanelInterface.TitleAndIconType.TABVIEW),
						moduleUI.getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.TABVIEW), module.isAvailable(),
						module.getSortOrder()));
						 
		}
	}

	public void setOnChange(final Runnable onChange) {
		this.onChange = onChange;
	}

	private void initializeOnShow() {
		this.topPanel  = new OpaquePanel();
		this.centerPanel  = new OpaquePanel();
		this.scrollPane   = new JScrollPane();
		this.table        = new EnhancedTable();
		this.buttonPanel  = new OpaquePanel();
		this.upButton     = new JButton();
		this.downButton   = new JButton();
		
		this.setLayout(new BorderLayout());

		this.add(topPanel, BorderLayout.NORTH);
		
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centerPanel.setLayout(new BorderLayout());

		scrollPane.setPreferredSize(new Dimension(300, 200));
		scrollPane.setViewportView(table);
		
		centerPanel.add(scrollPane, BorderLayout.CENTER);
		
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		
		upButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/arrowup.gif")));
		buttonPanel.add(upButton);
		downButton.setIcon(new ImageIcon(this.getClass().getResource("/Icons/arrowdown.gif")));
		downButton.setHorizontalTextPosition(SwingConstants.LEFT);
		buttonPanel.add(downButton);
		
		centerPanel.add(buttonPanel, BorderLayout.EAST);
		
		this.add(centerPanel, BorderLayout.CENTER);
				
	}
	

	public void valueChanged(final ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		this.updateButtons();
	}

	/**
	 * Both buttons are enabled for any selection; moveUp and moveDown ignore the first and last
	 * rows themselves.
	 */
	private void updateButtons() {
		boolean isSelected = (this.table.getSelectedRow() >= 0);
		
		this.upButton.setEnabled(isSelected);
		this.downButton.setEnabled(isSelected);		
	}

	public void actionPerformed(final ActionEvent e) {
		String action = e.getActionCommand();
		if (action == "UpAction") {
			this.moveUp(e);
		}
		else if (action == "DownAction") {
			this.moveDown(e);
		}
	}
	
	private void moveDown(final ActionEvent e) {
		int rowIndex = this.table.getSelectedRow();
		// The last row cannot move down. Example: with 3 rows and row 1 selected, rows 1 and 2
		// swap and row 2 becomes selected.
		if ((rowIndex < 0) || (rowIndex >= (this.tableModel.getRowCount() - 1))) return;
		if (this.table.isEditing()) {
			this.table.getCellEditor().cancelCellEditing();
		}
		this.tableModel.swapRows(rowIndex, rowIndex + 1);		
		this.tableModel.fireTableRowsUpdated(rowIndex, rowIndex + 1);
		this.table.getSelectionModel().setSelectionInterval(rowIndex + 1, rowIndex + 1);
	}

	private void moveUp(final ActionEvent e) {
		int rowIndex = this.table.getSelectedRow();
		// Row 0 cannot move up; otherwise the row swaps with the one above and the selection
		// follows it.
		if (rowIndex <= 0) return;
		if (this.table.isEditing()) {
			this.table.getCellEditor().cancelCellEditing();
		}
		this.tableModel.swapRows(rowIndex, rowIndex - 1);		
		this.tableModel.fireTableRowsUpdated(rowIndex - 1, rowIndex);
		this.table.getSelectionModel().setSelectionInterval(rowIndex - 1, rowIndex - 1);
	}

	private void save() {
		// A fresh flag for each save; TabOrderSaveTask signals it when its run ends, whether or
		// not the writes succeed.
		this.saveWaitObj = new WaitableFlag();
		application.getThreadPool().invokeInBackground(new TabOrderSaveTask(this));		
	}

	protected void initializeComponents() {
		this.initializeOnShow();
		
		this.tableModel = new TabTableModel(this);
		this.table.setModel(this.tableModel);
		((EnhancedTable) this.table).applyColumnWidths(this.tableModel.columns);
    	this.table.setRowHeight(40);

		this.upButton.setActionCommand("UpAction");
		this.upButton.addActionListener(this);
		this.downButton.setActionCommand("DownAction");
		this.downButton.addActionListener(this);
		
		this.table.getSelectionModel().addListSelectionListener(this);
		this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
		this.validate();
		
		// Clears any wait cursor left on the dialog once the page is ready.
		this.parentDialog.setCursor(null);

		// Called last so both buttons start disabled with no row selected.
		this.updateButtons();
	}
	
	public boolean doOk(final boolean checkMods) {

		if (!this.bInitialized) return true;

		// Committing the open editor puts a pending checkbox change into its row before the save
		// reads it.
		if (this.table.isEditing()) {
			this.table.getCellEditor().stopCellEditing();
		}
		
		this.save();

		return true;

	}

	public String getTitle() {
		return this.resources.getString("General\\Tabs");
	}

	public boolean isModified(final int field) {
		// Only field 10 is tracked by this page; any other field reports unmodified.
		if (field == 10) return this.modified;
		return false;
	}

}
