/*
 * Shows a read-only summary of one attachment. Construction builds a single-tab form, then refresh
 * copies the attachment's name, description, local path, formatted size, three timestamps and
 * offline flag into its fields. When the attachment is marked offline but has no local stamp,
 * refresh first reloads it from the database through FileAttachmentUtils, so the fields show the
 * reloaded values. The native file icon is looked up through the application's desktop extensions
 * only when a local path exists. The dialog callbacks do nothing, so nothing shown here is written
 * back.
 */
package app.attachments2;

import com.dorritix.ui.LengthSeparator;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.ui.widgets.DetailTextField;
import com.dorritix.module.AbstractDetailPanel;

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
import resources.AppResources;

public class FilePropertiesPanel extends AbstractDetailPanel {

	private final com.dorritix.core.AbstractApplication application;
	/**
	 * The attachment that refresh reads from; it is also the object handed to
	 * FileAttachmentUtils.refreshAttachmentFromDb when a reload is needed.
	 */
	private final Attachment file;
	/**
	 * Supplies most label texts and the tab title; only the description label reads from
	 * mainResources.
	 */
	private final ResourceBundle resources = AppResources.Messages.getBundle("Resources/LocaleInfo"); //$NON-NLS-1$
	private final ResourceBundle mainResources = AppResources.Messages.getBundle("Resources/MainPackage/LocaleInfo"); //$NON-NLS-1$
	private JCheckBox offlineCheckBox;
	private JTextField descriptionField;
	private JLabel iconLabel;
	private JTextField nameField;
	private JTextField fileStampField;
	private JLabel descriptionLabel;
	private JLabel locationLabel;
	private JLabel fileStampLabel;
	private JLabel localStampLabel;
	private JLabel sizeLabel;
	private JLabel serverStampLabel;
	private JTextField localStampField;
	private JTextField locationField;
	private JPanel contentPanel;
	private JSeparator topSeparator;
	private JSeparator bottomSeparator;
	private JTextField serverStampField;
	private JTextField sizeField;
	private JTabbedPane tabs;
	private TitledSeparatorPanel attributesSection;

	/**
	 * Order matters: initComponents must create every label and field before refresh writes into
	 * them, and file and application must be set before refresh reads them, so the panel is filled
	 * once construction ends.
	 */
	public FilePropertiesPanel(Attachment file, com.dorritix.core.AbstractApplication application) {
		initComponents();
		this.file = file;
		this.application = application;
		refresh();
	}

	/**
	 * Can be called again after the attachment changes; each call rewrites every text field and
	 * the checkbox, but the icon keeps its previous value when there is no local path or the
	 * lookup throws.
	 */
	public final void refresh() {
		// Any non-zero offline flag counts as offline; for such an attachment a missing local
		// stamp triggers the database reload before any field is read.
		if (file.getOfflineFlag() != 0 && file.getLocalStamp() == null)	{
			FileAttachmentUtils.refreshAttachmentFromDb(file, application, false);
		}
		// Any Throwable from the icon lookup is swallowed, so a failing desktop call cannot stop
		// the text fields from being filled; 32 requests the large icon size.
		try {
			if( file.getLocalPath() != null ) {
				iconLabel.setIcon(application.getDesktopExtensions().getNativeFileIcon(new File(file.getLocalPath()), 32));
			}
		}
		catch(Throwable t) {
			// the icon is optional
		}
		nameField.setText(file.getName());
		descriptionField.setText(file.getDescription());
		locationField.setText(file.getLocalPath());
		// Size is shown as StringUtils.formatSize renders it rather than as a raw number.
		sizeField.setText(com.dorritix.utils.StringUtils.formatSize(file.getSize(), false));
		// One locale date-time format serves all three stamps; a null stamp shows as an empty
		// field instead of reaching format, which does not accept null.
		DateFormat df = com.dorritix.utils.LocaleUtils.getDateTimeFormat();
		fileStampField.setText(file.getFileStamp() == null ? "" : df.format(file.getFileStamp()));
		serverStampField.setText(file.getServerStamp() == null ? "" : df.format(file.getServerStamp()));
		// The local stamp is tested with hasLocalStamp instead of a null check, so whatever that
		// method treats as missing also shows as empty.
		localStampField.setText(!file.hasLocalStamp() ? "" : df.format(file.getLocalStamp()));
		// Uses the same non-zero test as the reload check above; the checkbox is disabled in
		// initComponents, so it only displays the flag.
		offlineCheckBox.setSelected(file.getOfflineFlag() != 0);
	}

	/**
	 * Nothing happens when the panel is shown; values are loaded in the constructor and otherwise
	 * only through refresh.
	 */
	@Override
	public void componentShown()
	{
	}

	/**
	 * Accepts whatever fullFlag is and writes nothing back to the attachment.
	 */
	@Override
	public boolean doOk(boolean fullFlag)
	{
		return true;
	}

	/**
	 * Builds the General tab as a GridBagLayout with labels in column 0 and fields in column 1,
	 * one row per property. Components are added out of row order, so the gridy values, not the
	 * add order, decide the layout; rows 2 and 8 hold nothing and take no height.
	 */
	private void initComponents() {
		tabs = new JTabbedPane();
		contentPanel = new OpaquePanel();
		attributesSection = new TitledSeparatorPanel();
		iconLabel = new JLabel();
		nameField = new DetailTextField();
		descriptionLabel = new JLabel();
		descriptionField = new DetailTextField();
		locationLabel = new JLabel();
		locationField = new DetailTextField();
		topSeparator = new LengthSeparator();
		fileStampLabel = new JLabel();
		fileStampField = new DetailTextField();
		localStampLabel = new JLabel();
		localStampField = new DetailTextField();
		bottomSeparator = new LengthSeparator();
		offlineCheckBox = new LocalizedCheckBox();
		sizeLabel = new JLabel();
		sizeField = new DetailTextField();
		serverStampLabel = new JLabel();
		serverStampField = new DetailTextField();

		setLayout(new BorderLayout());

		// Empty border of 5 pixels on the top, left and right, and none at the bottom.
		tabs.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		contentPanel.setLayout(new java.awt.GridBagLayout());

		attributesSection.setTitle(resources.getString("Attributes")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Row 11 places the attributes heading after the server stamp row; the 20-pixel top inset
		// sets it apart from the stamps above.
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 10);
		contentPanel.add(attributesSection, gridBagConstraints);

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(iconLabel, gridBagConstraints1);

		// One column keeps the field's preferred width tiny, so its width comes from the
		// horizontal fill and the column's share of space rather than from the text length; the
		// other fields use the same setting.
		nameField.setColumns(1);
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		// The name spans from column 1 to the end of the row and carries the weightx of 1.0 that
		// lets column 1 take the extra width; the fields below with HORIZONTAL fill then stretch
		// with it.
		gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(nameField, gridBagConstraints2);

		// This label reads from mainResources while the others use resources, so each key must
		// exist in its own bundle.
		descriptionLabel.setText(mainResources.getString("Description:")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints3.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(descriptionLabel, gridBagConstraints3);

		descriptionField.setColumns(1);
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 3;
		gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(descriptionField, gridBagConstraints4);

		locationLabel.setText(resources.getString("Location:")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 4;
		gridBagConstraints5.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints5.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(locationLabel, gridBagConstraints5);

		locationField.setColumns(1);
		java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 4;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(locationField, gridBagConstraints6);

		java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		// topSeparator sits in row 6, splitting the description, location and size rows from the
		// stamp rows.
		gridBagConstraints7.gridy = 6;
		gridBagConstraints7.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.insets = new java.awt.Insets(10, 10, 0, 10);
		contentPanel.add(topSeparator, gridBagConstraints7);

		fileStampLabel.setText(resources.getString("File_Stamp:")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 7;
		gridBagConstraints8.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints8.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(fileStampLabel, gridBagConstraints8);

		fileStampField.setColumns(1);
		java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
		gridBagConstraints9.gridx = 1;
		gridBagConstraints9.gridy = 7;
		gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(fileStampField, gridBagConstraints9);

		localStampLabel.setText(resources.getString("Local_File_Stamp:")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 9;
		gridBagConstraints10.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints10.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(localStampLabel, gridBagConstraints10);

		localStampField.setColumns(1);
		java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 9;
		gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(localStampField, gridBagConstraints11);

		java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		// bottomSeparator is placed in row 1, directly under the icon and name row.
		gridBagConstraints12.gridy = 1;
		gridBagConstraints12.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.insets = new java.awt.Insets(10, 10, 0, 10);
		contentPanel.add(bottomSeparator, gridBagConstraints12);

		offlineCheckBox.setText(resources.getString("FileAvailableOffline")); // NOI18N
		// Disabled so the offline flag cannot be changed here; refresh sets its checked state.
		offlineCheckBox.setEnabled(false);
		java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.gridy = 12;
		gridBagConstraints13.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		// As the only component with weighty, the checkbox in the last row takes all spare height,
		// and the FIRST_LINE_START anchor keeps it at the top of that space, so the form stays
		// packed at the top.
		gridBagConstraints13.weighty = 1.0;
		gridBagConstraints13.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(offlineCheckBox, gridBagConstraints13);

		sizeLabel.setText(resources.getString("Size:")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 5;
		gridBagConstraints14.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints14.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(sizeLabel, gridBagConstraints14);

		sizeField.setColumns(1);
		java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
		gridBagConstraints15.gridx = 1;
		gridBagConstraints15.gridy = 5;
		gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints15.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(sizeField, gridBagConstraints15);

		serverStampLabel.setText(resources.getString("Server_File_Stamp:")); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 10;
		gridBagConstraints16.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints16.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(serverStampLabel, gridBagConstraints16);

		serverStampField.setColumns(1);
		java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
		gridBagConstraints17.gridx = 1;
		gridBagConstraints17.gridy = 10;
		gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints17.insets = new java.awt.Insets(10, 20, 0, 10);
		contentPanel.add(serverStampField, gridBagConstraints17);

		// General is the only tab; the tabbed pane then fills the centre of this panel's
		// BorderLayout.
		tabs.addTab(resources.getString("General"), contentPanel); // NOI18N

		add(tabs, java.awt.BorderLayout.CENTER);
	}

}
