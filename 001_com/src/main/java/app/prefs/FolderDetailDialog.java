/*
 * Edits the properties of one folder record (name, sharing, sync, publishing, double booking,
 * meeting room and colours) and saves them. If no folder is passed in, a new one is built in
 * memory first. The constructors build the widgets, then copy the folder's values into them and
 * show or hide rows by record type. On confirm, canShowSheet copies the widget values back onto
 * the folder and hands the dialog to a FolderSaveTask. That task calls saveFolder off the UI
 * thread and closes the dialog when it finishes. If runInBackground is false, the dialog just
 * closes without saving.
 */
package app.prefs;

import app.contacts.ContactUtils;
import app.contacts.UserPreferences;
import app.attachments.UserPreferencesQuery;
import resources.ResourceLoader;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LengthSeparator;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.ui.layout.OverlayWrapperLayout2;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.table2.DialogButtonPanel;
import com.dorritix.dialogs.HeaderPanel;
import com.dorritix.ui.widgets.ColorButton;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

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
import java.util.UUID;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class FolderDetailDialog extends SheetDialog implements ActionListener {
   GlobalPoolInterface globalPool;

   UserPreferences userPreferences;

   protected GroupFolderData folder;

   protected GroupFolderData parentFolder;

   private List folderList;

   private int userCode;

   private RecordType recordType;

   RefreshScreenInterface refreshScreen;

   protected AbstractApplication application;

   private SharePermissionsPanel accessRightsPanel;

   private boolean runInBackground = true;

   boolean fromInbox;

   private int userId;

   ArrayList userAccessList;

   ArrayList groupAccessList;

   private boolean firstSave = true;

   private boolean colorChanged = false;

   /**
    * Holds the most recent folder that a FolderSaveTask saved as new. It is shared by every
    * instance and stays null until the first such save.
    */
   public static GroupFolderData lastSavedFolder = null;

   /**
    * Busy indicator laid over the content pane while a background save runs; FolderSaveTask hides
    * it again.
    */
   JComponent busyOverlay;

   /**
    * Set by init() so that onWindowOpened fills in a publish URL once the window is showing.
    */
   private boolean urlPending;

   private final ResourceBundle resources = ResourceLoader.getBundle("Resources/LocaleInfo");

   private final ResourceBundle mainResources = ResourceLoader.getBundle("Resources/MainPackage/LocaleInfo");

   private ColorButton backgroundColorButton;

   private JPanel colorPanel;

   private JButton detailsButton;

   private JCheckBox doubleBookingCheckBox;

   private ColorButton textColorButton;

   private JLabel descriptionLabel;

   private JCheckBox meetingRoomCheckBox;

   private JTextField descriptionField;

   private JPanel mainPanel;

   private JPanel accessPanel;

   private JCheckBox publishCheckBox;

   private JLabel lastPublishLabel;

   private JTextField lastPublishField;

   private JCheckBox publishDetailsCheckBox;

   private JPanel urlPanel;

   private JSeparator separator;

   private JCheckBox sharingCheckBox;

   private JCheckBox syncCheckBox;

   private JTextField urlField;

   private JLabel urlLabel;

   /**
    * Takes the access lists and the firstSave flag from the caller, so lists edited earlier can be
    * passed back in when the dialog is reopened.
    */
   public FolderDetailDialog(Dialog dialog, boolean modal, GroupFolderData folder, boolean fromInbox, int userCode, RecordType recordType, GroupFolderData parentFolder, List folderList, boolean runInBackground, ArrayList userAccessList
           , ArrayList groupAccessList, boolean firstSave, int userId, RefreshScreenInterface refreshScreen, AbstractApplication application) {
      // updateDecoration must run before initFromFolder, because initFromFolder reads and writes
      // the widgets it creates. Without it, accessPanel and the check boxes would still be null.
      super(dialog, modal);
      updateDecoration();
      initFromFolder(folder, fromInbox, userCode, recordType, parentFolder, folderList, runInBackground, userAccessList, groupAccessList, firstSave, userId, refreshScreen, application);
   }

   public FolderDetailDialog(Frame frame, boolean modal, GroupFolderData folder, boolean fromInbox, int userCode, RecordType recordType, GroupFolderData parentFolder, List folderList, boolean runInBackground,  int userId, RefreshScreenInterface refreshScreen,
           AbstractApplication application) {
      super(frame, modal);
      updateDecoration();
      // Starts with empty access lists and firstSave set to true, so the permissions panel treats
      // this as a first load.
      initFromFolder(folder, fromInbox, userCode, recordType, parentFolder, folderList, runInBackground, new ArrayList(), new ArrayList(), true, userId, refreshScreen, application);
   }

   /**
    * Stores the context, makes sure a folder exists, then mirrors the folder into the widgets. It
    * finishes by adding the overlay, the header, the button panel and the listeners. Listeners are
    * attached only after the check boxes are set, so setting them here does not fire the
    * access-rights or publish handlers.
    */
   private void initFromFolder(GroupFolderData folder, boolean fromInbox, int userCode, RecordType recordType, GroupFolderData parentFolder, List folderList, boolean runInBackground, ArrayList userAccessList, ArrayList groupAccessList, boolean firstSave, int userId, RefreshScreenInterface refreshScreen, AbstractApplication application) {
      this.userCode = userCode;
      this.recordType = recordType;
      this.folder = folder;
      this.parentFolder = parentFolder;
      this.runInBackground = runInBackground;
      this.fromInbox = fromInbox;
      this.userId = userId;
      this.folderList = folderList;
      this.refreshScreen = refreshScreen;
      this.application = application;
      this.globalPool = application.getGlobalPool();
      this.userPreferences = (UserPreferences) application.getUserPreferenceData();
      this.userAccessList = userAccessList;
      this.groupAccessList = groupAccessList;
      this.firstSave = firstSave;
      this.accessRightsPanel = new SharePermissionsPanel(this, userCode, recordType, application);
      accessPanel.add(this.accessRightsPanel);
      // A null folder means create mode. The new record gets folder code 0, which FolderSaveTask
      // later reads as "new". Its index is one above the highest index in folderList: for indices
      // 1, 4 and 2 it gets 5, and for an empty list it gets 1.
      if(this.folder == null) {
         int maxIndex = 0;
         Iterator iter = folderList.iterator();

         while (iter.hasNext()) {
            GroupFolderData fDat = (GroupFolderData) iter.next();
            int index = fDat.getIndex();
            if (index > maxIndex) {
               maxIndex = index;
            }
         }

         // The default name depends on the record type; PROJECT and CALENDAR override the generic
         // new-folder text.
         String string = this.resources.getString("New_Folder");
         if(recordType == RecordType.PROJECT) {
            string = this.resources.getString("New_Sheet");
         }

         if(recordType == RecordType.CALENDAR) {
            string = this.resources.getString("New_Calendar");
         }

         // The parent code is 0 when no parent folder is given.
         this.folder = new GroupFolderData(0, userCode, 0, string, false, false, 0, 0, 0, maxIndex + 1, recordType, parentFolder != null?parentFolder.getFolderCode():0, false, 3, 0);
         // Permission type 1 is the value the sharing check box reflects, so a new FILESTORE
         // folder opens with sharing already ticked.
         if(recordType == RecordType.FILESTORE) {
            this.folder.setPermissionType(1);
         }
      }

      this.descriptionField.setText(this.folder.getDescription());
      this.sharingCheckBox.setSelected(this.folder.getPermissionType() == 1);
      this.syncCheckBox.setSelected(this.folder.isSyncEnabled());
      // The check box means "disable double booking", so it shows the inverse of the folder's
      // allowed flag.
      this.doubleBookingCheckBox.setSelected(!this.folder.isDoubleBookingAllowed());
      this.publishCheckBox.setSelected(this.folder.isPublishToPublic());
      this.meetingRoomCheckBox.setSelected(this.folder.isMeetingRoom());
      // Runs after the sharing box is set, so the permissions panel is shown and loaded only for
      // folders that are already shared.
      this.updateAccessRights();
      this.detailsButton.setVisible(false);
      this.lastPublishLabel.setVisible(false);
      this.lastPublishField.setVisible(false);
      // The URL panel is shown only while publishing is on, matching the toggle in
      // actionPerformed.
      this.urlPanel.setVisible(this.publishCheckBox.isSelected());
      this.publishDetailsCheckBox.setSelected(this.folder.isPublishDetails());
      if(this.publishCheckBox.isSelected()) {
         // A stored URL starting with "v1" is reused, shown as the base URL followed by the id and
         // ".ics". Any other value, including null, gets a fresh id from generateUrl. That only
         // happens because urlField is still empty at this point.
         if(this.folder.getURL() != null && this.folder.getURL().startsWith("v1")) {
            this.urlField.setText(this.userPreferences.calendarBaseUrl + this.folder.getURL() + ".ics");
         } else {
            this.generateUrl();
         }
      }

      // Only calendars get the publish, double-booking and meeting-room texts and the details
      // action. For every other type those controls are hidden below.
      if(recordType == RecordType.CALENDAR) {
         this.meetingRoomCheckBox.setText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "MeetingRoomCalendar"));
         this.meetingRoomCheckBox.setToolTipText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "MeetingRoomTooltipMessage"));
         this.urlLabel.setText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Calendar_URL:"));
         this.lastPublishLabel.setText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Last_Publish_Date:"));
         this.publishDetailsCheckBox.setText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Publish_titles_and_notes"));
         this.publishCheckBox.setToolTipText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "PublishTooltipMessage"));
         this.syncCheckBox.setToolTipText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "EnableSyncTooltipMessage"));
         this.doubleBookingCheckBox.setToolTipText(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "DisableDoubleBookingTooltipMessage"));
         ((FixedWidthTextField)this.descriptionField).setFixedWidth(500);
         ((LocalizedButton)this.detailsButton).setAction(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Publish_Detail", "DetailsButtonAction", this));
         this.setTitle(this.resources.getString("Calendar_Detail"));
      } else {
         ((FixedWidthTextField)this.descriptionField).setFixedWidth(260);
         // Among the non-calendar types, only TASK keeps the sync check box.
         if(recordType != RecordType.TASK) {
            this.syncCheckBox.setVisible(false);
         }

         this.detailsButton.setVisible(false);
         this.publishCheckBox.setVisible(false);
         this.doubleBookingCheckBox.setVisible(false);
         this.meetingRoomCheckBox.setVisible(false);
         if(recordType == RecordType.PROJECT) {
            this.setTitle(this.resources.getString("Sheet_Detail"));
         }
      }

      // The colour row is hidden for PROJECT and FILESTORE, and for an INBOX folder opened from
      // the inbox. Where it is shown, only CALENDAR and TASK keep both buttons; other types keep a
      // single button relabelled as a plain colour.
      if(recordType != RecordType.PROJECT && recordType != RecordType.FILESTORE && (recordType != RecordType.INBOX || !fromInbox)) {
         if(recordType != RecordType.CALENDAR && recordType != RecordType.TASK) {
            this.textColorButton.setVisible(false);
            this.backgroundColorButton.setText(this.mainResources.getString("Color"));
         }

         // White background and black text are the defaults; a stored folder colour replaces them
         // just below.
         this.backgroundColorButton.configure(Color.white, null);
         this.textColorButton.configure(Color.black, null);
         if(this.folder.getColor() != null) {
            this.backgroundColorButton.setColor(this.folder.getColor());
         }

         if(this.folder.getTextColor() != null) {
            this.textColorButton.setColor(this.folder.getTextColor());
         }
      } else {
         this.colorPanel.setVisible(false);
      }

      // By operator precedence this reads "not INBOX, or (not from inbox and not an IMAP inbox
      // folder)". So any non-inbox folder stays editable.
      this.descriptionField.setEnabled(recordType != RecordType.INBOX || !fromInbox && !this.folder.isIMAPInboxFolder());
      // Sharing can't be changed while working offline, or for an inbox folder opened from the
      // inbox.
      this.sharingCheckBox.setEnabled(!globalPool.isWorkingOffline() && (recordType != RecordType.INBOX || !fromInbox));
      // The existing BorderLayout is wrapped so that busyOverlay can be added with the "overlay"
      // constraint. It is added at index 0, the front of the Swing z-order, so it draws above the
      // form.
      this.getContentPane().setLayout(new OverlayWrapperLayout2((BorderLayout)this.getContentPane().getLayout()));
      this.busyOverlay = IndicatorFactory.createIndicator(IndicatorStyle.ROTATINGBARSNOCAPTUREEVENTS, false);
      this.busyOverlay.setBounds(0, 0, 40, 40);
      this.busyOverlay.setVisible(false);
      this.getContentPane().add(this.busyOverlay, "overlay", 0);
      // The action commands set here are the strings that actionPerformed compares against.
      this.sharingCheckBox.setActionCommand("EditAccessRightsAction");
      this.sharingCheckBox.addActionListener(this);
      this.publishCheckBox.setActionCommand("ExportCalendarAction");
      this.publishCheckBox.addActionListener(this);
      this.backgroundColorButton.addActionListener(this);
      this.textColorButton.addActionListener(this);
      this.getContentPane().add(new HeaderPanel(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "You_can_view_and_edit_the_following_preferences"), null), "North");
      this.getContentPane().add(new DialogButtonPanel(this, false), "South");
      // The window is centred again here, now that the header and button panel have changed its
      // size.
      SwingHelper.centerWindow(this, true, true);
   }

   /**
    * Defers URL generation until the window is opened; see onWindowOpened.
    */
   public void init() {
      this.urlPending = true;
   }

   @Override
   protected void onWindowOpened() {
      super.onWindowOpened();
      // generateUrl leaves a non-empty field alone, so a URL already filled in by initFromFolder
      // is kept.
      if(this.urlPending) {
         this.generateUrl();
      }

   }

   public ArrayList getUserAccessList() {
      return this.userAccessList;
   }

   public ArrayList getGroupAccessList() {
      return this.groupAccessList;
   }

   /**
    * Creates every widget and places it on a GridBagLayout. Row 0 holds the description, row 1
    * sync and double booking, row 2 publish and meeting room, and row 3 the details button. Rows 4
    * to 7 hold the URL panel, the colours, sharing with its separator, and the access panel. The
    * access panel is the only cell with weighty 1, so it takes any extra height.
    */
   private void updateDecoration() {
      this.mainPanel = new JPanel();
      this.descriptionLabel = new JLabel();
      this.descriptionField = new FixedWidthTextField();
      this.detailsButton = new LocalizedButton();
      this.urlPanel = new JPanel();
      this.urlLabel = new JLabel();
      this.urlField = new FixedWidthTextField();
      this.lastPublishLabel = new JLabel();
      this.lastPublishField = new FixedWidthTextField();
      this.publishDetailsCheckBox = new JCheckBox();
      this.sharingCheckBox = new JCheckBox();
      this.publishCheckBox = new JCheckBox();
      this.accessPanel = new JPanel();
      this.syncCheckBox = new JCheckBox();
      this.separator = new LengthSeparator();
      this.colorPanel = new JPanel();
      this.backgroundColorButton = new ColorButton();
      this.textColorButton = new ColorButton();
      this.doubleBookingCheckBox = new JCheckBox();
      this.meetingRoomCheckBox = new JCheckBox();
      this.setTitle(this.resources.getString("Folder_Detail"));
      this.mainPanel.setLayout(new GridBagLayout());
      this.descriptionLabel.setText(this.mainResources.getString("Description:"));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(20, 10, 0, 0);
      this.mainPanel.add(this.descriptionLabel, gridBagConstraints);
      // The document caps the folder name at 100 characters.
      this.descriptionField.setDocument(new LengthLimitedDocument(100, false));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.insets = new Insets(20, 10, 0, 10);
      this.mainPanel.add(this.descriptionField, gridBagConstraints);
      this.detailsButton.setEnabled(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.detailsButton, gridBagConstraints);
      this.urlPanel.setLayout(new GridBagLayout());
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(0, 10, 0, 0);
      this.urlPanel.add(this.urlLabel, gridBagConstraints);
      // The URL and last-publish fields are read-only; their text comes only from generateUrl or
      // the stored folder URL.
      this.urlField.setEditable(false);
      this.urlField.setColumns(20);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.insets = new Insets(0, 10, 0, 10);
      this.urlPanel.add(this.urlField, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      this.urlPanel.add(this.lastPublishLabel, gridBagConstraints);
      this.lastPublishField.setEditable(false);
      this.lastPublishField.setColumns(20);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      this.urlPanel.add(this.lastPublishField, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 8;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      this.urlPanel.add(this.publishDetailsCheckBox, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(10, 0, 0, 0);
      this.mainPanel.add(this.urlPanel, gridBagConstraints);
      this.sharingCheckBox.setText(this.resources.getString("Enable_Sharing"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      this.mainPanel.add(this.sharingCheckBox, gridBagConstraints);
      this.publishCheckBox.setText(this.resources.getString("Publish"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 0);
      this.mainPanel.add(this.publishCheckBox, gridBagConstraints);
      this.accessPanel.setLayout(new BoxLayout(this.accessPanel, BoxLayout.LINE_AXIS));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 7;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.weighty = 1.0D;
      gridBagConstraints.insets = new Insets(10, 0, 10, 0);
      this.mainPanel.add(this.accessPanel, gridBagConstraints);
      this.syncCheckBox.setText(this.resources.getString("Enable_Sync"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.syncCheckBox, gridBagConstraints);
      // The small minimum size stops the separator from collapsing to nothing when the layout is
      // tight.
      this.separator.setMinimumSize(new Dimension(5, 2));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 6;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(12, 4, 0, 10);
      this.mainPanel.add(this.separator, gridBagConstraints);
      this.colorPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
      this.backgroundColorButton.setText(this.mainResources.getString("Background_Color"));
      this.colorPanel.add(this.backgroundColorButton);
      this.textColorButton.setText(this.mainResources.getString("Text_Color"));
      this.colorPanel.add(this.textColorButton);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(5, 5, 0, 0);
      this.mainPanel.add(this.colorPanel, gridBagConstraints);
      this.doubleBookingCheckBox.setText(this.resources.getString("DisableDoubleBooking"));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.doubleBookingCheckBox, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.meetingRoomCheckBox, gridBagConstraints);
      this.getContentPane().add(this.mainPanel, "Center");
   }

   /**
    * Shows the permissions panel only while sharing is ticked, then re-centres the window because
    * its size changes. On the first load, firstSave is passed through and then cleared, so later
    * toggles load with false.
    */
   private void updateAccessRights() {
      this.accessRightsPanel.setVisible(this.sharingCheckBox.isSelected());
      SwingHelper.centerWindow(this, true, true);
      if(!this.sharingCheckBox.isSelected()) {
         this.accessRightsPanel.updateButtonState(false);
      } else {
         this.accessRightsPanel.load(this.folder.getFolderCode(), this.folder.getPermissionsGroupCode(), this.fromInbox, this.userAccessList, this.groupAccessList, this.firstSave);
         this.accessRightsPanel.updateButtonState(true);
         this.firstSave = false;
      }

   }

   public GroupFolderData getFolder() {
      return this.folder;
   }

   /**
    * Returns null unless a colour change was recorded. Otherwise it encodes both button colours
    * into one string and wraps it in per-user folder settings.
    */
   public UserColorsAndSettingsData buildColorSettings() {
      if(!this.colorChanged) {
         return null;
      } else {
         String colors = UserColorsAndSettingsData.colorToString(this.backgroundColorButton.getColorOrNull(true), this.textColorButton.getColorOrNull(true));
         return ContactUtils.newFolderSettings(this.folder, this.userId, this.fromInbox, colors);
      }
   }

   /**
    * Called by FolderSaveTask on a background thread. It returns the result of addUpdateGroup, or
    * true when that step is skipped. Colour settings are saved regardless of that result.
    */
   protected boolean saveFolder(boolean createFlag) {
      boolean success = true;
      // Resetting the last publish date only applies to a folder that already exists, which means
      // its folder code is non-zero. The remote call takes three parameters: the value 1, the
      // folder code and the current user's code.
      if(this.folder.bResetLastPublishDate && this.folder.getFolderCode() != 0) {
         RemoteProcedureInterface s = this.globalPool.getRemoteProcedure("GV_UpdatePublishCalendar_410", 3, null);
         s.setParamValue(0, (short)1);
         s.setParamValue(1, this.folder.getFolderCode());
         s.setParamValue(2, this.globalPool.getUserIDCode());
         s.executeSql(2);
         s.close();
         success = true;
      }

      // Skipped only for an INBOX record opened from the inbox; every other folder is written with
      // addUpdateGroup.
      if(!this.fromInbox || this.recordType != RecordType.INBOX) {
         // For permission type 2, the parent chain is walked upward. The code of the nearest
         // ancestor with type 1 becomes the permissions group, or 0 if no ancestor has type 1.
         if(this.folder.getPermissionType() == 2) {
            int perm = 0;

            for(GroupFolderData parent = this.folder.getParentFolder(this.folderList); parent != null; parent = parent.getParentFolder(this.folderList)) {
               if(parent.getPermissionType() == 1) {
                  perm = parent.getFolderCode();
                  break;
               }
            }

            this.folder.setPermissionsGroupCode(perm);
         }

         // Only a new folder is attached to the parent given to the constructor.
         if(createFlag) {
            this.folder.setParentFolderData(this.parentFolder);
         }

         success = UserPreferencesQuery.addUpdateGroup(this.globalPool, this.folder, createFlag, true);
      }

      // The colour settings are written remotely first, then pushed into the in-memory
      // preferences.
      if(this.colorChanged) {
         UserColorsAndSettingsData ucs = this.buildColorSettings();
         UserPreferencesQuery.updateUserChatContactSettings(this.globalPool, ucs, this.userCode, true);
         this.userPreferences.updateColorSettings(ucs);
      }

      return success;
   }

   /**
    * Confirm handler. It writes every widget value onto the folder, then closes at once or starts
    * the background save. It always returns true.
    */
   @Override
   public boolean canShowSheet() {
      this.folder.setDescription(this.descriptionField.getText().trim());
      // Ticked sharing gives type 1. Unticked keeps type 2 if the folder already had it, and
      // otherwise falls back to 0.
      this.folder.setPermissionType(this.sharingCheckBox.isSelected()?1:(this.folder.getPermissionType() == 2?2:0));
      this.folder.setSyncEnabled(this.syncCheckBox.isSelected());
      this.folder.setDoubleBookingAllowed(!this.doubleBookingCheckBox.isSelected());
      this.folder.setPublishToPublic(this.publishCheckBox.isSelected());
      // bit 2: publish details, bit 8: meeting room
      int bits = this.folder.getBitflags();
      // Only the last path segment of the URL is stored, without ".ics". Character 47 is '/', so
      // ".../v1-ff-abc.ics" becomes "v1-ff-abc". A URL with no '/' leaves the stored value as it
      // is.
      if(this.publishCheckBox.isSelected()) {
         String url = this.urlField.getText();
         int pos = url.lastIndexOf(47);
         if(pos != -1) {
            this.folder.setURL(StringUtils.replaceString(url.substring(pos + 1), ".ics", ""));
         }

         // -3 is ~2, so this clears the publish-details bit before setting it again from its check
         // box. When publishing is off, the bit keeps its old value.
         bits &= -3;
         if(this.publishDetailsCheckBox.isSelected()) {
            bits |= 2;
         }
      }

      // -9 is ~8. For example, bits 10 with publish ticked and both boxes unticked becomes 10 & -3
      // = 8, then 8 & -9 = 0.
      bits &= -9;
      if(this.meetingRoomCheckBox.isSelected()) {
         bits |= 8;
      }

      this.folder.setBitflags(bits);
      // Colours are copied onto the folder only after a colour change was recorded.
      if(this.colorChanged) {
         this.folder.setColor(this.backgroundColorButton.getColorOrNull(true));
         this.folder.setTextColor(this.textColorButton.getColorOrNull(true));
      }

      this.setCancelable(true);
      // Without background mode the dialog closes here, and no save is started by this method.
      if(!this.runInBackground) {
         this.close();
      } else {
         // The wait cursor and overlay stay up until FolderSaveTask.runSwingUpdate clears them.
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         this.busyOverlay.setVisible(true);
         this.application.getThreadPool().invokeInBackground(new FolderSaveTask(this));
      }

      return true;
   }

   /**
    * Fills the URL only when the field is empty, so existing and already-generated URLs are kept.
    * The id is "v1-", the user code in hex, a dash, and a random UUID without its dashes. For user
    * code 255 the id starts "v1-ff-".
    */
   private void generateUrl() {
      if(this.urlField.getText().length() == 0) {
         String url = "v1-" + Integer.toString(this.userCode, 16) + "-" + StringUtils.replaceString(UUID.randomUUID().toString(), "-", "");
         this.folder.setURL(url);
         this.urlField.setText(this.userPreferences.calendarBaseUrl + url + ".ics");
      }

   }

   @Override
   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      // Commands are matched against the string literals set as action commands in this class and
      // in the shared details action.
      if(command == "DetailsButtonAction") {
         this.generateUrl();
      } else if(command == "EditAccessRightsAction") {
         this.updateAccessRights();
      } else if(command == "ExportCalendarAction") {
         // Ticking publish enables the details button, shows the URL panel and re-centres the
         // window for the new height. It also generates a URL if none exists yet.
         this.detailsButton.setEnabled(this.publishCheckBox.isSelected());
         this.urlPanel.setVisible(this.publishCheckBox.isSelected());
         SwingHelper.centerWindow(this, true, true);
         if(this.publishCheckBox.isSelected()) {
            this.generateUrl();
         }
      } else if(command == "BackgroundAction") {
         this.colorChanged = true;
      }

   }
}
