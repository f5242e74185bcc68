package app.preferences;

import com.dorritix.AppContext;
import com.dorritix.CompletionFlag;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.IconType;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.update.ModuleInfo;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import resources.BundleRegistry;

/**
 * Preference page that lets the user reorder the module tabs.
 */
public class TabsPreferencePanel extends AbstractPreferencePanel implements ActionListener, ListSelectionListener {

	ArrayList moduleRows = new ArrayList();

	private ModuleTableModel tableModel;

	/** Globalpool entry for services. */
	GlobalPoolInterface globalPool;
	
	AppContext application;

	
	/** This flag tells UI if the order of modules has changed. */
	boolean dirty = false;
	
	/** Runs in UI thread after user preferences updated. */
	Runnable saveCallback;

	/** Resource bundle to use for localized strings. */
	ResourceBundle strings = BundleRegistry.getBundle("Resources/LocaleInfo");

	//
	// ui fields
	//

	private JButton moveDownButton;

	private JPanel tablePanel;

	private JPanel buttonPanel;

	private JPanel topPanel;

	private JScrollPane scrollPane;

	private JTable moduleTable;

	private JButton moveUpButton;



	/**
	 * Constructor. Receives data vector from the modules/plugin system.
	 * @param modules array of modules metadata belonging to this app.
	 */
	public TabsPreferencePanel(ModuleInfo[] modules, AppContext application) {

		super();
		this.application = application;
		globalPool = application.getGlobalPool();

		// iterator through the array list, adding a row to each.
		for (int i = 0; i < modules.length; i++) {

			// only add modules that are loaded and have a module panel
			if (modules[i].isLoaded() && modules[i].getModule().getModulePanel() != null) {
				PluggableModulePanelInterface panel = modules[i].getModule().getModulePanel();
				
				ModuleRow row = new ModuleRow(this, modules[i].getModuleId(), panel.getTitle(), panel.getModuleIcon(IconType.MINIVIEW),
						modules[i].isAvailable(), modules[i].getPriority());
				
				moduleRows.add(row);
			}
		}
	}
	
	
	public void setSaveCallback(Runnable saveCallback) {
		this.saveCallback = saveCallback;
	}

	/**
	 * Creates the table with up and down buttons beside it; it is called once from
	 * initializeComponents.
	 */
	private void initializeIfNeeded() {

		topPanel = new LayoutPanel();
		tablePanel = new LayoutPanel();
		scrollPane = new JScrollPane();
		moduleTable = new EnhancedTable();
		buttonPanel = new LayoutPanel();
		moveUpButton = new JButton();
		moveDownButton = new JButton();

		setLayout(new java.awt.BorderLayout());
		add(topPanel, java.awt.BorderLayout.NORTH);

		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tablePanel.setLayout(new java.awt.BorderLayout());
		
		scrollPane.setPreferredSize(new java.awt.Dimension(300, 200));
		scrollPane.setViewportView(moduleTable);

		tablePanel.add(scrollPane, java.awt.BorderLayout.CENTER);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		moveUpButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowup.gif")));
		buttonPanel.add(moveUpButton);

		moveDownButton.setIcon(new ImageIcon(getClass().getResource("/Icons/arrowdown.gif")));
		moveDownButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
		buttonPanel.add(moveDownButton);

		tablePanel.add(buttonPanel, java.awt.BorderLayout.EAST);
		add(tablePanel, java.awt.BorderLayout.CENTER);
	}
	
	
	public void valueChanged(ListSelectionEvent le) {
		// Skips the intermediate events during a drag so the buttons update once the selection
		// settles.
		if (le.getValueIsAdjusting())
			return;
		
		updateButtonState();
	}

	private void updateButtonState() {
		boolean rowSelected = true;
		if (moduleTable.getSelectedRow() < 0)
			rowSelected = false;
		
		moveUpButton.setEnabled(rowSelected);
		moveDownButton.setEnabled(rowSelected);

	}


	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		if (command == "UpAction") {
			moveRowUp(ae);
		}
		else if (command == "DownAction") {
			moveRowDown(ae);
		}
	}

	private void moveRowDown(ActionEvent e) {
		// get the current sel row
		int selRow = moduleTable.getSelectedRow();

		// ensure it is within bounds
		if (!(selRow >= 0 && selRow < tableModel.getRowCount() - 1))
			return;
		
		// Any open edit is cancelled before the swap so its editor value does not land in the
		// wrong row.
		if (moduleTable.isEditing())
			moduleTable.getCellEditor().cancelCellEditing();

		tableModel.swapRows(selRow, selRow + 1);
		tableModel.fireTableRowsUpdated(selRow, selRow + 1);
		// The selection follows the moved row so repeated clicks keep moving the same module.
		moduleTable.getSelectionModel().setSelectionInterval(selRow + 1, selRow + 1);
	}

	private void moveRowUp(ActionEvent e) {
		// get the current sel row
		int selRow = moduleTable.getSelectedRow();

		// ensure it is within bounds
		
		if (!(selRow > 0)) {
			return;
		}
		
		if (moduleTable.isEditing())
			moduleTable.getCellEditor().cancelCellEditing();
		
		tableModel.swapRows(selRow, selRow - 1);
		tableModel.fireTableRowsUpdated(selRow - 1, selRow);
		moduleTable.getSelectionModel().setSelectionInterval(selRow - 1, selRow - 1);
	}

	private void saveInBackground() {
		// create waitobject to request refresh
		saveWaitObj = new CompletionFlag();
		// The save runs on the thread pool, so doOk returns before it finishes.
		application.getThreadPool().invokeInBackground(new TabsRefreshTask(this));
	}

	protected void initializeComponents() {

		initializeIfNeeded();

		// we can now construct a table model, using our modules vector.
		tableModel = new ModuleTableModel(this);
		// The model is created here, after the rows were collected in the constructor.
		moduleTable.setModel(tableModel);
		((EnhancedTable) moduleTable).applyColumnWidths(tableModel.columnWidths);
		moduleTable.setRowHeight(40);

		moveUpButton.setActionCommand("UpAction");
		moveUpButton.addActionListener(this);

		moveDownButton.setActionCommand("DownAction");
		moveDownButton.addActionListener(this);

		// add this module as a listener to its selection model
		moduleTable.getSelectionModel().addListSelectionListener(this);

		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();

		parentDialog.setCursor(null);

		updateButtonState();
	}

	public boolean doOk(boolean apply) {

		if (!bInitialized)
			return true;
		
		// An open edit is committed rather than cancelled so the typed value is included in the
		// save.
		if (moduleTable.isEditing())
			moduleTable.getCellEditor().stopCellEditing();
		
		saveInBackground();
		return true;
	}

	public String getTitle() {
		return strings.getString("General\\Tabs");
	}

	public boolean isModified(int pageId) {
		// check if This is the tabs panel.
		if (pageId == 10)
			return dirty;
		else
			return false;
	}
}
