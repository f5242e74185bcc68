/*
 * Lets the user tick contacts in a checkable list and pick one access level, then hands the ticked
 * rows and the level's index back to the owning FolderPermissionsDialog. The constructor builds
 * the widgets, wires the two popup items to actionPerformed, fills the list with the entries it
 * was given and adds a header and an OK/Cancel panel. isCancelable does the hand-over through
 * owner.addSelectedUsers and closes the dialog. The entries array is the caller's own, so tagging
 * or untagging changes the selection state of those same PermissionRow objects.
 */
package app.preferences;

import resources.BundleRegistry;

import com.dorritix.border.BorderFactory2;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.richtext.ColumnHeader2;
import com.dorritix.richtext.ContextPopupMenu;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.ui.color.CheckList;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.h.renderer.SelectableItem;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class AddUsersDialog extends com.dorritix.richtext.CancelableDialog implements ActionListener {

	/**
	 * Commits the choice: when at least one item is ticked, it passes them with the access combo's
	 * 0-based index to the owner, then closes and returns true. With nothing ticked the owner is
	 * not called and the dialog just closes. The index counts positions in the labels given to the
	 * constructor, and PermissionRow.setAccess turns it into bits.
	 */
	@Override
    public boolean isCancelable() {
        SelectableItem[] checkedItems = ((CheckList) this.userList).getCheckedItems();
        if ( checkedItems.length > 0 ) {
            this.owner.addSelectedUsers( checkedItems, this.accessCombo.getSelectedIndex() );
        }

        this.closeDialog();

        return true;
    }

    /**
     * Receives the chosen users; it is set once, in the constructor.
     */
    private FolderPermissionsDialog owner;
    private ResourceBundle bundle = BundleRegistry.getBundle( "Resources/LocaleInfo" );
    /**
     * The same array is shown in the list and walked by setAllTagged, so its elements are changed
     * in place.
     */
    private SelectableItem[] permissionEntries;

    public AddUsersDialog(Dialog parentDialog, boolean isModeless,
    		SelectableItem[] availablePermissionEntries, String[] accessLabels, FolderPermissionsDialog ownerDialog) {
        super(parentDialog, isModeless);
        this.owner = ownerDialog;
        this.permissionEntries = availablePermissionEntries;

        // Must run first: the lines below use tagAllItem, userList, accessCombo and listScroll,
        // which only exist once initialize2 has created them.
        initialize2();
        this.tagAllItem.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Tag_all" ));
        this.untagAllItem.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Untag_all" ));
        this.tagAllItem.setActionCommand("TagAllAction");
        this.untagAllItem.setActionCommand("UntagAllAction");
        this.tagAllItem.addActionListener(this);
        this.untagAllItem.addActionListener(this);

        ((CheckList) this.userList).setPopupMenu(this.popupMenu);
        this.userList.setListData(permissionEntries);
        SwingPluggableExtensions.installComponent(this.userList);

        // The combo lists the caller's labels in order, so its selected index is the access level
        // later passed to addSelectedUsers.
        com.dorritix.ui.SimpleComboBoxModel accessComboModel = new com.dorritix.ui.SimpleComboBoxModel(accessLabels, true);
        this.accessCombo.setModel(accessComboModel);
        BorderFactory2.applyBorder(this.listScroll, true, false, true, false, null, 130);

        ColumnHeader2 header = new ColumnHeader2(false, null,
                LocaleUtils.getString("Resources/LocaleInfo", "Select_Users"));
        header.attachToScrollPane(this.listScroll);

        HeaderPanel headerPanel = new HeaderPanel(null,
                LocaleUtils.getString("Resources/LocaleInfo", "FolderAddPermissionsHeader"),
                null);
        headerPanel.setFullWidth(true);
        this.getContentPane().add(headerPanel, "North");

        this.getContentPane().add(new OkCancelPanel(this, false), "South");

        LafHelper.positionWindow(this, true, true);
    }

    /**
     * Creates every widget and lays out the middle of the dialog, with the access row at the top
     * of mainPanel and the list in its center. The constructor adds the header (North) and the
     * buttons (South) afterwards.
     */
    private void initialize2() {
        this.popupMenu = new ContextPopupMenu();
        this.tagAllItem = new LocalizedMenuItem();
        this.untagAllItem = new LocalizedMenuItem();
        this.mainPanel = new JPanel();
        this.listScroll = new JScrollPane();
        this.userList = new CheckList(false);
        this.accessPanel = new JPanel();
        this.accessLabel = new JLabel();
        this.accessCombo = new JComboBox<String>();
        this.popupMenu.add( this.tagAllItem );
        this.popupMenu.add( this.untagAllItem );

        this.setTitle(this.bundle.getString( "User_Permissions" ));
        this.mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        this.mainPanel.setLayout(new BorderLayout());
        this.listScroll.setPreferredSize(new Dimension(500, 300));
        this.listScroll.setViewportView(this.userList);
        this.mainPanel.add(this.listScroll, "Center");

        this.accessPanel.setLayout(new FlowLayout(3, 5, 10));
        this.accessLabel.setText(this.bundle.getString( "Access_Level:" ));
        this.accessPanel.add(this.accessLabel);
        this.accessPanel.add(this.accessCombo);

        this.mainPanel.add(this.accessPanel, "North");
        this.getContentPane().add(this.mainPanel, "Center");
    }

    /**
     * Sets the flag on the data objects, not through the list, so the repaint is what makes the
     * check boxes show the change. An empty array changes nothing and only repaints.
     */
    private void setAllTagged(boolean selected) {
        for (int i = 0; i < this.permissionEntries.length; ++i) {
            this.permissionEntries[i].setSelected(selected);
        }

        this.userList.repaint();
    }

    /**
     * Dispatches on the command strings assigned in the constructor; any other command is ignored.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        String command = actionEvent.getActionCommand();
        if ( command == "TagAllAction") {
            this.setAllTagged( true );
        } else if ( command == "UntagAllAction") {
            this.setAllTagged( false );
        }
    }

    private JPopupMenu popupMenu;
    private JMenuItem tagAllItem;
    private JMenuItem untagAllItem;
    private JPanel mainPanel;
    private JScrollPane listScroll;
    private JList userList;
    private JPanel accessPanel;
    private JLabel accessLabel;
    private JComboBox accessCombo;
    
}
