/*
 * Provides the preference page for the user's public search profile: a handle field, four
 * visibility checkboxes and a zoomable photo. initializeComponents starts ProfileLoadTask and
 * builds the components it later fills. doOk compares the current state with the loaded flags and
 * the prefilled handle, then runs ProfileSaveTask either in the background or just its client
 * message step. The two tasks reach the panel through its package-private fields, which is why the
 * checkboxes, handle field, flags and photo record are not private.
 */
package app.prefs;

import app.contacts.UserPreferences;
import app.contacts.records.LinkedObjectRecord;
import app.attachments.BlobAttachmentQuery;
import resources.Messages;

import com.dorritix.WaitableFlag;
import com.dorritix.WebDevAppBase;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.ui.ValueSlider;
import com.dorritix.ui.widgets.ImageDropPanel;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class PublicProfilePanel extends AbstractPreferencePanel {
   final GlobalPoolInterface globalPool;
   final WebDevAppBase client;
   /**
    * This value is forwarded unchanged to the client message sent on save.
    */
   final boolean allowSearch;
   /**
    * Set in doOk when the handle text or photo differs, and reported by isModified for tab 0.
    * Nothing in this class clears it.
    */
   boolean modified = false;
   final UserPreferences userPrefs;
   /**
    * Holds the photo attachment read by loadProfile and the JPEG bytes produced by
    * preparePhotoData before the save.
    */
   final LinkedObjectRecord photoAttachment = new LinkedObjectRecord();
   ImageDropPanel photoPanel;
   /**
    * These are the flags last read from the server, and doOk compares each checkbox against them
    * to decide whether the profile changed.
    */
   boolean showName;
   boolean showHandle;
   boolean showEmail;
   boolean showPartialName;
   private final ResourceBundle messengerStrings = Messages.getBundle("Resources/Messenger/LocaleInfo");
   private final ResourceBundle mainStrings = Messages.getBundle("Resources/MainPackage/LocaleInfo");
   JTextField handleField;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JPanel jPanel1;
   private JPanel jPanel2;
   private JPanel jPanel3;
   private JPanel jPanel4;
   JCheckBox nameCheckBox;
   JCheckBox handleCheckBox;
   JCheckBox emailCheckBox;
   JCheckBox partialNameCheckBox;
   private JSlider zoomSlider;
   private TitledSeparatorPanel jTitledSeparatorPanel1;

   public PublicProfilePanel(WebDevAppBase client, boolean allowSearch) {
      this.client = client;
      this.allowSearch = allowSearch;
      this.globalPool = client.getGlobalPool();
      this.userPrefs = (UserPreferences)client.getUserPreferenceData();
   }

   /**
    * Builds the layout: jPanel1 is a GridBagLayout holding the handle row, the disclaimer, the
    * separator, the checkbox row, a filler and the photo column.
    */
   private void initializeOnShow() {
      this.jPanel1 = new OpaquePanel();
      this.jLabel2 = new JLabel();
      this.handleField = new FixedWidthTextField();
      this.jLabel3 = new StyledLabel(LabelStyle.DISCLAIMER);
      this.jTitledSeparatorPanel1 = new TitledSeparatorPanel();
      this.jPanel2 = new OpaquePanel();
      this.nameCheckBox = new LocalizedCheckBox();
      this.handleCheckBox = new LocalizedCheckBox();
      this.emailCheckBox = new LocalizedCheckBox();
      this.partialNameCheckBox = new LocalizedCheckBox();
      this.jPanel3 = new OpaquePanel();
      this.jPanel4 = new OpaquePanel();
      this.zoomSlider = new ValueSlider(128);
      this.setLayout(new BorderLayout());
      this.jPanel1.setLayout(new GridBagLayout());
      this.jLabel2.setLabelFor(this.handleField);
      this.jLabel2.setText(this.messengerStrings.getString("Handle:"));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new Insets(15, 10, 0, 0);
      this.jPanel1.add(this.jLabel2, gridBagConstraints);
      this.handleField.setColumns(20);
      // Caps the handle at 50 characters.
      this.handleField.setDocument(new LengthLimitedDocument(50, false));
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.weightx = 1.0;
      gridBagConstraints1.insets = new Insets(15, 10, 0, 10);
      this.jPanel1.add(this.handleField, gridBagConstraints1);
      this.jLabel3.setText(this.messengerStrings.getString("The_following_information_describe_your_public_search_profile..."));
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 2;
      // The row spans the rest of the grid.
      gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.insets = new Insets(30, 35, 0, 20);
      this.jPanel1.add(this.jLabel3, gridBagConstraints2);
      this.jTitledSeparatorPanel1.setTitle(this.messengerStrings.getString("Public_Search"));
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 3;
      gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.insets = new Insets(15, 10, 0, 10);
      this.jPanel1.add(this.jTitledSeparatorPanel1, gridBagConstraints3);
      // With zero columns, GridLayout puts every added box in one row with equal widths.
      this.jPanel2.setLayout(new GridLayout(1, 0));
      // These defaults only show until the load task's Swing step applies the loaded flags.
      this.nameCheckBox.setSelected(true);
      this.nameCheckBox.setText(this.mainStrings.getString("Name"));
      this.jPanel2.add(this.nameCheckBox);
      this.handleCheckBox.setSelected(true);
      this.handleCheckBox.setText(this.mainStrings.getString("Handle"));
      this.jPanel2.add(this.handleCheckBox);
      this.emailCheckBox.setSelected(true);
      this.emailCheckBox.setText(this.mainStrings.getString("Email"));
      this.jPanel2.add(this.emailCheckBox);
      this.partialNameCheckBox.setText(this.mainStrings.getString("Partial_Name"));
      this.jPanel2.add(this.partialNameCheckBox);
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 4;
      gridBagConstraints4.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints4.weightx = 1.0;
      gridBagConstraints4.insets = new Insets(10, 20, 0, 10);
      this.jPanel1.add(this.jPanel2, gridBagConstraints4);
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 6;
      gridBagConstraints5.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      // The empty jPanel3 takes all extra vertical space, keeping the rows above pinned to the
      // top.
      gridBagConstraints5.weighty = 1.0;
      this.jPanel1.add(this.jPanel3, gridBagConstraints5);
      this.jPanel4.setLayout(new BorderLayout());
      // The range 10 to 110 with a start of 10 gives the initial zoom factor of 1.0 in the
      // listener below.
      this.zoomSlider.setMaximum(110);
      this.zoomSlider.setMinimum(10);
      this.zoomSlider.setValue(10);
      this.jPanel4.add(this.zoomSlider, "South");
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 3;
      gridBagConstraints6.gridy = 0;
      // The photo column sits at x 3 and spans rows 0 and 1, to the right of the handle field.
      gridBagConstraints6.gridheight = 2;
      gridBagConstraints6.fill = GridBagConstraints.BOTH;
      gridBagConstraints6.insets = new Insets(15, 10, 0, 10);
      this.jPanel1.add(this.jPanel4, gridBagConstraints6);
      this.add(this.jPanel1, "Center");
   }

   protected void initializeComponents() {
      // The wait cursor stays until ProfileLoadTask's Swing step resets it.
      this.parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // profile data is loaded in the background; the task restores the cursor when done
      this.client.getThreadPool().invokeInBackground(new ProfileLoadTask(this));
      this.initializeOnShow();
      // slider values 10..110 map to a zoom factor of 1.0..11.0
      this.zoomSlider.addChangeListener((event) -> {
         this.photoPanel.setZoom((float)this.zoomSlider.getValue() / 10.0F);
      });
      this.photoPanel = new ImageDropPanel(128, 128);
      this.jPanel4.add(this.photoPanel);
      // Look and feels that honour this client property draw a smaller slider.
      this.zoomSlider.putClientProperty("JComponent.sizeVariant", "small");
      this.zoomSlider.setOpaque(false);
      // Prefilling with the stored value lets doOk treat unchanged text as no handle edit.
      if (this.userPrefs.userEmail != null) {
         this.handleField.setText(this.userPrefs.userEmail);
      }

      // Adopts the dialog's orientation so the page lays out right-to-left when the dialog does.
      this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
      this.validate();
   }

   /**
    * Returns false when the photo is unchanged and leaves photoAttachment alone. Otherwise it
    * encodes the image as JPEG in memory and returns true, so the save runs even if the bytes came
    * out empty and were set to null.
    */
   final boolean preparePhotoData() {
      if (!this.photoPanel.isModified()) {
         return false;
      } else {
         ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
         this.photoPanel.saveImage("jpg", bufStream);
         this.photoAttachment.objectData = bufStream.toByteArray();
         if (this.photoAttachment.objectData.length == 0) {
            this.photoAttachment.objectData = null;
         }

         return true;
      }
   }

   /**
    * Always returns true. Before initialization nothing was shown, so there is nothing to save.
    * With a flag or photo change, the remote save runs in the background. With only a handle edit,
    * just the client message is sent directly; for example, changing the handle alone gives
    * modified true and profileChanged false, so runSwingUpdate runs without a remote call.
    */
   public boolean doOk(boolean returnImmediate) {
      if (!this.bInitialized) {
         return true;
      } else {
         if (!this.handleField.getText().equals(this.userPrefs.userEmail) || this.photoPanel.isModified()) {
            this.modified = true;
         }

         boolean profileChanged = false;
         // If any checkbox differs from the flag loaded for it, the stored profile needs
         // rewriting.
         if (this.showName != this.nameCheckBox.isSelected() || this.showHandle != this.handleCheckBox.isSelected() || this.showEmail != this.emailCheckBox.isSelected() || this.showPartialName != this.partialNameCheckBox.isSelected()) {
            profileChanged = true;
         }

         SwingUpdateTask swingOp = new ProfileSaveTask(this);
         if (profileChanged || this.photoPanel.isModified()) {
            // A new flag per save lets whatever waits on saveWaitObj block until this save's
            // background run signals it.
            this.saveWaitObj = new WaitableFlag();
            this.client.getThreadPool().invokeInBackground(swingOp);
         } else if (this.modified) {
            swingOp.runSwingUpdate();
         }

         return true;
      }
   }

   public String getTitle() {
      return this.messengerStrings.getString("Messenger\\Public_Profile");
   }

   /**
    * Only tab 0 exists here, so other indexes report false.
    */
   public boolean isModified(int tabIndex) {
      return tabIndex == 0 ? this.modified : false;
   }

   /**
    * Only the large icon is supplied, and other sizes get null.
    */
   public ImageIcon getIcon(PluggablePanelInterface.IconType which) {
      return which == PluggablePanelInterface.IconType.LARGE ? IconLoader.loadIcon("SpecialViewMessengerIcon") : null;
   }

   /**
    * The four flags are read into locals and assigned only after all four reads succeed, so a read
    * failure leaves every field at its previous value. With no row, the flags stay unchanged.
    */
   void loadProfile(boolean searchable) {
      RemoteProcedureInterface s = this.globalPool.getRemoteProcedure("GV_SelectUserPublicProfile_650", 1, null);
      s.setParamValue(0, (short)0);
      s.executeQuery(true);
      if (s.moveNext()) {
         try {
            boolean showName = s.getBoolean(0);
            boolean showHandle = s.getBoolean(1);
            boolean showEmail = s.getBoolean(2);
            boolean showPartialName = s.getBoolean(3);
            this.showName = showName;
            this.showHandle = showHandle;
            this.showEmail = showEmail;
            this.showPartialName = showPartialName;
         } catch (Throwable ex) {
            UVCLogger.logException(ex, "GV_SelectUserPublicProfile_650: " + ex, false);
         }
      }

      s.close();
      // Only the first attachment row is used, and a null result returns early with
      // photoAttachment untouched.
      ResultSetInterface attRS = (new BlobAttachmentQuery(0, 1, 15, Integer.toString(this.globalPool.getUserIDCode()), this.globalPool.getUserIDCode(), this.client)).getResult();
      if (attRS == null) {
         return;
      }

      if (attRS.moveNext()) {
         try {
            // Columns are read in the order code, tableRefCode, objectType, blob data, bitFlags.
            // Each field is assigned as it is read, so a failure partway leaves the earlier ones
            // set, which ProfileLoadTask guards by checking both code and objectData.
            int col = 0;
            this.photoAttachment.code = attRS.getLong(col++);
            this.photoAttachment.tableRefCode = attRS.getLong(col++);
            this.photoAttachment.objectType = attRS.getShort(col++);
            this.photoAttachment.objectData = attRS.getBlob(col++);
            this.photoAttachment.bitFlags = attRS.getShort(col++);
         } catch (Throwable ex) {
            UVCLogger.logException(ex, "PROCTYPE_SelectBlobAttachment: " + ex, false);
         }
      }

      attRS.close();
   }
}
