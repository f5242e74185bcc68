package app.preferences;

import app.prefs.UserAccessChecker;
import app.prefs.UserSettings;
import app.fileattachments.UserDataQuery;

import resources.BundleRegistry;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.IndicatorFactory;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.ThemedSeparator;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.richtext.UserViewStyle;
import com.dorritix.ui.color.ColorButton;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.dialogs.OkCancelPanel;
import com.dorritix.layout.OverlayWrapperLayout2;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * Edit folder dialog
 * 
 * Edit project/calendar/folder properties
 */
public class FolderDetailDialog extends CancelableDialog implements ActionListener
{
	/************************************************************************
	 * 
	 * System
	 * 
	 ************************************************************************/

	GlobalPoolInterface globalPool; //Our global pool
	protected GroupFolderData folder;
	protected GroupFolderData parentFolder;
	private List folderList;
	private int userCode;
	private GroupFolderData.RecordType recordType;
	RefreshScreenInterface refreshListener;
	protected AbstractApplication application;
	private FolderPermissionsDialog sharePanel;
	/**
	 * When false, isCancelable closes without saving, leaving the save to whoever reads
	 * getFolder().
	 */
	private boolean asyncSave = true;
	boolean inInbox;
	private int ownerCode;
	ArrayList shareTargets;
	ArrayList excludedTargets;
	/**
	 * Cleared after the first share panel load so that later toggles do not request another load.
	 */
	private boolean firstEdit = true;
	private boolean colorsChanged = false;

	/**
	 * This is static and so shared by every instance. It holds the last folder created through an
	 * asynchronous save and is never cleared here.
	 */
	public static GroupFolderData lastSavedFolder = null;
	JComponent busyOverlay;

	private ResourceBundle strings = BundleRegistry.getBundle("Resources/LocaleInfo");
	private ResourceBundle mainStrings = BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");

	/************************************************************************
	 * 
	 * Main constructor. Sets up the dialog controls
	 * 
	 ************************************************************************/
	public FolderDetailDialog(
				Dialog frame, 
				boolean modal, 
				GroupFolderData folder, 
				boolean inInbox,
				int userCode,
				GroupFolderData.RecordType recordType,
				GroupFolderData parentFolder, 
				List folderList, 
				boolean asyncSave,
				ArrayList shareTargets,
				ArrayList excludedTargets,
				boolean firstEdit, 
				int ownerCode, 
				RefreshScreenInterface refreshListener, 
				AbstractApplication application)
	{
		super(frame, modal);
		// This must run before setupDialog, which fills and hides the controls created here. The
		// bundle fields it reads are already set, because field initializers run right after
		// super() returns.
		updateWindowDecorations();
		//Call the shared initialization
		setupDialog
			(
				folder,
				inInbox,
				userCode,
				recordType,
				parentFolder,
				folderList,
				asyncSave,
				shareTargets,
				excludedTargets,
				firstEdit,
				ownerCode, 
				refreshListener, 
				application
			);

	}

	//Alternate constructor without share targets
	public FolderDetailDialog(
			Frame frame, 
			boolean modal, 
			GroupFolderData folder,
			boolean inInbox, 
			int userCode,
			GroupFolderData.RecordType recordType, 
			GroupFolderData parentFolder, 
			List folderList, 
			boolean asyncSave,
			int ownerCode,
			RefreshScreenInterface refreshListener, 
			AbstractApplication application)
	{
		super(frame, modal);
		updateWindowDecorations();
		//Call the shared initialization
		setupDialog
			(
				folder,
				inInbox,
				userCode,
				recordType,
				parentFolder,
				folderList,
				asyncSave,
				new ArrayList(), //No share targets
				new ArrayList(), //No exclusions
				true, //First edit
				ownerCode, 
				refreshListener, 
				application
			);
	}

	/**
	 * Shared by both constructors. A null folder means a new record is being created, and then
	 * folderList must not be null because it is iterated to pick the new index.
	 */
	private void setupDialog (
				GroupFolderData folder, 
				boolean inInbox,
				int userCode,
				GroupFolderData.RecordType recordType,
				GroupFolderData parentFolder, 
				List folderList, 
				boolean asyncSave,
				ArrayList shareTargets,
				ArrayList excludedTargets,
				boolean firstEdit,
				int ownerCode,
				RefreshScreenInterface refreshListener, 
				AbstractApplication application)
	{
		this.userCode = userCode;
		this.recordType = recordType;
		this.folder = folder;
		this.parentFolder = parentFolder;

		this.asyncSave = asyncSave;
		this.inInbox = inInbox;
		this.ownerCode = ownerCode; //Who owns the folders?

		this.folderList = folderList;	//A visible list of folders

		this.refreshListener = refreshListener;
		this.application = application;

		this.globalPool = application.getGlobalPool(); //Point to our shared services

		this.shareTargets = shareTargets;
		this.excludedTargets = excludedTargets;
		this.firstEdit = firstEdit;

		sharePanel = new FolderPermissionsDialog(this,userCode, recordType, application);
		shareHost.add (sharePanel); //Make some room for the sharing panel

		//If a folder wasn't passed, we're creating a new one
		if (this.folder == null)
		{
			//Find the max index in the list so we can generate a new index number
			int index = 0;	//Theoretical starting index
			GroupFolderData groupFolder;

			// The new index is one past the highest existing index. For indexes 2, 7 and 4 the new
			// folder gets 8. An empty list gives 1, and negative indexes never raise the start
			// value of 0.
			for (Iterator i = folderList.iterator(); i.hasNext(); )
			{
				groupFolder = (GroupFolderData)i.next();
				if (groupFolder.getIndex() > index)
					index = groupFolder.getIndex();	//Remember the max index
			}

			//Create a new folder record of the appropriate type
			String subFolder = strings.getString("New_Folder");
			if (recordType == GroupFolderData.RecordType.PROJECT)
				subFolder = strings.getString("New_Sheet");
			else if (recordType == GroupFolderData.RecordType.CALENDAR)
				subFolder = strings.getString("New_Calendar");

			// Folder code 0 marks a record with no server row yet. SaveFolderTask and save() both
			// test for it. The parent code is 0 (top level) when no parent folder was given.
			this.folder = new GroupFolderData
				(
					0, //Folder code - zero means a new record
					userCode, //User number
					0,
					subFolder, //Description
					false,
					false,
					0,
					0,
					0,
					index + 1, //Folder index
					recordType,
					(parentFolder != null) ? parentFolder.getFolderCode() : 0, //Parent folder if present
					false,
					3,
					0
				);

			//New file stores start out with sharing enabled
			if (recordType == GroupFolderData.RecordType.FILESTORE)
				this.folder.setPermissionType(1);
		}

		//Set up the initial values of the controls
		descriptionField.setText(this.folder.getDescription());
		// Only permission type 1 shows as shared. isCancelable writes back only 0 or 1, so any
		// other value becomes 0 on save.
		shareBox.setSelected(this.folder.getPermissionType() == 1);
		syncBox.setSelected(this.folder.isSyncEnabled());

		// The checkbox is the inverse of the stored flag: checked means double booking is not
		// allowed.
		disableDoubleBookingBox.setSelected(!this.folder.isDoubleBookingAllowed());

		publishBox.setSelected(this.folder.isPublishToPublic());
		// This reads shareBox and this.folder, so it must come after both are set. With sharing on
		// it loads the permissions straight away.
		updateSharePanel();
		// The details button stays usable only while publishing is checked. actionPerformed keeps
		// the two in step.
		detailsButton.setEnabled(publishBox.isSelected());
		//Some extra bits if we're dealing with a calendar
		if (recordType == GroupFolderData.RecordType.CALENDAR)
		{
			//Send the actions through the same listener as well
			((ToolbarActionButton)this.detailsButton).setAction(ActionFactory.getOrCreate("Resources/LocaleInfo", "Publish_Detail", "DetailsButtonAction",this));

			this.setTitle(strings.getString("Calendar_Detail"));
		}
		else
		//Everything other than calendars
		{
			// Only tasks and calendars keep the sync checkbox.
			if (recordType != GroupFolderData.RecordType.TASK)
			{
				syncBox.setVisible(false);
			}
			this.detailsButton.setVisible(false);
			this.publishBox.setVisible(false);

			//This option is Calendar-specific
			this.disableDoubleBookingBox.setVisible(false);

			if (recordType == GroupFolderData.RecordType.PROJECT)
			{
				this.setTitle(strings.getString("Sheet_Detail"));
			}
		}

		//These options are not visible for projects, vaults, or "My Inbox Folders"
		if ((recordType == GroupFolderData.RecordType.PROJECT) || (recordType == GroupFolderData.RecordType.FILESTORE) ||
				((recordType == GroupFolderData.RecordType.INBOX) && (inInbox == true)))
		{
			// The inbox hides the colors only for the "My Inbox Folders" placeholder (inInbox
			// true). Other inbox folders keep them.
			this.colorPanel.setVisible(false);
		}
		else
		{
			// Types other than calendar and task get a single button relabelled as plain "Color".
			if ((recordType != GroupFolderData.RecordType.CALENDAR) && (recordType != GroupFolderData.RecordType.TASK))
			{
				this.textColorButton.setVisible(false);
				this.backgroundColorButton.setText(mainStrings.getString("Color"));
			}

			// White on black is the fallback. It is replaced only when the folder carries its own
			// colors.
			this.backgroundColorButton.setColor(Color.white, null);
			this.textColorButton.setColor(Color.black, null);

			if (this.folder.getColor() != null)
				this.backgroundColorButton.setColor(this.folder.getColor());

			if (this.folder.getTextColor() != null)
				this.textColorButton.setColor(this.folder.getTextColor());
		}

		//Finish setting up the controls
		this.descriptionField.setEnabled((recordType != GroupFolderData.RecordType.INBOX) || ((inInbox != true) && (this.folder.isIMAPInboxFolder() != true))); //Don't let user change e-mail folder names
		// Sharing cannot be toggled while offline or on the inbox placeholder.
		this.shareBox.setEnabled(!globalPool.isWorkingOffline() && ((recordType != GroupFolderData.RecordType.INBOX) || (inInbox != true)));

		// The existing BorderLayout is wrapped so that the "overlay" constraint used below is
		// accepted. This has to happen before that add.
		getContentPane().setLayout(new OverlayWrapperLayout2((BorderLayout)getContentPane().getLayout()));

		//Prepare the busy indicator
		busyOverlay = IndicatorFactory.create(UserViewStyle.ROTATINGBARSNOCAPTUREEVENTS,false);
		busyOverlay.setBounds(0,0,40,40);
		busyOverlay.setVisible(false);
		// Index 0 puts the overlay first in the child order, which Swing paints last, so it draws
		// above the form.
		getContentPane().add(busyOverlay, "overlay", 0);

		//So we can interact with the controls
		this.shareBox.setActionCommand("EditAccessRightsAction");
		this.shareBox.addActionListener(this);

		this.publishBox.setActionCommand("ExportCalendarAction");
		this.publishBox.addActionListener(this);

		// colorsChanged becomes true only when an event arrives with the command
		// "BackgroundAction". Without it, color edits are neither written to the folder nor saved.
		this.backgroundColorButton.addActionListener(this);
		this.textColorButton.addActionListener(this);

		//Set up an area for a header message
		getContentPane().add(new HeaderPanel(
				null, 
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo","You_can_view_and_edit_the_following_preferences"), 
				null), BorderLayout.NORTH);

		getContentPane().add(new OkCancelPanel(this,false),BorderLayout.SOUTH);

		//Position the window and display the dialog
		LafHelper.positionWindow(this,true,true);
	}
	
	/**
	 * 
	 * Request that the details dialog be shown once this dialog closes
	 * 
	 */
	public void initialize2()
	{
		//Indicate that we need to show the details dialog
		needsDetails = true;
	}
	
	//Show the details dialog once this dialog has closed
	@Override
	protected void onWindowClosed()
	{
		super.onWindowClosed();
		
		// needsDetails is set only by initialize2, so the details dialog opens after this one has
		// gone.
		if (needsDetails)
		{
			showDetails();
		}
	}

	/**
	 * 
	 * Share targets and exclusions to save along with the folder
	 * 
	 */ 
	public ArrayList getShareTargets()
	{
		return shareTargets;
	}

	public ArrayList getExcludedTargets()
	{
		return excludedTargets;
	}

	//..........................................................................
	private void updateWindowDecorations()
	{
		// Grid rows are 0 description, 1 sync and double booking, 2 publish and details, 3 colors,
		// 5 share checkbox and separator, 6 share panel.
		formPanel = new JPanel();
		descriptionLabel = new JLabel();
		descriptionField = new JTextField();

		// setupDialog casts detailsButton to ToolbarActionButton for calendars, which depends on
		// this exact type.
		detailsButton = new ToolbarActionButton();

		shareHost = new JPanel();
		shareBox = new JCheckBox();
		publishBox = new JCheckBox();
		syncBox = new JCheckBox();
		separator = new ThemedSeparator();
		colorPanel = new JPanel();

		backgroundColorButton = new ColorButton();
		textColorButton = new ColorButton();
		disableDoubleBookingBox = new JCheckBox();
		setTitle(strings.getString("Folder_Detail"));

		formPanel.setLayout(new GridBagLayout());

		descriptionLabel.setText(mainStrings.getString("Description:"));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(20, 10, 0, 0);
		formPanel.add(descriptionLabel, gridBagConstraints1);

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the field takes the rest of row 0.
		gridBagConstraints2.gridwidth = 0;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.ipadx = 200;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.insets = new Insets(20, 10, 0, 10);
		formPanel.add(descriptionField, gridBagConstraints2);

		detailsButton.setEnabled(false);
		GridBagConstraints gridBagConstraints82 = new GridBagConstraints();
		gridBagConstraints82.gridx = 3;
		gridBagConstraints82.gridy = 2;
		gridBagConstraints82.gridwidth = 0;
		gridBagConstraints82.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints82.insets = new Insets(10, 10, 0, 10);
		formPanel.add(detailsButton, gridBagConstraints82);

		shareHost.setLayout(new BoxLayout(shareHost, BoxLayout.LINE_AXIS));
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 6;
		gridBagConstraints9.gridwidth = 0;
		gridBagConstraints9.fill = GridBagConstraints.BOTH;
		gridBagConstraints9.weightx = 1.0;
		// shareHost is the only component with vertical weight, so it absorbs any extra height.
		gridBagConstraints9.weighty = 1.0;
		gridBagConstraints9.insets = new Insets(10, 0, 10, 0);
		formPanel.add(shareHost, gridBagConstraints9);

		shareBox.setText(strings.getString("Enable_Sharing"));
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 5;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints3.insets = new Insets(10, 10, 0, 0);
		formPanel.add(shareBox, gridBagConstraints3);

		//NOTE: This publish checkbox is only ever visible when the folder is a Calendar.
		publishBox.setText(strings.getString("Publish"));
		GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
		gridBagConstraints32.gridx = 1;
		gridBagConstraints32.gridy = 2;
		gridBagConstraints32.gridwidth = 2;
		gridBagConstraints32.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints32.insets = new Insets(10, 10, 0, 0);
		formPanel.add(publishBox, gridBagConstraints32);

		syncBox.setText(strings.getString("Enable_Sync"));
		GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
		gridBagConstraints33.gridx = 1;
		gridBagConstraints33.gridy = 1;
		gridBagConstraints33.gridwidth = 2;
		gridBagConstraints33.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints33.insets = new Insets(10, 10, 0, 10);
		formPanel.add(syncBox, gridBagConstraints33);

		separator.setMinimumSize(new Dimension(5, 2));
		GridBagConstraints gridBagConstraints32S = new GridBagConstraints();
		gridBagConstraints32S.gridx = 2;
		gridBagConstraints32S.gridy = 5;
		gridBagConstraints32S.gridwidth = 0;
		gridBagConstraints32S.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints32S.insets = new Insets(12, 6, 0, 10);
		formPanel.add(separator, gridBagConstraints32S);

		colorPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		backgroundColorButton.setText(mainStrings.getString("Background_Color"));
		colorPanel.add(backgroundColorButton);

		textColorButton.setText(mainStrings.getString("Text_Color"));
		colorPanel.add(textColorButton);

		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.gridwidth = 0;
		gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.insets = new Insets(5, 5, 0, 0);
		formPanel.add(colorPanel, gridBagConstraints12);

		disableDoubleBookingBox.setText(strings.getString("DisableDoubleBooking"));
		GridBagConstraints gridBagConstraints33S3 = new GridBagConstraints();
		gridBagConstraints33S3.gridx = 3;
		gridBagConstraints33S3.gridy = 1;
		gridBagConstraints33S3.gridwidth = 0;
		gridBagConstraints33S3.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints33S3.insets = new Insets(10, 10, 0, 10);
		formPanel.add(disableDoubleBookingBox, gridBagConstraints33S3);


		getContentPane().add(formPanel, java.awt.BorderLayout.CENTER);

		pack();
	}

	//..........................................................................
	private void updateSharePanel ()
	{
		//Show the sharePanel only while sharing is enabled
		this.sharePanel.setVisible(this.shareBox.isSelected ());
		// Packing again resizes the dialog after the share panel is shown or hidden.
		pack ();

		// The early return leaves firstEdit set, so the first time sharing is turned on still
		// requests a load.
		if (!this.shareBox.isSelected ())
		{
			//Turn off the share controls
			this.sharePanel.setControlsEnabled (false);
			return;	//We're going no further
		}

		// This runs every time sharing is switched on. The load flag is true only on the first
		// call.
		this.sharePanel.loadPermissions
			(folder.getFolderCode(), inInbox, shareTargets, excludedTargets,
				this.firstEdit); //Request a load during the first update
		this.sharePanel.setControlsEnabled (true);
		this.firstEdit = false;	//Clear the first edit flag
	}

	/************************************************************************
	 * 
	 * Getters/Setters
	 * 
	 ************************************************************************/
	public GroupFolderData getFolder ()
	{
		return this.folder;

	}	//getFolder(.)

	/************************************************************************
	 * 
	 * buildUserColors
	 * 
	 ************************************************************************/
	public UserColorsAndSettingsData buildUserColors ()
	{
		//If the user hasn't touched the color data, then we're done
		if (colorsChanged != true)
		{
			return (null);
		}

		//Fetch the user's color settings
		String color = UserColorsAndSettingsData.colorToString(backgroundColorButton.getColorOrNull(true), textColorButton.getColorOrNull(true));

		//Return the collected data to the caller
		return (UserAccessChecker.buildFolderSettings(folder, ownerCode, inInbox, color));

	}	//buildUserColors()

	/************************************************************************
	 * 
	 * save
	 * 
	 ************************************************************************/
	protected boolean save (boolean parentFolder)
	{
		// This runs on the background thread started from isCancelable. The boolean parameter
		// shadows the parentFolder field and means "new record". The result stays true when the
		// folder save is skipped.
		boolean result = true;
		//Reset the last publish date of an existing folder on the server
		if (folder.bResetLastPublishDate && folder.getFolderCode() != 0)
		{
			RemoteProcedureInterface proc = globalPool.getRemoteProcedure("GV_UpdatePublishCalendar_410",
					3, null);

			// The first parameter is bound as a 16-bit value.
			proc.setParamValue(0 , (short)1); //Make this a 16-bit short
			proc.setParamValue(1 , folder.getFolderCode());
			proc.setParamValue(2 , globalPool.getUserIDCode());

			proc.executeSql(2);
			proc.close();	//Close this proc
			result = true;
		}
		
		//Update the current record 
		//(but do not try to save "My Inbox Folders", which is just a place holder folder)
		if (!inInbox || recordType != GroupFolderData.RecordType.INBOX)
		{
			int group = 0;

			// A shared folder uses its own code as its permissions group, and an unshared one uses
			// 0. A new folder still has code 0 here, so its group is 0 as well.
			if (folder.getPermissionType() != 0) group = folder.getFolderCode ();
			folder.setPermissionsGroupCode(group);
			if (parentFolder)	//If we are making a new record
			{
				folder.setParentFolderData(this.parentFolder);	//Link as a parent if one was there for us
			}

			result = UserDataQuery.saveGroupFolder(globalPool, folder,parentFolder, true);
		}

		// -----------------------------------------------------------------
		// Remember folder color settings as well...
		// -----------------------------------------------------------------
		if (colorsChanged)
		{
			UserColorsAndSettingsData settings = buildUserColors();
			UserDataQuery.saveUserChatContactSettings (globalPool, settings, userCode, true);
			((UserSettings)this.application.getUserPreferenceData()).applyColorsAndSettings (settings);
		}

		//We succeeded
		return result;
	}

	/************************************************************************
	 * 
	 * isCancelable - apply the control values to the folder and save it
	 * 
	 ************************************************************************/
	@Override
	public boolean isCancelable()
	{
		//Transfer data from controls
		folder.setDescription(descriptionField.getText().trim()); //Update our local reference
		folder.setPermissionType(shareBox.isSelected () ? 1 : 0);
		folder.setSyncEnabled(syncBox.isSelected());
		folder.setDoubleBookingAllowed(!disableDoubleBookingBox.isSelected());
		folder.setPublishToPublic(this.publishBox.isSelected());
		
		// Existing folder colors are left unchanged unless a color action was received.
		if (colorsChanged)
		{
			folder.setColor(backgroundColorButton.getColorOrNull(true));
			folder.setTextColor(textColorButton.getColorOrNull(true));
		}


		//Handle the asynchronous save OR the synchronous save
		setDismissible (true);	//This will allow us to close

		//Without an asynchronous save, we just close here
		if (!asyncSave)
		{
			// With asyncSave false nothing is saved here; the dialog only closes with the edited
			// folder.
			closeDialog(); //We were not explicitly saved asynchronously
			return (true);
		}

		// SaveFolderTask.runSwingUpdate resets the cursor and hides the overlay.
		setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

		busyOverlay.setVisible (true);

		//Fire off a thread to process the save
		application.getThreadPool().invokeInBackground(new SaveFolderTask(this));

		//We hang around until the helper thread is done and we get notified
		return (true);
	}	//isCancelable(.)


	/*************************************************************************
	 * 
	 * Run the folder details panel
	 * 
	 *************************************************************************/
	private void showDetails()
	{
		//Create the details dialog and show it
		EditFolderDialog panel = new EditFolderDialog (this,false,application);
		panel.setFolder (folder);
		panel.showDialog (getRootPane(),false);
	}

	public void actionPerformed(ActionEvent event)
	{
		String action = event.getActionCommand(); //So we can identify the action to handle
		
		// Commands come from the strings set in setupDialog and from the calendar details action.
		if (action == "DetailsButtonAction")
		{
			showDetails();
		}
		else if (action == "EditAccessRightsAction")
		{
			updateSharePanel(); //Display or hide the share panel
		}
		else if (action == "ExportCalendarAction")
		{
			//If we are marking this calendar as being published, turn on the 
			// details button so the user can configure the details
			this.detailsButton.setEnabled(publishBox.isSelected());

			//If we're enabling this, then show the details dialog
			if (publishBox.isSelected())
			{
				showDetails ();
			}
		}
		else if (action == "BackgroundAction")
		{
			this.colorsChanged = true;
		}
		
	}
	
	/**
	 * 
	 * Set when the details dialog should be shown after this dialog closes
	 * 
	 */
	private boolean needsDetails = false;
	
	/** Background color button */
	private ColorButton backgroundColorButton;
	
	/*************************************************************************
	 *
	 * Temporaries and controls
	 * 
	 *************************************************************************/
	private javax.swing.JPanel colorPanel;
	private javax.swing.JButton detailsButton;
	private javax.swing.JCheckBox disableDoubleBookingBox;
	private ColorButton textColorButton;
	private javax.swing.JLabel descriptionLabel;
	private javax.swing.JTextField descriptionField;
	private javax.swing.JPanel formPanel;
	private javax.swing.JPanel shareHost;
	private javax.swing.JCheckBox publishBox;
	private javax.swing.JSeparator separator;
	private javax.swing.JCheckBox shareBox;
	private javax.swing.JCheckBox syncBox;
}
