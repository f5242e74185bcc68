/*
 * Shows a dialog with a user combo above a list of custom fields for one module. Picking a user
 * re-reads that user's custom field template for the module and refills the list. Each constructor
 * first builds the widgets, then adds the column header, the combo listener and the OK/Cancel
 * panel, and loads the first user's fields. isCancelable refuses while no field is selected.
 * getSelectedFieldKey then joins the chosen user's code and the field's name.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.ColumnHeader2;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.EditableList;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.LafHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import resources.ResourceLoader;

/**
 *  Lets the user pick a custom field from a user's module template.
 */
public class CustomFieldDialog extends CancelableDialog implements ActionListener {

	private AbstractApplication application;
	private UserInfoData[] users;
	private int moduleId;
	private List customFields;
	private ResourceBundle localeBundle
		= ResourceLoader.BundleRegistry.load("Resources/LocaleInfo");
	private JComboBox userCombo;
	private JList fieldList;
	private JPanel comboPanel;
	private JPanel mainPanel;
	private JScrollPane listScroll;

	/**
	 * The localeBundle initializer runs as soon as super returns, so it is ready when
	 * updateWindowDecorations sets the title. The widgets must exist before setupDialog attaches
	 * the header and fills the combo.
	 */
	public CustomFieldDialog(Frame parent, boolean modal, UserInfoData[] users,
			int moduleId, AbstractApplication application) {
		super(parent, modal);
		updateWindowDecorations();
		this.users = users;
		this.moduleId = moduleId;
		this.application = application;
		setupDialog();
	}

	/** Constructor for a dialog owner */
	public CustomFieldDialog(Dialog parent, boolean modal, UserInfoData[] users,
			int moduleId, AbstractApplication application) {
		// Same steps as the Frame constructor, but with a dialog as owner.
		super(parent, modal);
		updateWindowDecorations();
		this.users = users;
		this.moduleId = moduleId;
		this.application = application;
		setupDialog();
	}

	private void setupDialog() {
		// The header reuses the title text and is placed over the field list's scroll pane.
		new ColumnHeader2(false, null, localeBundle.getString(
			"Select_Custom_Field...")).attachToScrollPane(listScroll);
		// The combo is filled and the first user's fields are loaded before this class is added as
		// listener, so actionPerformed only reacts to later choices.
		initUserCombo();
		userCombo.setActionCommand("UserComboAction");
		userCombo.addActionListener(this);
		this.getContentPane().add(new OkCancelPanel(this, false), BorderLayout.SOUTH);
		LafHelper.positionWindow(this, true, true);
	}

	void initUserCombo() {
		// load user combo with current users, the first one shown by full name
		users[0] = (UserInfoData)users[0].clone();
		users[0].setName(users[0].getFullName());
		userCombo.setModel(new ComboBoxModel(users, true));
		loadCustomFields(users[0].getUserCode());
	}

	// GENERATED CODE

	private void updateWindowDecorations()//GEN-BEGIN:opening
	{
		mainPanel = new JPanel();
		listScroll = new JScrollPane();
		fieldList = new EditableList();
		comboPanel = new JPanel();
		userCombo = new FontSizeComboBox();
		setTitle(localeBundle.getString("Select_Custom_Field..."));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
		mainPanel.setLayout(new BorderLayout());
		listScroll.setPreferredSize(new Dimension(400, 300));
		listScroll.setViewportView(fieldList);
		mainPanel.add(listScroll, BorderLayout.CENTER);
		comboPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		comboPanel.add(userCombo);
		mainPanel.add(comboPanel, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}//GEN-END:opening

	@Override
	protected void onWindowClosed() {
		super.onWindowClosed();
		// After the base close handling, focus is moved back to the field list.
		fieldList.requestFocusInWindow();
	}

	/**
	 *  A field selection is required.
	 *  @return false if there is nothing selected
	 */
	@Override
	public boolean isCancelable() {
		// With no selection the method returns false and the dialog stays open. Otherwise the
		// dialog is made dismissible and closed before true is reported.
		if(fieldList.getSelectedIndex() == -1)
			return false;
		// release the dismisser
		setDismissible(true);
		closeDialog();
		return true;
	}

	private void loadCustomFields(int userCode) {
		// parse the module's custom field template for this user and cache the fields
		customFields
			= CustomFieldsPlugin.parseTemplateFields(application.getUserPreferenceData()
				.getModuleCustomFieldsTemplate(moduleId, userCode));
		// A template that yields no fields gives an empty list rather than leaving the previous
		// user's fields.
		if(customFields == null)
			fieldList.setListData(new Object[0]);
		else
			fieldList.setListData(customFields.toArray());
	}

	/**
	 *  @return the combination of user and custom field key
	 */
	public String getSelectedFieldKey() {
		// The combo index is used directly on users, so the combo's order must match the array.
		// Example: user code 12 and a field named Phone give "12_Phone". An empty string means
		// nothing was chosen.
		int user = userCombo.getSelectedIndex();
		if(user == -1 || fieldList.getSelectedIndex() == -1)
			return "";
		return users[user].getUserCode()
			+ "_" + ((FormField)customFields.get(fieldList.getSelectedIndex())).name;
	}

	public void actionPerformed(ActionEvent event) {
		// load the fields for this user.
		int user = userCombo.getSelectedIndex();
		// Any combo action reloads the fields. An index of -1 means no user is selected, and the
		// list is left as it is.
		if(user == -1)
			return;
		loadCustomFields(users[user].getUserCode());
	}
}
