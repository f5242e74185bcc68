package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;

/**
 * A module's folder page on the preferences (its title names the module's node, as
 * "Contact\Custom_Fields" does): the module's FolderTreePanel, set up once the page shows, its
 * folders saved on OK.
 */
public class FolderPreferencePanel extends AbstractPreferencePanel {
	private final FolderTreePanel folders;
	private final String titleKey;

	public FolderPreferencePanel(RecordType recordType, String titleKey, RefreshScreenInterface refresher, AbstractApplication application) {
		this.titleKey = titleKey;
		// The tree is built for the user code taken from the global pool.
		folders = new FolderTreePanel(application.getGlobalPool().getUserIDCode(), recordType, refresher, application);
		setLayout(new BorderLayout());
		add(folders, BorderLayout.CENTER);
	}

	protected void initializeComponents() {
		// Uses parentDialog, so it runs only once the page is placed in the dialog.
		folders.initializeForWindow(parentDialog);
	}

	public String getTitle() {
		return LocaleUtils.getString("Resources/LocaleInfo", titleKey);
	}

	public boolean doOk(boolean save) {
		// saveWaitObj is set only when something changed; otherwise it keeps whatever it held.
		if (folders.hasUnsavedChanges())
			saveWaitObj = folders.prepareSave(save);
		// OK is never refused by this page.
		return true;
	}

	public boolean isModified(int option) {
		return folders.hasUnsavedChanges();
	}
}
