/*
 * Shows a dialog with a section list on the left and a card panel on the right; picking a list row
 * switches the visible card through valueChanged. The constructor first builds every widget in
 * initComponents and then fills the edition and subscription labels from the user's workgroups. It
 * then starts an AboutLoadTask in the background, which later writes the file store labels through
 * the package-visible fields, and loads the license HTML page. Button clicks reach actionPerformed
 * by action command and open pages through the application's browser handler.
 */
package com.dorritix;

import app.db.RecordSetPool;
import app.contacts.UserPreferences;
import resources.Messages;

import com.dorritix.border.SideLineBorder;
import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.ColumnJList;
import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.HtmlPane;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.ResizableSplitPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.columns.model.ListItemRenderer;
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
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A window describing the client application.
 * The first panel shows the edition, version and copyright.
 * The second panel shows the user's subscription and file store status.
 * The third panel shows the license terms.
 */
public final class AboutDialog extends SheetDialog implements ActionListener, ListSelectionListener {
  /**
   * Field initializers run before the constructor body, so the bundle is ready when initComponents
   * reads labels from it; it is package-visible so AboutLoadTask can look up the same strings.
   */
  ResourceBundle bundle = Messages.getBundle("Resources/LocaleInfo");
  private Frame owner;
  private JButton homePageButton;
  private ColumnJList sectionList;
  private MouseWheelScrollPane sectionScroll;
  private JPanel cardPanel;
  private JEditorPane licensePane;
  private JPanel fileStoreCard, licenseCard, aboutCard;
  private JLabel editionLabel, copyrightLabel;
  private AbstractApplication application;
  private String homePageUrl;
  private JButton okButton;
  private JPanel contentPanel;
  private JScrollPane licenseScroll;
  private JLabel subscriptionTypeLabel;
  private JLabel subscriptionTypeValue;
  private JLabel subscriptionExpiresLabel;
  private JLabel fileStoreStatusLabel;
  private JLabel subscriptionExpiresValue;
  private JLabel fileStoreExpiresLabel;
  /**
   * The file store value labels below are package-visible because AboutLoadTask writes them after
   * its background step.
   */
  JLabel fileStoreStatusValue;
  JLabel fileStoreExpiresValue;
  private JLabel subscriptionStatusLabel;
  private JLabel subscriptionStatusValue;
  private JLabel fileStoreTypeLabel;
  JLabel fileStoreTypeValue;
  private JLabel subscriptionMemberSinceLabel;
  private JLabel fileStoreMemberSinceLabel;
  private JLabel subscriptionMemberSinceValue;
  JLabel fileStoreMemberSinceValue;
  private JTable infoTable;
  private JScrollPane fileStoreScroll;
  private TitledSeparatorPanel fileStoreSectionHeader;
  ArrayList sections;
  private JPanel aboutContent;
  private JLabel aboutLogoLabel;
  private JPanel subscriptionSpacer;
  private JPanel subscriptionContent;
  private JPanel subscriptionCard;
  private JLabel subscriptionLogoLabel;
  /**
   * Package-visible so AboutLoadTask can switch its text between subscribe and renew.
   */
  JButton fileStoreSubscribeButton;
  private JButton goldSubscribeButton;
  private JSeparator subscriptionSeparator;
  private JSplitPane splitPane;
  private JSeparator aboutSeparator;

  /**
   * initComponents must run before anything else here, because every later step configures
   * components it creates.
   */
  public AboutDialog(Frame owner, boolean modal, ArrayList sections, String homePageUrl, AbstractApplication application) {
    super(owner, modal);
    this.initComponents();
    // Row height is set before the model is installed and applies to every row of the file store
    // table.
    this.infoTable.setRowHeight(38);
    this.owner = owner;
    this.application = application;
    this.sections = sections;
    this.homePageUrl = homePageUrl;

    // Only ACTIVATED events, which are link clicks, are acted on; hover enter and exit events are
    // ignored, and the clicked URL opens through the application's browser handler.
    this.licensePane.addHyperlinkListener(event -> {
      if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
      application.getBrowserHandler().showDocument(event.getURL(), null);
    });

    /*
     * Initialize display values.
     */
    boolean signedIn = application.getGlobalPool().isSignedIn();
    UserPreferences userPreferenceData = (UserPreferences)application.getUserPreferenceData();
    this.homePageButton.setText(homePageUrl);
    // Each action command must match a literal that actionPerformed tests, or the button does
    // nothing.
    this.homePageButton.setActionCommand("HomePageAction");
    this.homePageButton.addActionListener(this);
    this.goldSubscribeButton.setActionCommand("SubscribeGoldAction");
    this.goldSubscribeButton.addActionListener(this);
    this.fileStoreSubscribeButton.setActionCommand("SubscribeFileServerAction");
    this.fileStoreSubscribeButton.addActionListener(this);
    // The OK action is built with the "OkAction" command and this dialog as listener, so it is
    // handled in actionPerformed like the other buttons.
    this.okButton.setAction(LocalizedAction.createSharedAction(
        "Resources/MainPackage/LocaleInfo", "Ok", "OkAction", this));

    // The selection listener is added only after setSelectedIndex(0), so the initial selection
    // does not call valueChanged; the first card is already visible because CardLayout shows the
    // first component added.
    this.sectionScroll = new MouseWheelScrollPane();
    this.sectionList = new ColumnJList();
    this.sectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.sectionList.setFixedCellHeight(30);
    this.sectionList.setTransparentMode(true);
    this.sectionList.setCellRenderer(new ListItemRenderer(true));
    this.sectionScroll.setViewportColor(false, SwingHelper.getPaletteColors()[0]);
    this.sectionScroll.setPreferredSize(new Dimension(150, 50));
    this.sectionScroll.setViewportView(this.sectionList);
    this.sectionScroll.setBorder(new SideLineBorder(true, true, true, false, null));
    this.cardPanel.setBorder(new SideLineBorder(true, false, true, true, null));
    // The three rows map by index to "card1" to "card3" in valueChanged, so reordering them
    // changes which card each row shows.
    this.sectionList.setListData(new String[] { bundle.getString("General"), bundle.getString("Subscription"), bundle.getString("License/Legal") });
    this.sectionList.setSelectedIndex(0);
    this.sectionList.getSelectionModel().addListSelectionListener(this);
    // Only the left side is set here; initComponents already placed the card panel on the right.
    this.splitPane.setLeftComponent(this.sectionScroll);

    // Wrapping the text in an HTML paragraph lets the label center text that spans several lines.
    this.copyrightLabel.setText("<html><p align=\"center\">" + LocaleUtils.getMessage("Resources/MainPackage/LocaleInfo", "AboutTextCopyright") + "</html>");

    // Display the edition and subscription status based on the user's workgroups.
    if (signedIn && userPreferenceData.belongsToWorkgroup(new String[] { "GOLD1", "CORP1", "CRM01" })) {
      String saleEdition;
      if (userPreferenceData.belongsToWorkgroup(new String[] { "GOLD1" }))
        saleEdition = "Acme Standard Edition";
      else if (userPreferenceData.belongsToWorkgroup(new String[] { "CRM01" }) || userPreferenceData.corporate && userPreferenceData.belongsToWorkgroup(new String[] { "CORP1" })) {
        saleEdition = "Acme CRM Edition";
        this.goldSubscribeButton.setVisible(false);
      }
      else {
        saleEdition = "Acme Business Edition";
        this.goldSubscribeButton.setVisible(false);
      }

      // The edition name is shown bold, with a second line below it holding the version.
      this.editionLabel.setText("<html><p align=\"center\"><b>" + saleEdition + "</b><br>Version 9.1</html>");
      this.subscriptionTypeValue.setText(saleEdition);
      this.subscriptionStatusValue.setText(bundle.getString("Active"));
      // A null date leaves the single-space placeholder set in initComponents, so the row keeps
      // its height.
      if (userPreferenceData.goldExpiry != null)
        this.subscriptionExpiresValue.setText(LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(userPreferenceData.goldExpiry));
      if (userPreferenceData.subscriptionMemberSince != null)
        this.subscriptionMemberSinceValue.setText(LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(userPreferenceData.subscriptionMemberSince));
      // Runs for every matching branch, including those that hid the button, where the text is
      // simply never seen.
      this.goldSubscribeButton.setText(this.bundle.getString("RenewSubscription"));
    }
    else {
      // When the user is signed out or in none of the listed workgroups, the subscription rows
      // keep the "None" and "Not_Active" defaults from initComponents.
      this.editionLabel.setText("<html><p align=\"center\"><b>Acme Basic Edition</b><br>Version 9.1</html>");
      this.goldSubscribeButton.setText(this.bundle.getString("Subscribe"));
    }

    // signedIn is passed as the task's load flag; when it is false the task reads nothing and only
    // sets the file store button to Subscribe.
    AboutLoadTask loadTask = new AboutLoadTask(this, signedIn, userPreferenceData);
    application.getThreadPool().invokeInBackground(loadTask);

    // Column headers and preferred widths are copied from the model's columns array, which must
    // have at least getColumnCount entries or the loop fails.
    ThemeTableModel model = new ThemeTableModel(this);
    this.infoTable.setModel(model);
    TableColumnModel tableColumnModel = this.infoTable.getColumnModel();
    for (int i = 0; i < model.getColumnCount(); i++) {
      TableColumn column = tableColumnModel.getColumn(i);
      column.setHeaderValue(model.columns[i]);
      column.setPreferredWidth(model.columns[i].width);
    }

    // Any failure to find or load the license page is logged and swallowed, so the dialog still
    // opens with an empty license pane.
    try {
      URL url = Messages.getPageUrl(this.getClass(), "/HTMLPages/AboutLicense", ".htm");
      this.licensePane.setPage(url);
    }
    catch (Throwable e) {
      UVCLogger.logException(e, null, true);
    }

    this.setEscapeEnabled(true);
    // Centering must come first because the shift below is relative to it.
    SwingHelper.centerWindow(this, true, true);

    // The window is nudged up and left from center; a window centered at (400, 300) ends at (380,
    // 240).
    Point location = this.getLocation();
    this.setLocation(location.x - 20, location.y - 60);
  }

  /**
   * Creates all widgets and places them. The content pane holds the split pane at the top and the
   * OK button below. The card panel holds card1 (about), card2 (subscription), card3 (license) and
   * card4 (file store table).
   */
  private void initComponents() {
    this.okButton = new LocalizedButton();
    this.contentPanel = new JPanel();
    this.splitPane = new ResizableSplitPane(3, false);
    this.cardPanel = new JPanel();
    // GradientPanel and ShadowLabel keep a reference to this dialog.
    this.aboutCard = new GradientPanel(this);
    this.aboutLogoLabel = new JLabel();
    this.aboutContent = new OpaquePanel(false);
    this.aboutSeparator = new JSeparator();
    this.editionLabel = new ShadowLabel(this);
    this.copyrightLabel = new ShadowLabel(this);
    this.homePageButton = new ToolButton(ButtonStyle.NORMAL, 16);
    this.subscriptionCard = new GradientPanel(this);
    this.subscriptionLogoLabel = new JLabel();
    this.subscriptionContent = new OpaquePanel(false);
    this.subscriptionSeparator = new JSeparator();
    this.subscriptionTypeLabel = new ShadowLabel(this);
    this.subscriptionTypeValue = new ShadowLabel(this);
    this.goldSubscribeButton = new ToolButton(ButtonStyle.NORMAL, 16);
    this.subscriptionStatusLabel = new ShadowLabel(this);
    this.subscriptionStatusValue = new ShadowLabel(this);
    this.subscriptionMemberSinceLabel = new ShadowLabel(this);
    this.subscriptionMemberSinceValue = new ShadowLabel(this);
    this.subscriptionExpiresLabel = new ShadowLabel(this);
    this.subscriptionExpiresValue = new ShadowLabel(this);
    this.fileStoreSectionHeader = new TitledSeparatorPanel();
    this.fileStoreTypeLabel = new ShadowLabel(this);
    this.fileStoreTypeValue = new ShadowLabel(this);
    this.fileStoreSubscribeButton = new ToolButton(ButtonStyle.NORMAL, 16);
    this.fileStoreStatusLabel = new ShadowLabel(this);
    this.fileStoreStatusValue = new ShadowLabel(this);
    this.fileStoreMemberSinceLabel = new ShadowLabel(this);
    this.fileStoreMemberSinceValue = new ShadowLabel(this);
    this.fileStoreExpiresLabel = new ShadowLabel(this);
    this.fileStoreExpiresValue = new ShadowLabel(this);
    this.subscriptionSpacer = new OpaquePanel();
    this.licenseCard = new OpaquePanel();
    this.licenseScroll = new JScrollPane();
    this.licensePane = new HtmlPane();
    this.fileStoreCard = new OpaquePanel();
    this.fileStoreScroll = new JScrollPane();
    this.infoTable = new EnhancedTable();
    
    this.setTitle(this.bundle.getString("AboutDialog.Form.title"));
    // Rows 1 to 3 of this grid are empty and take no space, so the OK button at row 4 sits
    // directly under the content panel, which takes all spare space through its weights.
    this.getContentPane().setLayout(new java.awt.GridBagLayout());

    GridBagConstraints gridBagConstraints1;
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 4;
    // Widens the OK button by 40 pixels beyond its own preferred width.
    gridBagConstraints1.ipadx = 40;
    gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
    this.getContentPane().add(this.okButton, gridBagConstraints1);

    this.contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    this.contentPanel.setLayout(new BorderLayout());

    this.splitPane.setContinuousLayout(true);

    this.cardPanel.setLayout(new CardLayout());

    this.aboutCard.setLayout(new BorderLayout(8, 0));

    this.aboutLogoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.aboutLogoLabel.setIcon(new ImageIcon(this.getClass().getResource("/Icons/UVCLogo64Wide.png")));
    this.aboutLogoLabel.setVerticalAlignment(SwingConstants.TOP);
    this.aboutLogoLabel.setBorder(BorderFactory.createEmptyBorder(15, 0, 10, 0));
    this.aboutCard.add(this.aboutLogoLabel, BorderLayout.NORTH);

    this.aboutContent.setLayout(new GridBagLayout());

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    // Spans all columns with 30 pixels below it, which pushes the edition text down from the logo.
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(0, 10, 30, 10);
    this.aboutContent.add(this.aboutSeparator, gridBagConstraints1);

    this.editionLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.editionLabel.setVerticalAlignment(SwingConstants.TOP);
    this.editionLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    // Rows 1 and 4 to 7 hold nothing and collapse to zero height, so only the gaps set by insets
    // and weights separate these rows.
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    this.aboutContent.add(this.editionLabel, gridBagConstraints1);

    this.copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.copyrightLabel.setVerticalAlignment(SwingConstants.TOP);
    this.copyrightLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.anchor = GridBagConstraints.NORTH;
    gridBagConstraints1.weighty = 1.0;
    this.aboutContent.add(this.copyrightLabel, gridBagConstraints1);

    // Placeholder only; the constructor replaces it with the homePageUrl argument.
    this.homePageButton.setText("http://www.acme.example");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 8;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.insets = new Insets(0, 0, 10, 0);
    this.aboutContent.add(this.homePageButton, gridBagConstraints1);

    this.aboutCard.add(this.aboutContent, BorderLayout.CENTER);

    // Card names follow the "card" + n pattern that valueChanged builds, so renaming one breaks
    // switching to it.
    this.cardPanel.add(this.aboutCard, "card1");

    this.subscriptionCard.setLayout(new BorderLayout(8, 0));

    this.subscriptionLogoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    this.subscriptionLogoLabel.setIcon(new ImageIcon(this.getClass().getResource("/Icons/UVCLogo64Wide.png")));
    this.subscriptionLogoLabel.setVerticalAlignment(SwingConstants.TOP);
    this.subscriptionLogoLabel.setBorder(BorderFactory.createEmptyBorder(15, 0, 10, 0));
    this.subscriptionCard.add(this.subscriptionLogoLabel, BorderLayout.NORTH);

    this.subscriptionContent.setLayout(new GridBagLayout());

    // gridy is left at RELATIVE, which places the separator, as the first component, in row 0.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new Insets(0, 10, 10, 10);
    this.subscriptionContent.add(this.subscriptionSeparator, gridBagConstraints1);

    // Labels go in column 0, values in column 2 and buttons in column 3; column 1 stays empty and
    // has zero width, so the gap before each value comes from its 15-pixel left inset.
    this.subscriptionTypeLabel.setText(this.bundle.getString("Subscription_Type:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
    this.subscriptionContent.add(this.subscriptionTypeLabel, gridBagConstraints1);

    this.subscriptionTypeValue.setText(this.bundle.getString("None"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.subscriptionTypeValue, gridBagConstraints1);

    this.goldSubscribeButton.setText(this.bundle.getString("Subscribe"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
    this.subscriptionContent.add(this.goldSubscribeButton, gridBagConstraints1);

    this.subscriptionStatusLabel.setText(this.bundle.getString("Subscription_Status:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
    this.subscriptionContent.add(this.subscriptionStatusLabel, gridBagConstraints1);

    this.subscriptionStatusValue.setText(this.bundle.getString("Not_Active"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.subscriptionStatusValue, gridBagConstraints1);

    this.subscriptionMemberSinceLabel.setText(this.bundle.getString("Member_Since:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 4;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
    this.subscriptionContent.add(this.subscriptionMemberSinceLabel, gridBagConstraints1);

    // A single space rather than empty text keeps the label's height until a date is written.
    this.subscriptionMemberSinceValue.setText(" ");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 4;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.subscriptionMemberSinceValue, gridBagConstraints1);

    this.subscriptionExpiresLabel.setText(this.bundle.getString("Expires_On:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 5;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
    this.subscriptionContent.add(this.subscriptionExpiresLabel, gridBagConstraints1);

    this.subscriptionExpiresValue.setText(" ");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 5;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.subscriptionExpiresValue, gridBagConstraints1);

    // The file store block starts at row 7 with a 20-pixel top gap, and its rows are indented 20
    // pixels instead of 10 to read as a subsection.
    this.fileStoreSectionHeader.setTitle(this.bundle.getString("FileStore"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 7;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(20, 10, 2, 10);
    this.subscriptionContent.add(this.fileStoreSectionHeader, gridBagConstraints1);

    this.fileStoreTypeLabel.setText(this.bundle.getString("File_Store_Type:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 8;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
    this.subscriptionContent.add(this.fileStoreTypeLabel, gridBagConstraints1);

    this.fileStoreTypeValue.setText(this.bundle.getString("None"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 8;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.fileStoreTypeValue, gridBagConstraints1);

    this.fileStoreSubscribeButton.setText(this.bundle.getString("Subscribe"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 8;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
    this.subscriptionContent.add(this.fileStoreSubscribeButton, gridBagConstraints1);

    this.fileStoreStatusLabel.setText(this.bundle.getString("Subscription_Status:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 9;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
    this.subscriptionContent.add(this.fileStoreStatusLabel, gridBagConstraints1);

    this.fileStoreStatusValue.setText(this.bundle.getString("Not_Active"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 9;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.fileStoreStatusValue, gridBagConstraints1);

    this.fileStoreMemberSinceLabel.setText(this.bundle.getString("Member_Since:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 10;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
    this.subscriptionContent.add(this.fileStoreMemberSinceLabel, gridBagConstraints1);

    this.fileStoreMemberSinceValue.setText(" ");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 10;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.fileStoreMemberSinceValue, gridBagConstraints1);

    this.fileStoreExpiresLabel.setText(this.bundle.getString("Expires_On:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 11;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 20, 0, 0);
    this.subscriptionContent.add(this.fileStoreExpiresLabel, gridBagConstraints1);

    this.fileStoreExpiresValue.setText(" ");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 11;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5, 15, 0, 0);
    this.subscriptionContent.add(this.fileStoreExpiresValue, gridBagConstraints1);

    // The spacer at row 15 takes all leftover height, which keeps the rows above packed at the top
    // of the card.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 15;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new Insets(0, 0, 10, 0);
    this.subscriptionContent.add(this.subscriptionSpacer, gridBagConstraints1);

    this.subscriptionCard.add(this.subscriptionContent, BorderLayout.CENTER);

    this.cardPanel.add(this.subscriptionCard, "card2");

    // A line-axis BoxLayout lets the single scroll pane fill the card.
    this.licenseCard.setLayout(new BoxLayout(this.licenseCard, BoxLayout.LINE_AXIS));

    this.licenseScroll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.licenseScroll.setOpaque(false);
    // CardLayout sizes the card panel to the largest preferred size among its cards, so these 450
    // by 220 values set the minimum card area.
    this.licenseScroll.setPreferredSize(new Dimension(450, 220));

    this.licensePane.setEditable(false);
    this.licensePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.licenseScroll.setViewportView(this.licensePane);

    this.licenseCard.add(this.licenseScroll);

    this.cardPanel.add(this.licenseCard, "card3");

    this.fileStoreCard.setLayout(new BoxLayout(this.fileStoreCard, BoxLayout.LINE_AXIS));

    this.fileStoreScroll.setOpaque(false);
    this.fileStoreScroll.setPreferredSize(new Dimension(450, 220));
    // This table card is added as card4.
    this.fileStoreScroll.setViewportView(this.infoTable);

    this.fileStoreCard.add(this.fileStoreScroll);

    this.cardPanel.add(this.fileStoreCard, "card4");

    this.splitPane.setRightComponent(this.cardPanel);

    this.contentPanel.add(this.splitPane, BorderLayout.CENTER);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    this.getContentPane().add(this.contentPanel, gridBagConstraints1);

  }
  
  /**
   * The default button is set when the window opens, so Enter triggers OK.
   */
  @Override
  protected void onWindowOpened() {
    super.onWindowOpened();
    this.getRootPane().setDefaultButton(this.okButton);
  }

  /**
   * Closing goes through the dialog's own close method.
   */
  private void onOkAction(ActionEvent actionEvent) {
    this.close();
  }

  /**
   * Dispatches on the action command strings assigned in the constructor; an unknown command falls
   * through and does nothing.
   */
  public void actionPerformed(ActionEvent event) {
    String command = event.getActionCommand();
    if (command == "OkAction") {
      this.onOkAction(event);
    }
    else if (command == "SubscribeGoldAction") {
      // The server session's user name is URL-encoded as UTF-8 and appended as a query value; for
      // example "a b&c" becomes "a+b%26c". Any failure, from a missing session to a browser error,
      // is swallowed, so the click then has no visible effect.
      try {
        RecordSetPool recordSetPool = (RecordSetPool)this.application.getGlobalPool();
        String userName = URLEncoder.encode(recordSetPool.getServerSession().getUserName(), "UTF-8");
        this.application.getBrowserHandler().showDocument(new URL("https://secure.acme.example/SubscribeGold.aspx?UserName=" + userName), null);
      }
      catch (Throwable e) {
        // subscription page could not be opened
      }
    }
    else if (command == "SubscribeFileServerAction") {
      // Same flow as the gold subscription, but it opens the file store page.
      try {
        RecordSetPool recordSetPool = (RecordSetPool)this.application.getGlobalPool();
        String userName = URLEncoder.encode(recordSetPool.getServerSession().getUserName(), "UTF-8");
        this.application.getBrowserHandler().showDocument(new URL("https://secure.acme.example/SubscribeFileStore.aspx?UserName=" + userName), null);
      }
      catch (Throwable e) {
        // subscription page could not be opened
      }
    }
    else if (command == "HomePageAction") {
      try {
        // The home page URL is used exactly as given; a malformed value throws here and is
        // silently ignored.
        this.application.getBrowserHandler().showDocument(new URL(this.homePageUrl), null);
      }
      catch (Throwable e) {
        // home page could not be opened
      }
    }
  }

  /**
   * Maps list index 0, 1 and 2 to "card1", "card2" and "card3". If the selection is cleared the
   * index is -1, which gives "card0"; CardLayout does nothing for an unknown name, so the current
   * card stays.
   */
  public void valueChanged(ListSelectionEvent event) {
    int selectedIndex = this.sectionList.getSelectedIndex();
    ((CardLayout) this.cardPanel.getLayout()).show(this.cardPanel, "card" + (selectedIndex + 1));
  }
}
