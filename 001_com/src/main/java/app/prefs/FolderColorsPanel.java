/*
 * Preference page that wraps a ContactSelectionPanel for the user and folder colours of one view
 * type. The colour list is built in the constructor but only initialized in initializeComponents.
 * doOk asks it to save and, only when saveColorChanges returns true, tells the refresh listener to
 * update user colours, passing whether the user's own colour changed. A viewType of 1 selects the
 * calendar title and icon; any other value selects the task ones.
 */
package app.prefs;

import app.contacts.ContactSelectionPanel;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface.IconType;
import com.dorritix.editor.ui.IconLoader;

import java.awt.BorderLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import resources.AppResources;

public class FolderColorsPanel extends AbstractPreferencePanel {

	private final int viewType;	
	private final ContactSelectionPanel colorList;
	private final RefreshScreenInterface refreshListener;

	public FolderColorsPanel(final int viewType, final List appointments, final List groups, final int userCode,
							 final RefreshScreenInterface refreshListener, final AbstractApplication application) {

		super();

		this.viewType = viewType;
		this.refreshListener = refreshListener;

		// The BorderLayout must be in place before colorList is added with the CENTER constraint.
		this.initializeOnShow();		

		this.colorList = new ContactSelectionPanel(appointments, groups, userCode, viewType, application);
		this.colorList.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		this.add(this.colorList, BorderLayout.CENTER);

	}

	protected void initializeComponents() {
		this.colorList.initialize();
		this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
	}
		
	private void initializeOnShow() {
		this.setLayout(new BorderLayout());
	}
	
	public boolean doOk(final boolean checkMods) {
		if (this.colorList.saveColorChanges()) {
			if (this.refreshListener != null) {
				this.refreshListener.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFUSERCOLORS, this.colorList.ownUserChanged ? Boolean.TRUE : Boolean.FALSE);
			}
		}
		return true;
	}

	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * as all field initializers do.
	 */
	private final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo");

	public String getTitle() {
		return (viewType == 1) ? resources.getString("Calendar\\User/Folder_Colors") : resources.getString("Task\\User/Folder_Colors");
	}

	public ImageIcon getIcon(final IconType iType) {
		if (iType == IconType.LARGE) {
			return (viewType == 1) ? IconLoader.getIcon("SpecialViewCalendarIcon") : IconLoader.getIcon("SpecialViewTaskIcon");
		}
		return null;
	}


}
