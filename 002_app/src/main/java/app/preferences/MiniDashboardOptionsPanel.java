package app.preferences;

import app.prefs.UserSettings;

import resources.BundleRegistry;

import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class MiniDashboardOptionsPanel extends AbstractPreferencePanel implements ActionListener
{
	/**
	 * Settings are kept in the remote store under MiniDashboardShowOnStartup (default 1) and
	 * MiniDashboardWindowFlags (default 0). In the flags, bit 1 means frame and bit 2 means always
	 * on top.
	 */
	public MiniDashboardOptionsPanel(UserSettings userPrefs)
	{
		this.userPrefs = userPrefs;
	}
	
	// This initializes the actual GUI components that will be
	// placed on this panel.
	private void initializeIfNeeded()
	{
		mainPanel = new LayoutPanel();
		sectionHeader = new SectionHeader();
		optionsPanel = new LayoutPanel();
		showOnStartupBox = new StyledCheckBox();
		useFrameBox = new StyledCheckBox();
		alwaysOnTopBox = new StyledCheckBox();
		spacerPanel = new LayoutPanel();
		
		// Use a border layout on this panel
		// to take up the entire space.
		setLayout(new BorderLayout());
		
		// Define some commonly used constraints.
		GridBagConstraints c;
		
		// Define the main panel with consists
		// of other panels. We will use a
		// grid bag layout.
		mainPanel.setLayout(new GridBagLayout());
		
		// Section Header
		sectionHeader.setTitle(strings.getString("MyDayPanelOptions"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 10, 0, 10);
		mainPanel.add(sectionHeader, c);
		
		// Options Panel
		optionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
		
		showOnStartupBox.setText(strings.getString("ShowMyDayOnStartup"));
		optionsPanel.add(showOnStartupBox);
		
		useFrameBox.setText(strings.getString("UseFrameForMyDayPanel"));
		optionsPanel.add(useFrameBox);
		alwaysOnTopBox.setText(strings.getString("MyDayFrameWindowAlwaysOnTop"));
		optionsPanel.add(alwaysOnTopBox);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(10, 20, 0, 0);
		mainPanel.add(optionsPanel, c);
		
		// Spacer Panel
		c = new GridBagConstraints();
		c.gridx = 0;
		// The spacer takes all spare height, which keeps the options pinned to the top.
		c.gridy = 10;
		c.weighty = 1.0;
		mainPanel.add(spacerPanel, c);
		
		add(mainPanel, BorderLayout.CENTER);
	}
	
	// Builds the components and loads their state from the user properties.
	protected void initializeComponents()
	{
		initializeIfNeeded();
		PreferenceProperties prefs = userPrefs.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
		showOnStartupBox.setSelected(prefs.getIntProperty((String)null, "MiniDashboardShowOnStartup", 1) > 0);
		useFrameBox.setSelected((prefs.getIntProperty((String)null, "MiniDashboardWindowFlags", 0) & 1) > 0);
		// Always-on-top is read only when the frame bit is set. Otherwise the box stays disabled
		// and unselected.
		if (useFrameBox.isSelected())
			alwaysOnTopBox.setSelected((prefs.getIntProperty((String)null, "MiniDashboardWindowFlags", 0) & 2) > 0);
		else alwaysOnTopBox.setEnabled(false); 
			
		useFrameBox.setActionCommand("ShowAction");
		useFrameBox.addActionListener(this);
		
		// Matches the dialog's orientation, such as right-to-left.
		applyComponentOrientation(parentDialog.getComponentOrientation());
		
		validate();
	}
	
	// Saves the state of the panel into the user properties
	// and always returns true.
	public boolean doOk(boolean ok)
	{
		// A panel that was never built has nothing to save.
		if (!bInitialized)
			return true;
		
		PreferenceProperties userPrefs = this.userPrefs.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
		int showOnStartup = 0; 
		// Only bits 1 and 2 are rewritten, and the higher bits are kept. Example: stored 0x07 with
		// only the frame box checked becomes 0x05.
		int flags = userPrefs.getIntProperty((String)null, "MiniDashboardWindowFlags", 0) & 0xfc;
		
		if (showOnStartupBox.isSelected()) showOnStartup = 1;
		if (useFrameBox.isSelected()) flags |= 1; 
		// Bit 2 follows the checkbox even while it is disabled.
		if (alwaysOnTopBox.isSelected()) flags |= 2; 
			
		
		// Values are written only when they differ. Once modified is set, nothing here clears it.
		if (userPrefs.getIntProperty((String)null, "MiniDashboardShowOnStartup", 1) != showOnStartup ||
				userPrefs.getIntProperty((String)null, "MiniDashboardWindowFlags", 0) != flags )
		{
			this.modified = true;
			userPrefs.setIntProperty((String)null, "MiniDashboardShowOnStartup", showOnStartup);
			userPrefs.setIntProperty((String)null, "MiniDashboardWindowFlags", flags);
		}
		
		return true;
	}
	
	// Returns the title of this panel.
	public String getTitle()
	{
		return strings.getString("Dashboard\\Options");
	}
	
	// Reports whether the panel has been modified; only for reason 1,
	// otherwise false.
	public boolean isModified(int why)
	{
		if (why == 1)
		{
			return modified;
		}
		return false;
	}
	

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand() == "ShowAction")
			this.alwaysOnTopBox.setEnabled(useFrameBox.isSelected());
	}

	
	// private member data - variables for all of the gui components
	private boolean modified = false;
	
	private UserSettings userPrefs;
	private ResourceBundle strings = BundleRegistry.getBundle("Resources/LocaleInfo");
	
	private JPanel mainPanel;
	private SectionHeader sectionHeader;
	private JPanel optionsPanel;
	private JCheckBox showOnStartupBox; 
	private JCheckBox useFrameBox;
	private JCheckBox alwaysOnTopBox;
	
	private JPanel spacerPanel;	
}
