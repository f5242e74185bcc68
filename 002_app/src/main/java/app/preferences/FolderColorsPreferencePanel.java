package app.preferences;

import app.prefs.FolderColorPanel;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface.IconType;
import com.dorritix.ui.imaging.IconRegistry;

import java.awt.BorderLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import resources.BundleRegistry;

/**
 * Preference page for per-folder colors in either the calendar or the task view.
 */
public class FolderColorsPreferencePanel extends AbstractPreferencePanel {

	// Type of view table holds folders and color associated with it
	private int viewType;

	// panel where user can select their custom folder colors
	private FolderColorPanel folderColorsPanel;

	private RefreshScreenInterface refreshScreen;

	private ResourceBundle strings = BundleRegistry.getBundle("Resources/LocaleInfo");

	/**
	 * Creates the folder colors panel for the given view.
	 * 
	 * @param viewType
	 *            : calendar/task view flag
	 * @param folderNames
	 *            : folder names from parent dialog
	 * @param availableColors
	 *            : colors the user can choose from
	 */
	public FolderColorsPreferencePanel(int viewType, List folderNames, List availableColors, int noNamedColors,
			RefreshScreenInterface refreshScreen, AbstractApplication app) {

		this.viewType = viewType;
		this.refreshScreen = refreshScreen;

		// Initialize and place components on panel
		initializeIfNeeded();

		// create a panel for user to choose their custom colors
		folderColorsPanel = new FolderColorPanel(folderNames, availableColors,
				noNamedColors, viewType, app);

		folderColorsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(folderColorsPanel, BorderLayout.CENTER);
	}

	protected void initializeComponents() {
		// fill the color panel

		folderColorsPanel.loadColors();

		// The colors are loaded when the page is initialized rather than at construction.
		applyComponentOrientation(parentDialog.getComponentOrientation());

	}

	private void initializeIfNeeded() {
		// set layout for panel
		setLayout(new BorderLayout());

	}

	public boolean doOk(boolean apply) {
		// The screen is refreshed only when applyChanges returns true and a refresh target was
		// given.
		if (folderColorsPanel.applyChanges() && refreshScreen != null)
			refreshScreen.refreshScreen(RefreshType.UPDATEPREFUSERCOLORS, null);

		return true;
	}

	public String getTitle() {
		// Return the title of the panel
		if (viewType == 1)
			return strings.getString("Calendar\\User/Folder_Colors");
		else
			return strings.getString("Task\\User/Folder_Colors");

	}

	public ImageIcon getIcon(IconType size) {
		// Return the appropriate view icon
		if (size == IconType.LARGE)
			return ((viewType == 1) ? IconRegistry.getIcon("SpecialViewCalendarIcon")
					: IconRegistry.getIcon("SpecialViewTaskIcon"));
		// Only the large icon size is provided.
		return null;
	}



}
