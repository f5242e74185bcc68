package com.dorritix;

import app.prefs.UserSettings;

import app.database.DatabaseSession;
import resources.BundleRegistry;
import com.dorritix.border.EdgeBorder;
import com.dorritix.core.AbstractApplication;
import com.dorritix.h.renderer.ComboBoxListRenderer;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.EditableList;
import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.HtmlPane;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.StyledScrollPane;
import com.dorritix.richtext.ThemedSplitPane;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves as its own ActionListener for the three link buttons and the OK action, and as the
 * ListSelectionListener of the category list.
 */
public final class AboutDialog extends CancelableDialog
		implements ActionListener, ListSelectionListener{
	/**
	 * Stores the caller's list by reference; the constructor does not copy it.
	 */
	ArrayList/*<ContactData>*/ items;
	private Frame owner;
	private StyledScrollPane listScroll;
	private EditableList categoryList;
	private AbstractApplication application;
	/**
	 * URL text opened by the HomePageAction branch; the constructor also shows the same string as
	 * the home page button's label.
	 */
	private String homePageUrl;
	/**
	 * Field initializers run after the super constructor and before the constructor body, so this
	 * bundle is ready when initComponents reads localized strings from it.
	 */
	ResourceBundle resources = BundleRegistry.getBundle("Resources/LocaleInfo");
	private javax.swing.JLabel copyrightLabel;
	private javax.swing.JLabel editionLabel;
	private javax.swing.JPanel cardPanel;
	private javax.swing.JEditorPane licenseEditor;
	private javax.swing.JLabel expiresLabel;
	private javax.swing.JLabel renewExpiresLabel;
	private javax.swing.JLabel expiresValue;
	/**
	 * Left package-private, like the other file store value labels and fileStoreSubscribeButton,
	 * so classes of this package can reach them. The constructor never sets their texts, so they
	 * keep the placeholders set in initComponents.
	 */
	JLabel renewExpiresValue;
	private SectionHeader fileStoreNameField;
	private javax.swing.JLabel fileStoreTypeLabel;
	JLabel fileStoreTypeValue;
	private javax.swing.JButton homePageButton;
	private javax.swing.JLabel logoLabel;
	private javax.swing.JLabel secondLogoLabel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JLabel memberSinceLabel;
	private javax.swing.JLabel fileStoreMemberSinceLabel;
	private javax.swing.JLabel memberSinceValue;
	JLabel fileStoreMemberSinceValue;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel spacerPanel;
	private javax.swing.JPanel aboutPanel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel licensePanel;
	private javax.swing.JPanel aboutCard;
	private javax.swing.JPanel subscriptionCard;
	private javax.swing.JPanel subscriptionPanel;
	private javax.swing.JScrollPane tableScroll;
	private javax.swing.JScrollPane licenseScroll;
	private javax.swing.JSeparator separator;
	private javax.swing.JSeparator aboutSeparator;
	private javax.swing.JSplitPane splitPane;
	JButton fileStoreSubscribeButton;
	private javax.swing.JButton subscribeGoldButton;
	private javax.swing.JLabel subscriptionStatusLabel;
	private javax.swing.JLabel fileStoreStatusLabel;
	private javax.swing.JLabel statusValue;
	JLabel fileStoreStatusValue;
	private javax.swing.JLabel subscriptionTypeLabel;
	private javax.swing.JLabel subscriptionTypeValue;
	private javax.swing.JTable fileTable;

	/** Creates new form AboutDialog */
	public AboutDialog(Frame parent, boolean modal, ArrayList items,
			String path, AbstractApplication application){
		super(parent, modal);
		// Must run before anything else below, because every widget field stays null until
		// initComponents creates it.
		initComponents();
		// Row height is set here because initComponents creates the table with the default height;
		// 38 pixels leaves room for taller cells.
		fileTable.setRowHeight(38);
		owner = parent;
		this.application = application;
		this.items = items;
		this.homePageUrl = path;
		// Reads the sign-in state once; both the edition branch below and the background updater
		// use this same snapshot.
		boolean hasPass = application.getGlobalPool().isSignedIn();
		// The preference object must be a UserSettings, or the cast throws ClassCastException and
		// the dialog is never built.
		UserSettings preferenceData = (UserSettings)application.getUserPreferenceData();
		homePageButton.setText(path);
		// Each action command is one of the literals that actionPerformed tests, so renaming one
		// side without the other silently disables the button.
		homePageButton.setActionCommand("HomePageAction");
		homePageButton.addActionListener(this);
		subscribeGoldButton.setActionCommand("SubscribeGoldAction");
		subscribeGoldButton.addActionListener(this);
		fileStoreSubscribeButton.setActionCommand("SubscribeFileServerAction");
		fileStoreSubscribeButton.addActionListener(this);
		// The OK action is created with the command name OkAction and this dialog as an argument,
		// which matches the OkAction branch in actionPerformed.
		okButton.setAction(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo",
				"Ok", "OkAction", this));
		// The category list is built here rather than in initComponents, and it becomes the split
		// pane's left side.
		listScroll = new StyledScrollPane();
		categoryList = new EditableList();
		// Single selection keeps at most one index for valueChanged to turn into a card name.
		categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		categoryList.setFixedCellHeight(30);
		categoryList.setTransparent(true);
		categoryList.setCellRenderer(new ComboBoxListRenderer(true));
		// Uses the second of the theme's tab gradient colors as the list's background.
		listScroll.setViewportBackground(true,
				LafHelper.getTabGradientColors()[1]);
		listScroll.setPreferredSize(new Dimension(150, 50));
		listScroll.setViewportView(categoryList);
		listScroll.setBorder(new EdgeBorder(true, true, true, true, null));
		// Order matters: index 0 to 3 becomes card1 to card4 in valueChanged. General shows the
		// about card, Subscription the subscription card, Installed_Themes the table, and
		// License/Legal the license page.
		categoryList.setListData(new String[]{resources.getString("General"),
				resources.getString("Subscription"),
				resources.getString("Installed_Themes"),
				resources.getString("License/Legal")});
		// Index 0 is selected before the listener is attached, so valueChanged does not run now.
		// card1 is visible anyway, because a CardLayout starts on the first card added.
		categoryList.setSelectedIndex(0);
		categoryList.getSelectionModel().addListSelectionListener(this);
		splitPane.setLeftComponent(listScroll);
		copyrightLabel.setText("<html><p align=\"center\">" +
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
				"AboutTextCopyright") + "</html>");
		// A paid edition needs both a signed-in pool and membership in GOLD1 or CORP1. GOLD1 is
		// tested first, so a user in both workgroups gets the gold texts.
		if(hasPass && preferenceData.belongsToWorkgroup(new String[]{"GOLD1",
				"CORP1"})){
			if(preferenceData.belongsToWorkgroup(new String[]{"GOLD1"})){
				editionLabel.setText("<html><p align=\"center\"><b>Kestrel Gold " +
						"Edition</b><br>Version 7.5</html>");
				subscriptionTypeValue.setText("Kestrel Gold Edition");
			} else{
				editionLabel.setText("<html><p align=\"center\"><b>Kestrel " +
						"Business Edition</b><br>Version 7.5</html>");
				subscriptionTypeValue.setText("Kestrel Business Edition");
				// Only the business branch hides the upgrade button; the gold branch keeps it and
				// relabels it as a renewal below.
				subscribeGoldButton.setVisible(false);
			}
			statusValue.setText(resources.getString("Active"));
			// Each date is formatted only when present; a null date leaves the single-space
			// placeholder set in initComponents.
			if(preferenceData.goldDate1 != null){
				expiresValue.setText(LocaleUtils.getSafeDateFormat(
						2).format(preferenceData.goldDate1));
			}
			if(preferenceData.goldDate2 != null){
				memberSinceValue.setText(LocaleUtils.getSafeDateFormat(
						2).format(preferenceData.goldDate2));
			}
			subscribeGoldButton.setText(resources.getString("RenewSubscription"));
		} else{
			editionLabel.setText("<html><p align=\"center\"><b>Kestrel Basic " +
					"Edition</b><br>Version 7.5</html>");
			subscribeGoldButton.setText(resources.getString("Subscribe"));
		}
		// Started after the labels have their first values, with the same sign-in flag and
		// preferences, on the application's thread pool rather than on the calling thread.
		application.getThreadPool().invokeInBackground(new SubscriptionUpdater(this, hasPass,  preferenceData));
		// The model receives this dialog; its columns array supplies both the header value and the
		// width for each table column.
		ContactTableModel tableModel = new ContactTableModel(this);
		fileTable.setModel(tableModel);
		TableColumnModel columnModel = fileTable.getColumnModel();
		// Assumes every entry of columns is a TableColumnInfo and that the array has at least
		// getColumnCount entries; otherwise the cast or the index throws and construction fails.
		for(int i = 0, length = tableModel.getColumnCount(); i < length; i++){
			TableColumn column = columnModel.getColumn(i);
			column.setHeaderValue(tableModel.columns[i]);
			TableColumnInfo columnSettings = (TableColumnInfo)tableModel
					.columns[i];
			column.setPreferredWidth(columnSettings.width);
		}
		// A failed page load is logged and leaves the license card empty, but the rest of the
		// dialog is still built.
		try{
			URL url = BundleRegistry.getResource(getClass(),
					'/' + "HTMLPages/AboutLicense", ".htm");
			licenseEditor.setPage(url);
		} catch(Throwable throwable){
			UVCLogger.logException(throwable, null, true);
		}
		setEscapeEnabled(true);
		// After the helper places the window, it is moved 20 pixels left and 60 up. For example, a
		// position of (400, 300) becomes (380, 240).
		LafHelper.positionWindow(this, true, true);
		Point location = getLocation();
		setLocation(location.x - 20, location.y - 60);
	}

	/** This method is called from within the constructor to
		 * initialize the form.*/
	private void initComponents(){
		// Creates every widget first and lays them out afterwards, so any layout step may use any
		// field. Nothing here reads user data, so all texts are placeholders or localized defaults
		// that the constructor may overwrite.
		okButton = new ToolbarActionButton();
		contentPanel = new JPanel();
		splitPane = new ThemedSplitPane(9, false);
		cardPanel = new JPanel();
		aboutCard = new GradientPanel(this);
		logoLabel = new JLabel();
		aboutPanel = new LayoutPanel(false);
		aboutSeparator = new JSeparator();
		editionLabel = new ShadowLabel(this);
		copyrightLabel = new ShadowLabel(this);
		homePageButton = new StyledButton(ButtonStyle.NORMAL,
				16);
		subscriptionCard = new GradientPanel(this);
		secondLogoLabel = new JLabel();
		subscriptionPanel = new LayoutPanel(false);
		separator = new JSeparator();
		subscriptionTypeLabel = new ShadowLabel(this);
		subscriptionTypeValue = new ShadowLabel(this);
		subscribeGoldButton = new StyledButton(ButtonStyle.NORMAL,
				16);
		subscriptionStatusLabel = new ShadowLabel(this);
		statusValue = new ShadowLabel(this);
		memberSinceLabel = new ShadowLabel(this);
		memberSinceValue = new ShadowLabel(this);
		expiresLabel = new ShadowLabel(this);
		expiresValue = new ShadowLabel(this);
		fileStoreNameField = new SectionHeader();
		fileStoreTypeLabel = new ShadowLabel(this);
		fileStoreTypeValue = new ShadowLabel(this);
		fileStoreSubscribeButton = new StyledButton(ButtonStyle.NORMAL,
				16);
		fileStoreStatusLabel = new ShadowLabel(this);
		fileStoreStatusValue = new ShadowLabel(this);
		fileStoreMemberSinceLabel = new ShadowLabel(this);
		fileStoreMemberSinceValue = new ShadowLabel(this);
		renewExpiresLabel = new ShadowLabel(this);
		renewExpiresValue = new ShadowLabel(this);
		spacerPanel = new LayoutPanel();
		tablePanel = new LayoutPanel();
		tableScroll = new JScrollPane();
		fileTable = new EnhancedTable();
		licensePanel = new LayoutPanel();
		licenseScroll = new JScrollPane();
		licenseEditor = new HtmlPane();
		setTitle(resources.getString("AboutDialog.Form.title"));
		// The content pane has two cells: contentPanel in row 0 takes all spare room, and the OK
		// button sits in a lower row. The empty rows between them have no height.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		// ipadx makes the OK button 40 pixels wider than its minimum width; the 10-pixel insets
		// keep it off the dialog edges.
		gridBagConstraints1.ipadx = 40;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		getContentPane().add(okButton, gridBagConstraints1);

		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		contentPanel.setLayout(new BorderLayout());

		// Cards are added below under the names card1 to card4, which valueChanged rebuilds from
		// the list index.
		cardPanel.setLayout(new CardLayout());

		aboutCard.setLayout(new BorderLayout(8, 0));

		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The icon must be on the classpath: getResource returns null otherwise, and the ImageIcon
		// constructor then throws, so the dialog cannot be created.
		logoLabel.setIcon(new ImageIcon(getClass().getResource(
				"/Icons/UVCLogo64Wide.png")));
		logoLabel.setVerticalAlignment(SwingConstants.TOP);
		logoLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
		aboutCard.add(logoLabel, BorderLayout.NORTH);

		// The about panel uses rows 0, 2, 3 and 8. Empty rows in a GridBagLayout take no height,
		// so only the order of the rows matters.
		aboutPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints2;
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.weightx = 1;
		// The separator spans the full width and stretches horizontally; its 30-pixel bottom inset
		// sets the gap above the edition text.
		gridBagConstraints2.insets = new Insets(0, 10, 30, 10);
		aboutPanel.add(aboutSeparator, gridBagConstraints2);

		editionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		editionLabel.setVerticalAlignment(SwingConstants.TOP);
		editionLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		GridBagConstraints gridBagConstraints3;
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
		aboutPanel.add(editionLabel, gridBagConstraints3);

		copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
		copyrightLabel.setVerticalAlignment(SwingConstants.TOP);
		copyrightLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		GridBagConstraints gridBagConstraints4;
		gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 3;
		gridBagConstraints4.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints4.anchor = GridBagConstraints.NORTH;
		gridBagConstraints4.weighty = 1;
		aboutPanel.add(copyrightLabel, gridBagConstraints4);

		homePageButton.setText("http://www.kestrel.example");
		GridBagConstraints gridBagConstraints5;
		gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 8;
		gridBagConstraints5.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints5.insets = new Insets(0, 0, 10, 0);
		aboutPanel.add(homePageButton, gridBagConstraints5);

		aboutCard.add(aboutPanel, BorderLayout.CENTER);

		cardPanel.add(aboutCard, "card1");

		subscriptionCard.setLayout(new BorderLayout(8, 0));

		// The subscription card needs its own logo label, because a Swing component can sit in
		// only one parent.
		secondLogoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		secondLogoLabel.setIcon(new ImageIcon(getClass().getResource(
				"/Icons/UVCLogo64Wide.png")));
		secondLogoLabel.setVerticalAlignment(SwingConstants.TOP);
		secondLogoLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
		subscriptionCard.add(secondLogoLabel, BorderLayout.NORTH);

		subscriptionPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints6;
		gridBagConstraints6 = new GridBagConstraints();
		// No gridy is set, so it keeps the default RELATIVE row. As the first component added to
		// this panel, the separator lands above row 2.
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new Insets(0, 10, 10, 10);
		subscriptionPanel.add(separator, gridBagConstraints6);

		// Labels go in column 0, values in column 2 and buttons in column 3. Column 1 holds
		// nothing and so adds no width.
		subscriptionTypeLabel.setText(resources.getString("Subscription_Type:"));
		GridBagConstraints gridBagConstraints7;
		gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints7.insets = new Insets(5, 10, 0, 0);
		subscriptionPanel.add(subscriptionTypeLabel, gridBagConstraints7);

		// None and Not_Active stay for users without a paid workgroup, since the constructor
		// overwrites them only in the paid branch.
		subscriptionTypeValue.setText(resources.getString("None"));
		GridBagConstraints gridBagConstraints8;
		gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 2;
		gridBagConstraints8.gridy = 2;
		gridBagConstraints8.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints8.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(subscriptionTypeValue, gridBagConstraints8);

		subscribeGoldButton.setText(resources.getString("Subscribe"));
		GridBagConstraints gridBagConstraints9;
		gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 3;
		gridBagConstraints9.gridy = 2;
		gridBagConstraints9.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints9.insets = new Insets(5, 20, 0, 0);
		subscriptionPanel.add(subscribeGoldButton, gridBagConstraints9);

		subscriptionStatusLabel.setText(resources.getString("Subscription_Status:"));
		GridBagConstraints gridBagConstraints10;
		gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 3;
		gridBagConstraints10.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints10.insets = new Insets(5, 10, 0, 0);
		subscriptionPanel.add(subscriptionStatusLabel, gridBagConstraints10);

		statusValue.setText(resources.getString("Not_Active"));
		GridBagConstraints gridBagConstraints11;
		gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.gridy = 3;
		gridBagConstraints11.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints11.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(statusValue, gridBagConstraints11);

		memberSinceLabel.setText(resources.getString("Member_Since:"));
		GridBagConstraints gridBagConstraints12;
		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 4;
		gridBagConstraints12.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints12.insets = new Insets(5, 10, 0, 0);
		subscriptionPanel.add(memberSinceLabel, gridBagConstraints12);

		memberSinceValue.setText(" ");
		GridBagConstraints gridBagConstraints13;
		gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 2;
		gridBagConstraints13.gridy = 4;
		gridBagConstraints13.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints13.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(memberSinceValue, gridBagConstraints13);

		expiresLabel.setText(resources.getString("Expires_On:"));
		GridBagConstraints gridBagConstraints14;
		gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 5;
		gridBagConstraints14.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints14.insets = new Insets(5, 10, 0, 0);
		subscriptionPanel.add(expiresLabel, gridBagConstraints14);

		expiresValue.setText(" ");
		GridBagConstraints gridBagConstraints15;
		gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 2;
		gridBagConstraints15.gridy = 5;
		gridBagConstraints15.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints15.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(expiresValue, gridBagConstraints15);

		fileStoreNameField.setTitle(resources.getString("FileStore"));
		GridBagConstraints gridBagConstraints16;
		gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 7;
		gridBagConstraints16.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints16.weightx = 1;
		// The 20-pixel top inset opens a gap between the account rows above and the file store
		// section.
		gridBagConstraints16.insets = new Insets(20, 10, 2, 10);
		subscriptionPanel.add(fileStoreNameField, gridBagConstraints16);

		fileStoreTypeLabel.setText(resources.getString("File_Store_Type:"));
		GridBagConstraints gridBagConstraints17;
		gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 0;
		gridBagConstraints17.gridy = 8;
		gridBagConstraints17.anchor = GridBagConstraints.LINE_START;
		// The file store rows use a 20-pixel left inset instead of 10, which indents them under
		// the section header.
		gridBagConstraints17.insets = new Insets(5, 20, 0, 0);
		subscriptionPanel.add(fileStoreTypeLabel, gridBagConstraints17);

		fileStoreTypeValue.setText(resources.getString("None"));
		GridBagConstraints gridBagConstraints18;
		gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 2;
		gridBagConstraints18.gridy = 8;
		gridBagConstraints18.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints18.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(fileStoreTypeValue, gridBagConstraints18);

		fileStoreSubscribeButton.setText(resources.getString("Subscribe"));
		GridBagConstraints gridBagConstraints19;
		gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.gridx = 3;
		gridBagConstraints19.gridy = 8;
		gridBagConstraints19.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints19.insets = new Insets(5, 20, 0, 0);
		subscriptionPanel.add(fileStoreSubscribeButton, gridBagConstraints19);

		fileStoreStatusLabel.setText(resources.getString("Subscription_Status:"));
		GridBagConstraints gridBagConstraints20;
		gridBagConstraints20 = new GridBagConstraints();
		gridBagConstraints20.gridx = 0;
		gridBagConstraints20.gridy = 9;
		gridBagConstraints20.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints20.insets = new Insets(5, 20, 0, 0);
		subscriptionPanel.add(fileStoreStatusLabel, gridBagConstraints20);

		fileStoreStatusValue.setText(resources.getString("Not_Active"));
		GridBagConstraints gridBagConstraints21;
		gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 2;
		gridBagConstraints21.gridy = 9;
		gridBagConstraints21.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints21.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(fileStoreStatusValue, gridBagConstraints21);

		fileStoreMemberSinceLabel.setText(resources.getString("Member_Since:"));
		GridBagConstraints gridBagConstraints22;
		gridBagConstraints22 = new GridBagConstraints();
		gridBagConstraints22.gridx = 0;
		gridBagConstraints22.gridy = 10;
		gridBagConstraints22.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints22.insets = new Insets(5, 20, 0, 0);
		subscriptionPanel.add(fileStoreMemberSinceLabel, gridBagConstraints22);

		fileStoreMemberSinceValue.setText(" ");
		GridBagConstraints gridBagConstraints23;
		gridBagConstraints23 = new GridBagConstraints();
		gridBagConstraints23.gridx = 2;
		gridBagConstraints23.gridy = 10;
		gridBagConstraints23.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints23.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(fileStoreMemberSinceValue, gridBagConstraints23);

		renewExpiresLabel.setText(resources.getString("Expires_On:"));
		GridBagConstraints gridBagConstraints24;
		gridBagConstraints24 = new GridBagConstraints();
		gridBagConstraints24.gridx = 0;
		gridBagConstraints24.gridy = 11;
		gridBagConstraints24.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints24.insets = new Insets(5, 20, 0, 0);
		subscriptionPanel.add(renewExpiresLabel, gridBagConstraints24);

		renewExpiresValue.setText(" ");
		GridBagConstraints gridBagConstraints25;
		gridBagConstraints25 = new GridBagConstraints();
		gridBagConstraints25.gridx = 2;
		gridBagConstraints25.gridy = 11;
		gridBagConstraints25.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints25.insets = new Insets(5, 15, 0, 0);
		subscriptionPanel.add(renewExpiresValue, gridBagConstraints25);

		GridBagConstraints gridBagConstraints26;
		gridBagConstraints26 = new GridBagConstraints();
		gridBagConstraints26.gridx = 0;
		gridBagConstraints26.gridy = 15;
		gridBagConstraints26.gridwidth = GridBagConstraints.REMAINDER;
		// The spacer in row 15 is the only weighted row of this panel, so it takes all spare
		// height and keeps the rows above pinned to the top.
		gridBagConstraints26.weighty = 1;
		gridBagConstraints26.insets = new Insets(0, 0, 10, 0);
		subscriptionPanel.add(spacerPanel, gridBagConstraints26);

		subscriptionCard.add(subscriptionPanel, BorderLayout.CENTER);

		cardPanel.add(subscriptionCard, "card2");

		// A line-axis BoxLayout lets the single scroll pane fill the whole card.
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.LINE_AXIS));

		tableScroll.setOpaque(false);
		// A CardLayout sizes the card panel to its largest card, so this preferred size and the
		// license pane's matching 450 by 220 shape the whole right side.
		tableScroll.setPreferredSize(new Dimension(450, 220));
		tableScroll.setViewportView(fileTable);

		tablePanel.add(tableScroll);

		cardPanel.add(tablePanel, "card3");

		licensePanel.setLayout(new BoxLayout(licensePanel, BoxLayout.LINE_AXIS));

		licenseScroll.setOpaque(false);
		licenseScroll.setPreferredSize(new Dimension(450, 220));
		licenseEditor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Swing fires hyperlink events from an HTML editor pane only while it is not editable, so
		// this line is needed for the license links to respond.
		licenseEditor.setEditable(false);
		licenseEditor.addHyperlinkListener(new HyperlinkHandler(this));
		licenseScroll.setViewportView(licenseEditor);

		licensePanel.add(licenseScroll);

		cardPanel.add(licensePanel, "card4");

		splitPane.setRightComponent(cardPanel);

		contentPanel.add(splitPane, BorderLayout.CENTER);

		GridBagConstraints gridBagConstraints27;
		gridBagConstraints27 = new GridBagConstraints();
		gridBagConstraints27.gridx = 0;
		gridBagConstraints27.gridy = 0;
		gridBagConstraints27.fill = GridBagConstraints.BOTH;
		gridBagConstraints27.weightx = 1;
		gridBagConstraints27.weighty = 1;
		// contentPanel fills its cell in both directions and carries all the weight, so resizing
		// the dialog grows the split pane and not the OK row.
		getContentPane().add(contentPanel, gridBagConstraints27);
	}

	private void openLink(HyperlinkEvent e){
		// Hyperlink listeners also receive ENTERED and EXITED events as the mouse moves; only
		// ACTIVATED, a click, opens the link through the application's browser interface.
		if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED){
			return;
		}
		application.getBrowserInterface().showDocument(e.getURL(), null);
	}

	@Override
	protected void onWindowClosed(){
		// Runs the base class's close handling first, then registers the OK button as the root
		// pane's default button.
		super.onWindowClosed();
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * The event is not used; OK only closes the dialog.
	 */
	private void onOk(ActionEvent evt){
		closeDialog();
	}

	public void actionPerformed(ActionEvent e){
		// Dispatches on the action command set in the constructor or by the OK action; a command
		// that matches none of the four branches does nothing.
		String command = e.getActionCommand();
		if(command == "OkAction"){
			onOk(e);
		} else if(command == "SubscribeGoldAction"){
			try{
				StringBuilder buffer = new StringBuilder();
				// The link is the fixed subscribe page plus the user name, URL-encoded as UTF-8.
				// For example, a name written as a b&c is sent as a+b%26c.
				buffer.append("https://secure.kestrel.example/SubscribeGold.aspx?UserName=");
				// The cast assumes the global pool is a DatabaseSession. If it is not, or if
				// encoding or opening the page throws, the Throwable is dropped and the click has
				// no visible effect.
				buffer.append(URLEncoder.encode(((DatabaseSession)application
						.getGlobalPool()).getSessionInfo().getUserName(), "UTF-8"));
				application.getBrowserInterface().showDocument(new URL
						(buffer.toString()), null);
			} catch(Throwable throwable){/*ignore*/}
		} else if(command == "SubscribeFileServerAction"){
			try{
				StringBuilder buffer = new StringBuilder();
				// Same steps as the gold branch; only the target page differs.
				buffer.append("https://secure.kestrel.example/SubscribeFileStore.aspx?UserName=");
				buffer.append(URLEncoder.encode(((DatabaseSession)application
						.getGlobalPool()).getSessionInfo().getUserName(), "UTF-8"));
				application.getBrowserInterface().showDocument(new URL(buffer
						.toString()), null);
			} catch(Throwable throwable){/*ignore*/}
		} else if(command == "HomePageAction"){
			try{
				// homePageUrl must be an absolute URL string; a malformed one makes the URL
				// constructor throw, and nothing opens.
				application.getBrowserInterface().showDocument(new URL
						(homePageUrl), null);
			} catch(Throwable throwable){/*ignore*/}
		}
	}

	public void valueChanged(ListSelectionEvent e){
		// Maps the selection to a card name; for example, index 2 gives card3, the table. With no
		// selection the index is -1, the name becomes card0, and CardLayout.show finds no such
		// card and keeps the current one.
		int sel = categoryList.getSelectedIndex();
		((CardLayout)cardPanel.getLayout()).show(cardPanel,
				"card" + (sel + 1));
	}
}
