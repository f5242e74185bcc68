/*
 * Shows a read-only General tab for one FileAttachment: its icon, owner, file name, path, size,
 * three timestamps and whether it is held offline. The constructor builds the widgets first and
 * then fills them from the entry, so populateFields can rely on every component already existing.
 * populateFields may first refresh the entry from the database, then copies its values into the
 * text fields. Nothing is written back, because doOk returns true without reading any field.
 */
package app.attachments;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.richtext.ThemedSeparator;
import com.dorritix.module.AbstractDetailPanel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.io.File;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import resources.FileStoreState;

//CheckStyle:ClassDataAbstractionCoupling OFF
public class AttachmentPropertiesModel extends AbstractDetailPanel {
    /**
     * Attachment on display; populateFields reads it again each time it runs.
     */
    private FileAttachment entry;
    private AbstractApplication application;
    /**
     * localeBundle supplies most captions; mainBundle supplies only the description caption.
     */
    private ResourceBundle localeBundle = FileStoreState.BundleRegistry.getBundle("Resources/LocaleInfo");
    private ResourceBundle mainBundle = FileStoreState.BundleRegistry.getBundle("Resources/MainPackage/LocaleInfo");
	private JCheckBox offlineCheckBox;
    private JTextField descriptionField;
    private JLabel iconLabel;
    private JTextField nameField;
    private JTextField stampField;
    private JLabel descriptionLabel;
    private JLabel locationLabel;
    private JLabel stampLabel;
    private JLabel localStampLabel;
    private JLabel sizeLabel;
    private JLabel serverStampLabel;
    private JTextField localStampField;
    private JTextField locationField;
	private JPanel contentPanel;
	private JSeparator separator1;
	private JSeparator separator2;
	private JTextField serverStampField;
	private JTextField sizeField;
	private JTabbedPane tabs;
	private SectionHeader attributesHeader;
    //CheckStyle:MagicNumber OFF
    
	public AttachmentPropertiesModel(final FileAttachment entry, final AbstractApplication application) {
        // Must run before populateFields, which writes into the components created there.
        initComponents();
        this.entry = entry;
        this.application = application;
        populateFields();
    }

	
	public void populateFields() {
		// A non-zero state with no done time triggers a refresh through AttachmentUtils before any
		// value is read, so the fields show the refreshed entry. A zero state skips it, and so
		// does an entry that already has a done time.
		if (entry.getState() != 0 && entry.getDoneTime() == null) {
			AttachmentUtils.refreshFileFromDb(entry, application,false);
		}
		
        try {
        	// Without a path no icon is set. Any failure during the lookup is swallowed and leaves
        	// the label without an icon.
        	if(entry.getPath()!= null) {
        		this.iconLabel.setIcon(this.application.getDesktopExtensions().getNativeFileIcon(new File(entry.getPath()), 32));
        	}
        } catch (Throwable t) {
            // the icon is optional
        }

        // The top field next to the icon shows the owner, while the field captioned as the
        // description shows the file name.
        this.nameField.setText(entry.getOwner());
		this.descriptionField.setText(entry.getFileName());
		this.locationField.setText(entry.getPath());
		// Size goes through Utils.formatByteSize with false as its second argument.
		this.sizeField.setText(Utils.formatByteSize(entry.getSize(), false));
		
		DateFormat defaultFormat = LocaleUtils.getDateTimeFormat();
		// An absent timestamp becomes an empty string instead of being formatted. The start time
		// fills the field captioned File_Stamp, and the stop time fills the one captioned
		// Local_File_Stamp.
		this.stampField.setText(entry.getStartTime() == null ? "" : defaultFormat.format(entry.getStartTime()));
		this.localStampField.setText(entry.getStopTime() == null ? "" : defaultFormat.format(entry.getStopTime()));
		// The server stamp is formatted from the done time only when isFinished returns true;
		// otherwise it is blank.
		this.serverStampField.setText(entry.isFinished() == false ? "" : defaultFormat.format(entry.getDoneTime()));
		// The box is ticked for any non-zero state. initComponents disables it, so it only reports
		// the state.
		this.offlineCheckBox.setSelected(entry.getState() != 0);
	
	}

    /**
     * Nothing runs on show, since the fields are filled at construction and by explicit
     * populateFields calls.
     */
    @Override
    public void componentShown() {

    }

    /**
     * Always returns true and reads no field, so text typed into the fields is not kept.
     */
    @Override
    public boolean doOk(final boolean excuteChange) {
        return true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    //CheckStyle:JavaNCSS OFF
    //CheckStyle:ExecutableStatementCount OFF
	private void initComponents() {
        // CheckStyle:MagicNumber OFF
        this.tabs = new javax.swing.JTabbedPane();
        // Grid rows in contentPanel, top to bottom: 0 icon and owner, 1 separator2, 3 description,
        // 4 location, 5 size, 6 separator1, 7 file stamp, 9 local stamp, 10 server stamp, 11
        // attributes header, 12 offline box. Rows 2 and 8 stay empty.
        this.contentPanel = new LayoutPanel();
        this.attributesHeader = new SectionHeader();
        this.iconLabel = new javax.swing.JLabel();
        this.nameField = new com.dorritix.ui.color.ThemedTextField();
        this.descriptionLabel = new javax.swing.JLabel();
        this.descriptionField = new com.dorritix.ui.color.ThemedTextField();
        this.locationLabel = new javax.swing.JLabel();
        this.locationField = new com.dorritix.ui.color.ThemedTextField();
        this.separator1 = new ThemedSeparator();
        this.stampLabel = new javax.swing.JLabel();
        this.stampField = new com.dorritix.ui.color.ThemedTextField();
        this.localStampLabel = new javax.swing.JLabel();
        this.localStampField = new com.dorritix.ui.color.ThemedTextField();
        this.separator2 = new ThemedSeparator();
        this.offlineCheckBox = new StyledCheckBox();
        this.sizeLabel = new javax.swing.JLabel();
        this.sizeField = new com.dorritix.ui.color.ThemedTextField();
        this.serverStampLabel = new javax.swing.JLabel();
        this.serverStampField = new com.dorritix.ui.color.ThemedTextField();

        this.setLayout(new java.awt.BorderLayout());

        tabs.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        this.contentPanel.setLayout(new java.awt.GridBagLayout());

        this.attributesHeader.setTitle(localeBundle.getString("Attributes"));
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the header spans the rest of its
        // row. The top inset of 20, against 10 elsewhere, sets it apart from the stamps above.
        GridBagConstraints gridBagConstraints_5 = new java.awt.GridBagConstraints();
        gridBagConstraints_5.gridx = 0;
        gridBagConstraints_5.gridy = 11;
        gridBagConstraints_5.gridwidth = 0;
        gridBagConstraints_5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_5.weightx = 1.0;
        gridBagConstraints_5.insets = new java.awt.Insets(20, 10, 0, 10);
        this.contentPanel.add(this.attributesHeader, gridBagConstraints_5);

        // Column 0 holds the icon and every caption, each anchored to the line start with a left
        // inset of 10.
        GridBagConstraints gridBagConstraints_4 = new java.awt.GridBagConstraints();
        gridBagConstraints_4.gridx = 0;
        gridBagConstraints_4.gridy = 0;
        gridBagConstraints_4.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints_4.insets = new java.awt.Insets(10, 10, 0, 0);
        this.contentPanel.add(this.iconLabel, gridBagConstraints_4);

        // One column makes each field's preferred width tiny, so its width comes from the
        // HORIZONTAL fill and the grid's weights, not from its text.
        this.nameField.setColumns(1);
        GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
        gridBagConstraints_2.gridx = 1;
        gridBagConstraints_2.gridy = 0;
        // The owner field spans to the row end and takes spare width through weightx 1.0. The
        // fields in later rows of column 1 set no weight of their own.
        gridBagConstraints_2.gridwidth = 0;
        gridBagConstraints_2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.weightx = 1.0;
        gridBagConstraints_2.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.nameField, gridBagConstraints_2);

        this.descriptionLabel.setText(mainBundle.getString("Description:"));
        GridBagConstraints gridBagConstraints_9 = new java.awt.GridBagConstraints();
        gridBagConstraints_9.gridx = 0;
        gridBagConstraints_9.gridy = 3;
        gridBagConstraints_9.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints_9.insets = new java.awt.Insets(10, 10, 0, 0);
        this.contentPanel.add(this.descriptionLabel, gridBagConstraints_9);

        this.descriptionField.setColumns(1);
        GridBagConstraints gridBagConstraints_10 = new java.awt.GridBagConstraints();
        gridBagConstraints_10.gridx = 1;
        gridBagConstraints_10.gridy = 3;
        gridBagConstraints_10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_10.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.descriptionField, gridBagConstraints_10);

        this.locationLabel.setText(localeBundle.getString("Location:"));
        GridBagConstraints gridBagConstraints_11 = new java.awt.GridBagConstraints();
        gridBagConstraints_11.gridx = 0;
        gridBagConstraints_11.gridy = 4;
        gridBagConstraints_11.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints_11.insets = new java.awt.Insets(10, 10, 0, 0);
        this.contentPanel.add(this.locationLabel, gridBagConstraints_11);

        this.locationField.setColumns(1);
        GridBagConstraints gridBagConstraints_12 = new java.awt.GridBagConstraints();
        gridBagConstraints_12.gridx = 1;
        gridBagConstraints_12.gridy = 4;
        gridBagConstraints_12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_12.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.locationField, gridBagConstraints_12);

        GridBagConstraints gridBagConstraints_13 = new java.awt.GridBagConstraints();
        gridBagConstraints_13.gridx = 0;
        gridBagConstraints_13.gridy = 6;
        // Spans the full row at row 6, between size at row 5 and the file stamp at row 7.
        gridBagConstraints_13.gridwidth = 0;
        gridBagConstraints_13.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_13.insets = new java.awt.Insets(10, 10, 0, 10);
        this.contentPanel.add(this.separator1, gridBagConstraints_13);

        this.stampLabel.setText(localeBundle.getString("File_Stamp:"));
        GridBagConstraints gridBagConstraints_14 = new java.awt.GridBagConstraints();
        gridBagConstraints_14.gridx = 0;
        gridBagConstraints_14.gridy = 7;
        gridBagConstraints_14.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints_14.insets = new java.awt.Insets(10, 10, 0, 0);
        this.contentPanel.add(this.stampLabel, gridBagConstraints_14);

        this.stampField.setColumns(1);
        GridBagConstraints gridBagConstraints_15 = new java.awt.GridBagConstraints();
        gridBagConstraints_15.gridx = 1;
        gridBagConstraints_15.gridy = 7;
        gridBagConstraints_15.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_15.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.stampField, gridBagConstraints_15);

        this.localStampLabel.setText(localeBundle.getString("Local_File_Stamp:"));
        GridBagConstraints gridBagConstraints_16 = new java.awt.GridBagConstraints();
        gridBagConstraints_16.gridx = 0;
        gridBagConstraints_16.gridy = 9;
        gridBagConstraints_16.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints_16.insets = new java.awt.Insets(10, 10, 0, 0);
        this.contentPanel.add(this.localStampLabel, gridBagConstraints_16);

        this.localStampField.setColumns(1);
        GridBagConstraints gridBagConstraints_17 = new java.awt.GridBagConstraints();
        gridBagConstraints_17.gridx = 1;
        gridBagConstraints_17.gridy = 9;
        gridBagConstraints_17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_17.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.localStampField, gridBagConstraints_17);

        GridBagConstraints gridBagConstraints_18 = new java.awt.GridBagConstraints();
        gridBagConstraints_18.gridx = 0;
        gridBagConstraints_18.gridy = 1;
        // separator2 sits at row 1, right under the icon and owner row, even though it is added
        // late. GridBagLayout places components by gridy, not by the order they are added.
        gridBagConstraints_18.gridwidth = 0;
        gridBagConstraints_18.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_18.insets = new java.awt.Insets(10, 10, 0, 10);
        this.contentPanel.add(this.separator2, gridBagConstraints_18);

        this.offlineCheckBox.setText(localeBundle.getString("FileAvailableOffline"));
        // Disabled so the user cannot change the state it shows; populateFields sets its value.
        this.offlineCheckBox.setEnabled(false);
        GridBagConstraints gridBagConstraints_19 = new java.awt.GridBagConstraints();
        gridBagConstraints_19.gridx = 1;
        gridBagConstraints_19.gridy = 12;
        gridBagConstraints_19.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        // weighty 1.0 on the last row gives it all spare height, and the FIRST_LINE_START anchor
        // keeps the box at its top left, so the form stays packed at the top of the tab.
        gridBagConstraints_19.weighty = 1.0;
        gridBagConstraints_19.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.offlineCheckBox, gridBagConstraints_19);


        this.sizeLabel.setText(localeBundle.getString("Size:"));
        GridBagConstraints gridBagConstraints_20 = new java.awt.GridBagConstraints();
        gridBagConstraints_20.gridx = 0;
        gridBagConstraints_20.gridy = 5;
        gridBagConstraints_20.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints_20.insets = new java.awt.Insets(10, 10, 0, 0);
        this.contentPanel.add(this.sizeLabel, gridBagConstraints_20);

        this.sizeField.setColumns(1);
        GridBagConstraints gridBagConstraints_21 = new java.awt.GridBagConstraints();
        gridBagConstraints_21.gridx = 1;
        gridBagConstraints_21.gridy = 5;
        gridBagConstraints_21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_21.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.sizeField, gridBagConstraints_21);

        this.serverStampLabel.setText(localeBundle.getString("Server_File_Stamp:"));
        GridBagConstraints gridBagConstraints_22 = new java.awt.GridBagConstraints();
        gridBagConstraints_22.gridx = 0;
        gridBagConstraints_22.gridy = 10;
        gridBagConstraints_22.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints_22.insets = new java.awt.Insets(10, 10, 0, 0);
        this.contentPanel.add(this.serverStampLabel, gridBagConstraints_22);

        this.serverStampField.setColumns(1);
        GridBagConstraints gridBagConstraints_23 = new java.awt.GridBagConstraints();
        gridBagConstraints_23.gridx = 1;
        gridBagConstraints_23.gridy = 10;
        gridBagConstraints_23.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_23.insets = new java.awt.Insets(10, 20, 0, 10);
        this.contentPanel.add(this.serverStampField, gridBagConstraints_23);

        // The whole grid sits in a single tab, which fills the BorderLayout center. The tabs'
        // empty border leaves 5 pixels on three sides and none at the bottom.
        tabs.addTab(localeBundle.getString("General"),contentPanel);
        this.add(tabs, BorderLayout.CENTER);
	}

}
