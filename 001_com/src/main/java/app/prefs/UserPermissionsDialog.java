/*
 * Sheet dialog that lists contacts as checkboxes and offers a combo box of access levels.
 * SharePermissionsPanel.addUsers opens it with the contacts that are not already in its table, and
 * with either the calendar or the general access-level names. The Tag all and Untag all popup
 * items change the selected flag on those same item objects. canShowSheet passes the checked items
 * and the chosen level index back to the panel's addContacts, then closes the dialog.
 */
package app.prefs;

import resources.Messages;

import com.dorritix.border.Borders;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.CornerComponent;
import com.dorritix.ui.CustomPopupMenu;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.ui.widgets.CheckBoxList;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Dialog displayed when adding new users to share a group folder with.
 */
@SuppressWarnings("serial")
public class UserPermissionsDialog extends SheetDialog implements ActionListener
{
	/**
	 * The same array that is shown in userList, so setAllTagged changes the check state the list
	 * displays.
	 */
	private final SelectableItem[] items;
    private final SharePermissionsPanel panel;
    /**
     * Initialized as a field so that init can use it when the constructor calls it.
     */
    private final ResourceBundle bundle = Messages.getBundle("Resources/LocaleInfo");
	private JPopupMenu popupMenu;
	private JMenuItem tagAllItem;
	private JMenuItem untagAllItem;
    private JPanel mainPanel;
    private JScrollPane scrollPane;
    private JList userList;
    private JPanel accessLevelPanel;
    private JLabel accessLevelLabel;
    private JComboBox accessLevelCombo;
	
	public UserPermissionsDialog(java.awt.Dialog parent, boolean modal, SelectableItem[] items, String accessLevels[], SharePermissionsPanel panel)
	{
		super(parent, modal);
        this.panel = panel;
		this.items = items;
		// Creates the menu items, list and combo box that the following lines configure.
		init();
		
		tagAllItem.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Tag_all"));
		untagAllItem.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Untag_all"));
		tagAllItem.setActionCommand("TagAllAction");
		untagAllItem.setActionCommand("UntagAllAction");
		tagAllItem.addActionListener(this);
		untagAllItem.addActionListener(this);
		((CheckBoxList) userList).setPopupMenu(popupMenu);
		
        userList.setListData(items);
        SwingPluggableExtensions.configureComponent(userList);
        // The combo box keeps the caller's order, so its selected index is the access level passed
        // to addContacts.
        ObjectListModel model = new ObjectListModel(accessLevels, true);
        accessLevelCombo.setModel(model);
        
        Borders.installBorder(scrollPane, true, false, true, false, null, 160);
        new CornerComponent(false, null, LocaleUtils.getString("Resources/LocaleInfo", "Select_Users")).attachTo(scrollPane);
        HeaderPanel header = new HeaderPanel(null, LocaleUtils.getString("Resources/LocaleInfo", "FolderAddPermissionsHeader"), null);
        header.setFullWidth(true);
        getContentPane().add(header, java.awt.BorderLayout.NORTH);
        // Create footbar (bottom panel) with buttons
        getContentPane().add(new DialogButtonPanel(this, false), BorderLayout.SOUTH);
        SwingHelper.centerWindow(this, true, true);
	}
	
    private void init()
    {
    	popupMenu = new CustomPopupMenu();
    	tagAllItem = new ActionMenuItem();
    	untagAllItem = new ActionMenuItem();
        mainPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        userList = new CheckBoxList(false);
        accessLevelPanel = new javax.swing.JPanel();
        accessLevelLabel = new javax.swing.JLabel();
        accessLevelCombo = new javax.swing.JComboBox();
        
        popupMenu.add(tagAllItem);
        popupMenu.add(untagAllItem);
        
        setTitle(bundle.getString("User_Permissions"));
        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 10, 0));
        mainPanel.setLayout(new java.awt.BorderLayout());
        scrollPane.setPreferredSize(new java.awt.Dimension(500, 300));
        scrollPane.setViewportView(userList);
        mainPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
        // The access-level row sits above the list, in the NORTH slot of mainPanel.
        accessLevelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 5, 10));
        accessLevelLabel.setText(bundle.getString("Access_Level:"));
        accessLevelPanel.add(accessLevelLabel);
        accessLevelPanel.add(accessLevelCombo);
        mainPanel.add(accessLevelPanel, java.awt.BorderLayout.NORTH);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
    }
    
	private void setAllTagged(boolean b)
	{
		for (SelectableItem item : items)
		{
			// The flag is set directly on the items, bypassing the list model.
			item.setSelected(b);
		}
		// A repaint is needed because the list model reports no change when the item flags are set
		// directly.
		userList.repaint();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		if (action == "TagAllAction")
		{
			setAllTagged(true); 
		}
		else if (action == "UntagAllAction")
		{
			setAllTagged(false);
		}
	}

	@Override
	public boolean canShowSheet()
	{
        // Only the boxes that are checked when the dialog is confirmed are sent to the panel.
        SelectableItem[] result = ((CheckBoxList) userList).getCheckedItems();
        if (result.length > 0)
        {
            // The panel skips any contact already in its table, marks the new entries dirty and
            // applies this level to them.
            panel.addContacts(result, accessLevelCombo.getSelectedIndex());
        }
        // The dialog closes and returns true even when nothing is checked, in which case no rows
        // are added.
        close();
        return true;
	}
}
