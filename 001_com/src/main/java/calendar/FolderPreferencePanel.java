package calendar;

import app.prefs.FolderTreePanel;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;

/**
 * The preference page of the Calendar and Task modules' folders (calendars) of the user: the
 * program's FolderTreePanel of the record type, saved with the preferences' OK.
 */
class FolderPreferencePanel extends AbstractPreferencePanel {
	private final FolderTreePanel folders;
	private final String titleKey;

	FolderPreferencePanel(RecordType recordType, String titleKey, RefreshScreenInterface refresher, AbstractApplication application) {
		this.titleKey = titleKey;
		folders = new FolderTreePanel(application.getGlobalPool().getUserIDCode(), recordType, refresher, application);
		setLayout(new BorderLayout());
		add(folders, BorderLayout.CENTER);
	}

	protected void initializeComponents() {
		folders.initializeForWindow(parentDialog);
	}

	public String getTitle() {
		return LocaleUtils.getString("Resources/LocaleInfo", titleKey);
	}

	public boolean doOk(boolean save) {
		saveWaitObj = folders.prepareSave(save);
		return true;
	}

	public boolean isModified(int type) {
		return folders.hasUnsavedChanges();
	}
}
