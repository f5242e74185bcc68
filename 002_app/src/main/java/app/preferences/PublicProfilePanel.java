/*
 * Preference panel for the user's public-search profile: handle, photo with a zoom slider, and
 * four visibility checkboxes. initializeComponents queues a ProfileLoadTask and builds the
 * widgets; the task fills the four show flags and profileData through loadProfile, then copies
 * them into the controls. doOk compares the controls with those loaded values. When visibility or
 * the photo changed, it runs a ProfileSaveTask in the background; a handle-only change just calls
 * that task's runSwingUpdate. The package-private fields are the state both tasks read and write.
 */
package app.preferences;

import app.prefs.ObjectRecord;
import app.prefs.UserSettings;
import app.fileattachments.BlobAttachments;

import com.dorritix.AppContext;
import com.dorritix.CompletionFlag;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.MaxLengthDocument;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.SizedLabel;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.richtext.ValueSlider;
import com.dorritix.ui.color.ImageDropPanel;
import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.services.GlobalPoolInterface;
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
import javax.swing.event.ChangeEvent;
import resources.FileStoreState;

/**
 * User public profile information (photo, name, handle, email).
 * Controllable by user (visibility control).
 */
public class PublicProfilePanel extends AbstractPreferencePanel
{
    /**
     * This supplies the remote procedures and the user ID code used by every database call here.
     */
    GlobalPoolInterface globalPool;
    AppContext          context;
    boolean             reloadAfterSave;
    /**
     * Only doOk assigns it, always to true, when the handle or photo changed; isModified and
     * ProfileSaveTask.runSwingUpdate read it.
     */
    boolean             profileModified = false;
    UserSettings         userPreferences;

    /**
     * This holds the attachment row read by loadProfile, the defaults set by ProfileLoadTask.run,
     * and the JPEG bytes encodePhotoToProfile writes before the save.
     */
    ObjectRecord        profileData = new ObjectRecord();

    /** Photo panel */
    ImageDropPanel      photoEditor;

    /**
     * These are the visibility flags as loaded from the database; doOk compares the checkboxes
     * against them to detect a change.
     */
    boolean             showName;
    boolean             showHandle;
    boolean             showEmail;
    boolean             showPartialName;

    private ResourceBundle messengerStrings = FileStoreState.resources.getBundle("Resources/Messenger/LocaleInfo");
    private ResourceBundle mainStrings = FileStoreState.resources.getBundle("Resources/MainPackage/LocaleInfo");


    /**
     * It is package-private so ProfileLoadTask can disable it offline and ProfileSaveTask can read
     * the new handle.
     */
    JTextField              handleField;

    private JLabel              handleLabel;
    private JLabel              descriptionLabel;
    private JPanel              spacerPanel;
    private JPanel mainPanel;
    private JPanel visibilityPanel;
    private JPanel photoContainer;
    /**
     * Both tasks read or set these checkboxes; the order name, handle, email, partial name matches
     * both remote procedures.
     */
    JCheckBox               nameCheckBox;
    JCheckBox               handleCheckBox;
    JCheckBox               emailCheckBox;
    JCheckBox               partialNameCheckBox;
    private JSlider             sizeSlider;
    private SectionHeader       sectionHeader;

    /** Constructor. */
    public PublicProfilePanel(AppContext aContext, boolean reloadAfterSave)
    {
        context = aContext;
        this.reloadAfterSave = reloadAfterSave;
        globalPool = aContext.getGlobalPool();
        // The cast throws ClassCastException if the context returns a preference object that is
        // not a UserSettings.
        userPreferences = (UserSettings)aContext.getUserPreferenceData();
    }


    /** Initializes all components */
    private void initializeIfNeeded()
    {
        // Every widget is created anew here, so the fields the tasks touch exist only after this
        // runs.
        mainPanel = new LayoutPanel();
        handleLabel = new JLabel();
        handleField = new LimitedTextField();
        descriptionLabel = new SizedLabel(2);
        sectionHeader = new SectionHeader();
        visibilityPanel = new LayoutPanel();
        nameCheckBox = new StyledCheckBox();
        handleCheckBox = new StyledCheckBox();
        emailCheckBox = new StyledCheckBox();
        partialNameCheckBox = new StyledCheckBox();
        spacerPanel = new LayoutPanel();
        photoContainer = new LayoutPanel();
        sizeSlider = new ValueSlider(128);


        setLayout(new BorderLayout());

        mainPanel.setLayout(new GridBagLayout());

        handleLabel.setLabelFor(handleField);
        handleLabel.setText(messengerStrings.getString("Handle:"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(15, 10, 0, 0);
        mainPanel.add(handleLabel, gridBagConstraints);

        handleField.setColumns(20);
        handleField.setDocument(new MaxLengthDocument(50, false));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0F;
        gridBagConstraints.insets = new Insets(15, 10, 0, 10);
        mainPanel.add(handleField, gridBagConstraints);

        descriptionLabel.setText(messengerStrings.getString("The_following_information_describe_your_public_search_profile..."));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The rows are handle at 0, description at 2, header at 3, checkboxes at 4 and spacer at
        // 6; GridBagLayout gives the unused row numbers no height.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(30, 35, 0, 20);
        mainPanel.add(descriptionLabel, gridBagConstraints);

        sectionHeader.setTitle(messengerStrings.getString("Public_Search"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 10, 0, 10);
        mainPanel.add(sectionHeader, gridBagConstraints);

        visibilityPanel.setLayout(new GridLayout(1, 0));

        // Name, handle and email start selected and partial name unselected, until runSwingUpdate
        // overwrites all four with the loaded flags.
        nameCheckBox.setSelected(true);
        nameCheckBox.setText(mainStrings.getString("Name"));
        visibilityPanel.add(nameCheckBox);

        handleCheckBox.setSelected(true);
        handleCheckBox.setText(mainStrings.getString("Handle"));
        visibilityPanel.add(handleCheckBox);

        emailCheckBox.setSelected(true);
        emailCheckBox.setText(mainStrings.getString("Email"));
        visibilityPanel.add(emailCheckBox);

        partialNameCheckBox.setText(mainStrings.getString("Partial_Name"));
        visibilityPanel.add(partialNameCheckBox);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0F;
        gridBagConstraints.insets = new Insets(10, 20, 0, 10);
        mainPanel.add(visibilityPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // A weighty of 1 gives the spacer all spare height, which keeps the rows above it at the
        // top.
        gridBagConstraints.weighty = 1.0F;
        mainPanel.add(spacerPanel, gridBagConstraints);

        photoContainer.setLayout(new BorderLayout());

        // A range of 10 to 110 maps to zoom 1.0 to 11.0 in onSizeChanged. setValue runs before the
        // listener is added, so it triggers no zoom call while photoEditor is still null.
        sizeSlider.setMaximum(110);
        sizeSlider.setMinimum(10);
        sizeSlider.setValue(10);
        sizeSlider.addChangeListener(new SizeSliderListener(this));
        photoContainer.add(sizeSlider, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        // Column 3 spanning rows 0 and 1 puts the photo to the right of the handle field.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(15, 10, 0, 10);
        mainPanel.add(photoContainer, gridBagConstraints);

        add(mainPanel, BorderLayout.CENTER);
    }


    /** Applies the slider value as zoom factor of the photo */
    void onSizeChanged(ChangeEvent evt)
    {
        // Float division keeps tenths: a slider value of 25 gives zoom 2.5, and the minimum of 10
        // gives 1.0.
        photoEditor.setZoom((float)sizeSlider.getValue() / 10);
    }


    /** Initializes user interface */
    @Override
    protected void initializeComponents()
    {
        // Wait cursor during loading time
        parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The load task is queued before initializeIfNeeded creates the widgets that its
        // runSwingUpdate writes to.
        context.getThreadPool().invokeInBackground(new ProfileLoadTask(this));

        initializeIfNeeded();

        // This is created here rather than in initializeIfNeeded, and added without a constraint,
        // so BorderLayout puts it in CENTER above the slider.
        photoEditor = new ImageDropPanel(128, 128);
        photoContainer.add(photoEditor);

        // This is a client property some look-and-feels read to draw a smaller slider; others
        // ignore it.
        sizeSlider.putClientProperty("JComponent.sizeVariant", "small");
        sizeSlider.setOpaque(false);

        if (userPreferences.loginName != null)
            handleField.setText(userPreferences.loginName);

        // Copies the dialog's left-to-right or right-to-left orientation to this panel and all its
        // children.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }


    /** Place modified image into ObjectRecord field */
    final boolean encodePhotoToProfile()
    {
        // For an unmodified photo it returns false and leaves objectData as loaded, so the save
        // task skips saveAttachment.
        if (photoEditor.isImageModified() == false)
            return false;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The image is encoded as JPEG in memory. An empty result is stored as null, yet the
        // method still returns true, so the attachment is still saved.
        photoEditor.saveImage("jpg", bos);
        profileData.objectData = bos.toByteArray();
        if (profileData.objectData.length == 0)
            profileData.objectData = null;

        return true;
    }


    /** Save settings */
    public boolean doOk(boolean installSettings)
    {
        // bInitialized is not declared here. If the panel was never built, nothing is compared or
        // saved, and OK still succeeds.
        if (bInitialized == false)
            return true;

        // Check if photo or handle field modified
        if (handleField.getText().equals(userPreferences.loginName) == false ||
            photoEditor.isImageModified())
        {
            // This is also reached when loginName is null, since String.equals(null) is false, so
            // any handle text, even empty, counts as a change.
            profileModified = true;
        }

        // Check if visibility changed
        boolean visibilityChanged = false;
        if (showName != nameCheckBox.isSelected() ||
            showHandle != handleCheckBox.isSelected() ||
            showEmail != emailCheckBox.isSelected() ||
            showPartialName != partialNameCheckBox.isSelected())
        {
            visibilityChanged = true;
        }


        ProfileSaveTask saveTask = new ProfileSaveTask(this);

        // Only visibility or photo changes need remote writes, and each such save gets a fresh
        // flag before the task is queued so run can signal it. A handle-only change skips the
        // database and runs the user-info update on the calling thread.
        if (visibilityChanged || photoEditor.isImageModified())
        {
            saveWaitObj = new CompletionFlag();
            context.getThreadPool().invokeInBackground(saveTask);
        }
        else if (profileModified)
            saveTask.runSwingUpdate();

        return true;
    }


    /**
    *   Gets the title of this panel.
    */
    @Override
    public String getTitle()
    {
        return messengerStrings.getString("Messenger\\Public_Profile");
    }


    /**
    *   Checks of settings on provided tab index have been changed.
    */
    @Override
    public boolean isModified(int nTabIndex)
    {
        // Only index 0 can report a change; every other index returns false.
        if (nTabIndex == 0)
            return profileModified;
        return false;
    }


    /**
    *   Returns an icon for this panel.
    */
    @Override
    public ImageIcon getIcon(PluggablePanelInterface.IconType eType)
    {
        // Large icon
        if (eType == PluggablePanelInterface.IconType.LARGE)
            return IconRegistry.getIcon("SpecialViewMessengerIcon");
        // Small icon
        else
            return null;
    }


    /** Loads data: user profile and photo */
    void loadProfile(boolean installFlag)
    {
        // Load user visibility in public search
        RemoteProcedureInterface proc = globalPool.getRemoteProcedure("GV_SelectUserPublicProfile_650", 1, null);
        // The single short parameter is passed as 0, and only the first returned row is read.
        proc.setParamValue(0, (short)0);
        // Execute query to load record
        proc.executeQuery(true);
        if (proc.moveNext())
        {
            try {
                // All four columns go into locals first, so if any read throws, the fields keep
                // their earlier values instead of a partial mix.
                int fieldIndex = 0;
                boolean    showName = proc.getBoolean(fieldIndex++);
                boolean    showHandle = proc.getBoolean(fieldIndex++);
                boolean    showEmail = proc.getBoolean(fieldIndex++);
                boolean    showPartialName = proc.getBoolean(fieldIndex++);

                this.showName = showName;
                this.showHandle = showHandle;
                this.showEmail = showEmail;
                this.showPartialName = showPartialName;
            } catch (Throwable t) {
                UVCLogger.logException(t, "GV_SelectUserPublicProfile_650: " + t, false);
            }
        }
        // The procedure is closed whether a row was found or not, and even after a failed read,
        // because the catch swallows the error.
        proc.close();

        // Retrieve user image from DB
        ResultSetInterface result = new BlobAttachments(0, 1, 15, Integer.toString(globalPool.getUserIDCode()),
                                                        globalPool.getUserIDCode(), context).selectAttachments();
        // A null result returns early and leaves profileData untouched, so runSwingUpdate sees
        // code and data as before.
        if (result == null)
            return;

        if (result.moveNext())
        {
            // Read data (image blob) to object record
            try {
                // Unlike the flags, these columns are assigned straight into profileData in the
                // order code, table ref code, type, blob, flags. A failed read keeps the columns
                // already copied, and the rest stay unchanged.
                int field = 0;
                profileData.code = result.getLong(field++);
                profileData.tableRefCode = result.getLong(field++);
                profileData.objectType = result.getShort(field++);
                profileData.objectData = result.getBlob(field++);
                profileData.bitFlags = result.getShort(field++);
            } catch (Throwable t) {
                UVCLogger.logException(t, "PROCTYPE_SelectBlobAttachment: " + t, false);
            }
        }
        result.close();
    }
}
