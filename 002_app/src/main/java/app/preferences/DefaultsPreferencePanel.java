/*
 * Lets the user edit general defaults held in a UserPreferences object: country and province, date
 * and time display patterns with a live preview, phone codes and template, alert addresses and
 * channels, and spell-check options. The constructor only prepares the resource bundle and pattern
 * lists. initializeComponents builds the Swing widgets through initializeIfNeeded, loads them from
 * the settings, and only then attaches the country and pattern listeners. While the panel is open,
 * country edits swap the province combo for a free-text field, and pattern edits refresh the
 * preview label. doOk validates the alert addresses, writes changed values back into the same
 * settings object and records which groups changed, which isModified later reports.
 */
package app.preferences;

import app.contacts.UserPreferences;
import calendar.CalendarFormat;

import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.CodeComboBox;
import com.dorritix.richtext.FontSizeComboBox;
import com.dorritix.richtext.MaxLengthDocument;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.RichTextPane;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import resources.FileStoreState;

/**
 * Implements PropertyChangeListener for country text changes and DocumentListener for typing in
 * the two editable pattern combos; both listener roles are registered only at the end of
 * initializeComponents.
 */
public class DefaultsPreferencePanel extends AbstractPreferencePanel implements PropertyChangeListener, DocumentListener {
   /**
    * Set by doOk once any region, format, phone, dictionary or spell-check value differs from the
    * settings, and reported by isModified(1); nothing in this class sets it back to false.
    */
   private boolean regionModified = false;
   /**
    * Reported by isModified(2).
    */
   private boolean otherModified = false;
   /**
    * Set by doOk when the alert flags or either alert address list changed; reported by
    * isModified(0).
    */
   private boolean alertsModified = false;
   /**
    * The preferences object this panel reads when it is built and updates in place from doOk, so
    * any holder of the same reference sees the new values.
    */
   private UserPreferences settings;
   private ResourceBundle bundle;
   /**
    * In both pattern arrays, index 0 is the localized "Default" label and stands for no explicit
    * pattern; doOk and updateDatePreview both map index 0 to an empty pattern, so that entry must
    * stay first.
    */
   private String[] dateFormats;
   private String[] timeFormats;
   private JTextField alertEmailField;
   private JTextField alertMobileField;
   JTextField areaCodeField;
   private JCheckBox spellCheckBox;
   public JComboBox countryCombo;
   public JComboBox dateFormatCombo;
   private JLabel datePreviewLabel;
   public JComboBox dictionaryCombo;
   private JCheckBox alertEmailBox;
   private JLabel provinceLabel;
   private JLabel sendAlertLabel;
   private JLabel countryLabel;
   private JLabel phoneTemplateLabel;
   private JLabel countryCodeLabel;
   private JLabel alertMobileLabel;
   private JLabel areaCodeLabel;
   private JLabel dateFormatLabel;
   private JLabel dictionaryLabel;
   private JLabel alertEmailLabel;
   private JCheckBox alertMobileBox;
   private JPanel mainPanel;
   private JPanel alertChannelsPanel;
   JTextField countryCodeField;
   public JComboBox phoneTemplateCombo;
   public JComboBox provinceCombo;
   /**
    * Shares grid cell (4, 2) with provinceCombo; setProvinceFieldVisible keeps just one of them
    * visible, and doOk reads whichever is showing.
    */
   JTextField stateField;
   public JComboBox timeFormatCombo;
   private JCheckBox alertImBox;
   private SectionHeader alertsHeader;
   private SectionHeader phoneHeader;
   private SectionHeader spellCheckHeader;
   private SectionHeader generalHeader;

   /**
    * Only loads the bundle and the pattern lists; every widget field stays null until
    * initializeComponents runs.
    */
   public DefaultsPreferencePanel(UserPreferences settings) {
      this.bundle = FileStoreState.BundleRegistry.getBundle("Resources/LocaleInfo");
      // Entries after the first use SimpleDateFormat pattern letters; the first is display text
      // only and is never used as a pattern.
      this.dateFormats = new String[]{this.bundle.getString("Default"), "d-MMM-yyyy", "MMM d, yyyy", "M/d/yyyy", "d/M/yyyy", "yyyy/M/d", "M-d-yyyy", "d-M-yyyy", "yyyy-M-d", "M.d.yyyy", "d.M.yyyy", "yyyy.M.d"};
      this.timeFormats = new String[]{this.bundle.getString("Default"), "hh:mm:ss a", "H:mm:ss"};
      this.settings = settings;
   }

   /**
    * Creates every widget and places it in a GridBagLayout on mainPanel. The rows are: 0 general
    * header; 2 country and province; 4 date and time patterns; 5 preview; 7 phone header; 8
    * country and area codes; 10 phone template; 11 alerts header; 12 and 13 alert addresses; 14
    * alert channels; 15 spell-check header; 17 dictionary; 18 the spell-check box. It only lays
    * out and labels the widgets; values are filled in later by initializeComponents.
    */
   private void initializeIfNeeded() {
      this.mainPanel = new LayoutPanel();
      this.provinceLabel = new JLabel();
      this.provinceCombo = new CodeComboBox(FileStoreState.BundleRegistry.getStringArray("ProvinceText"), 2);
      this.countryLabel = new JLabel();
      this.countryCombo = new CodeComboBox(FileStoreState.BundleRegistry.getStringArray("CountryText"), 3);
      this.phoneTemplateLabel = new JLabel();
      this.phoneTemplateCombo = new FontSizeComboBox();
      this.alertEmailField = new LimitedTextField();
      this.alertMobileLabel = new JLabel();
      this.alertMobileField = new LimitedTextField();
      this.alertEmailLabel = new JLabel();
      this.stateField = new LimitedTextField();
      this.alertsHeader = new SectionHeader();
      this.phoneHeader = new SectionHeader();
      this.spellCheckHeader = new SectionHeader();
      this.generalHeader = new SectionHeader();
      this.countryCodeField = new LimitedTextField(75);
      this.areaCodeField = new LimitedTextField(75);
      this.countryCodeLabel = new JLabel();
      this.areaCodeLabel = new JLabel();
      this.dateFormatLabel = new JLabel();
      this.dateFormatCombo = new FontSizeComboBox();
      this.timeFormatCombo = new FontSizeComboBox();
      this.spellCheckBox = new StyledCheckBox();
      this.dictionaryLabel = new JLabel();
      this.dictionaryCombo = new FontSizeComboBox();
      this.datePreviewLabel = new JLabel();
      this.alertChannelsPanel = new LayoutPanel();
      this.alertEmailBox = new StyledCheckBox();
      this.alertMobileBox = new StyledCheckBox();
      this.alertImBox = new StyledCheckBox();
      this.sendAlertLabel = new JLabel();
      this.setLayout(new BorderLayout());
      this.mainPanel.setLayout(new GridBagLayout());
      this.provinceLabel.setText(this.bundle.getString("Province/State:"));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      // Anchor 21 is GridBagConstraints.LINE_START and fill 2 is HORIZONTAL, as used throughout
      // this method; a gridwidth of 0 elsewhere is REMAINDER, making a component run to the end of
      // its row.
      gridBagConstraints.anchor = 21;
      gridBagConstraints.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.provinceLabel, gridBagConstraints);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 4;
      gridBagConstraints2.gridy = 2;
      gridBagConstraints2.fill = 2;
      gridBagConstraints2.anchor = 21;
      gridBagConstraints2.weightx = 0.5;
      gridBagConstraints2.insets = new Insets(10, 10, 0, 10);
      // provinceCombo and stateField are both added at column 4, row 2, so they overlap in the
      // grid and rely on visibility switching to show only one.
      this.mainPanel.add(this.provinceCombo, gridBagConstraints2);
      this.countryLabel.setLabelFor(this.countryCombo);
      this.countryLabel.setText(this.bundle.getString("Country:"));
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.gridwidth = 2;
      gridBagConstraints3.anchor = 21;
      gridBagConstraints3.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.countryLabel, gridBagConstraints3);
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 2;
      gridBagConstraints4.gridy = 2;
      gridBagConstraints4.fill = 2;
      gridBagConstraints4.anchor = 21;
      gridBagConstraints4.weightx = 0.5;
      gridBagConstraints4.insets = new Insets(10, 10, 0, 0);
      this.mainPanel.add(this.countryCombo, gridBagConstraints4);
      this.phoneTemplateLabel.setLabelFor(this.phoneTemplateCombo);
      this.phoneTemplateLabel.setText(this.bundle.getString("Phone_Template:"));
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 10;
      gridBagConstraints5.gridwidth = 2;
      gridBagConstraints5.anchor = 21;
      gridBagConstraints5.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.phoneTemplateLabel, gridBagConstraints5);
      this.phoneTemplateCombo.setMaximumSize(new Dimension(100, 25));
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 2;
      gridBagConstraints6.gridy = 10;
      gridBagConstraints6.gridwidth = 0;
      gridBagConstraints6.fill = 2;
      gridBagConstraints6.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.phoneTemplateCombo, gridBagConstraints6);
      this.alertEmailField.setColumns(20);
      // The MaxLengthDocument installed here replaces the field's current document, so the
      // 255-character limit on alert addresses comes from this document.
      this.alertEmailField.setDocument(new MaxLengthDocument(255, false));
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 2;
      gridBagConstraints7.gridy = 12;
      gridBagConstraints7.gridwidth = 0;
      gridBagConstraints7.fill = 2;
      gridBagConstraints7.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.alertEmailField, gridBagConstraints7);
      this.alertMobileLabel.setLabelFor(this.alertMobileField);
      this.alertMobileLabel.setText(this.bundle.getString("Alert_Mobile_Email:"));
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridy = 13;
      gridBagConstraints8.gridwidth = 2;
      gridBagConstraints8.anchor = 21;
      gridBagConstraints8.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.alertMobileLabel, gridBagConstraints8);
      this.alertMobileField.setColumns(20);
      this.alertMobileField.setDocument(new MaxLengthDocument(255, false));
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 2;
      gridBagConstraints9.gridy = 13;
      gridBagConstraints9.gridwidth = 0;
      gridBagConstraints9.fill = 2;
      gridBagConstraints9.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.alertMobileField, gridBagConstraints9);
      this.alertEmailLabel.setLabelFor(this.alertEmailField);
      this.alertEmailLabel.setText(this.bundle.getString("Alert_Email:"));
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 0;
      gridBagConstraints10.gridy = 12;
      gridBagConstraints10.gridwidth = 2;
      gridBagConstraints10.anchor = 21;
      gridBagConstraints10.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.alertEmailLabel, gridBagConstraints10);
      this.stateField.setColumns(8);
      // The free-text province is limited to 30 characters through its document.
      this.stateField.setDocument(new MaxLengthDocument(30, false));
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.gridx = 4;
      gridBagConstraints11.gridy = 2;
      gridBagConstraints11.fill = 2;
      gridBagConstraints11.anchor = 21;
      gridBagConstraints11.weightx = 0.5;
      gridBagConstraints11.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.stateField, gridBagConstraints11);
      this.alertsHeader.setTitle(this.bundle.getString("Alerts"));
      GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
      gridBagConstraints12.gridx = 0;
      gridBagConstraints12.gridy = 11;
      gridBagConstraints12.gridwidth = 0;
      gridBagConstraints12.fill = 2;
      gridBagConstraints12.weightx = 1.0;
      gridBagConstraints12.insets = new Insets(15, 10, 0, 10);
      this.mainPanel.add(this.alertsHeader, gridBagConstraints12);
      this.phoneHeader.setTitle(this.bundle.getString("Phone"));
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.gridx = 0;
      gridBagConstraints13.gridy = 7;
      gridBagConstraints13.gridwidth = 0;
      gridBagConstraints13.fill = 2;
      gridBagConstraints13.insets = new Insets(15, 10, 0, 10);
      this.mainPanel.add(this.phoneHeader, gridBagConstraints13);
      this.spellCheckHeader.setTitle(this.bundle.getString("Spell_Check"));
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.gridx = 0;
      gridBagConstraints14.gridy = 15;
      gridBagConstraints14.gridwidth = 0;
      gridBagConstraints14.fill = 2;
      gridBagConstraints14.insets = new Insets(15, 10, 0, 10);
      this.mainPanel.add(this.spellCheckHeader, gridBagConstraints14);
      this.generalHeader.setTitle(this.bundle.getString("General"));
      GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
      gridBagConstraints15.gridx = 0;
      gridBagConstraints15.gridy = 0;
      gridBagConstraints15.gridwidth = 0;
      gridBagConstraints15.fill = 2;
      gridBagConstraints15.insets = new Insets(15, 10, 0, 10);
      this.mainPanel.add(this.generalHeader, gridBagConstraints15);
      // The country and area code fields are limited to 5 characters each through their documents.
      this.countryCodeField.setDocument(new MaxLengthDocument(5, false));
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.gridx = 2;
      gridBagConstraints16.gridy = 8;
      gridBagConstraints16.anchor = 21;
      gridBagConstraints16.insets = new Insets(10, 10, 0, 0);
      this.mainPanel.add(this.countryCodeField, gridBagConstraints16);
      this.areaCodeField.setDocument(new MaxLengthDocument(5, false));
      GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
      gridBagConstraints17.gridx = 4;
      gridBagConstraints17.gridy = 8;
      gridBagConstraints17.anchor = 21;
      gridBagConstraints17.insets = new Insets(10, 10, 0, 0);
      this.mainPanel.add(this.areaCodeField, gridBagConstraints17);
      this.countryCodeLabel.setText(this.bundle.getString("Country_Code:"));
      GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
      gridBagConstraints18.gridx = 0;
      gridBagConstraints18.gridy = 8;
      gridBagConstraints18.gridwidth = 2;
      gridBagConstraints18.anchor = 21;
      gridBagConstraints18.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.countryCodeLabel, gridBagConstraints18);
      this.areaCodeLabel.setText(this.bundle.getString("Area_Code:"));
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.gridx = 3;
      gridBagConstraints19.gridy = 8;
      gridBagConstraints19.anchor = 21;
      gridBagConstraints19.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.areaCodeLabel, gridBagConstraints19);
      this.dateFormatLabel.setLabelFor(this.dateFormatCombo);
      this.dateFormatLabel.setText(this.bundle.getString("Date_Format:"));
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.gridx = 0;
      gridBagConstraints20.gridy = 4;
      gridBagConstraints20.gridwidth = 2;
      gridBagConstraints20.anchor = 21;
      gridBagConstraints20.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.dateFormatLabel, gridBagConstraints20);
      // Editable so the user can type a custom pattern. When the text is not one of the listed
      // entries, getSelectedIndex returns -1, which doOk and updateDatePreview treat as an
      // explicit pattern rather than Default.
      this.dateFormatCombo.setEditable(true);
      this.dateFormatCombo.setMaximumSize(new Dimension(100, 25));
      GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.gridx = 2;
      gridBagConstraints21.gridy = 4;
      gridBagConstraints21.gridwidth = 2;
      gridBagConstraints21.fill = 2;
      gridBagConstraints21.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.dateFormatCombo, gridBagConstraints21);
      this.timeFormatCombo.setEditable(true);
      this.timeFormatCombo.setMaximumSize(new Dimension(100, 25));
      GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.gridx = 4;
      gridBagConstraints22.gridy = 4;
      gridBagConstraints22.gridwidth = 0;
      gridBagConstraints22.fill = 2;
      gridBagConstraints22.anchor = 21;
      gridBagConstraints22.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.timeFormatCombo, gridBagConstraints22);
      this.spellCheckBox.setText(this.bundle.getString("Enable_auto_spell_check"));
      GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
      gridBagConstraints23.gridx = 2;
      gridBagConstraints23.gridy = 18;
      gridBagConstraints23.gridwidth = 0;
      gridBagConstraints23.anchor = 21;
      gridBagConstraints23.insets = new Insets(10, 10, 0, 0);
      this.mainPanel.add(this.spellCheckBox, gridBagConstraints23);
      this.dictionaryLabel.setLabelFor(this.dictionaryCombo);
      this.dictionaryLabel.setText(this.bundle.getString("Dictionary_Language:"));
      GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
      gridBagConstraints24.gridx = 0;
      gridBagConstraints24.gridy = 17;
      gridBagConstraints24.gridwidth = 2;
      gridBagConstraints24.anchor = 21;
      gridBagConstraints24.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.dictionaryLabel, gridBagConstraints24);
      this.dictionaryCombo.setMaximumSize(new Dimension(100, 25));
      GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
      gridBagConstraints25.gridx = 2;
      gridBagConstraints25.gridy = 17;
      gridBagConstraints25.gridwidth = 0;
      gridBagConstraints25.fill = 2;
      gridBagConstraints25.insets = new Insets(10, 10, 0, 10);
      this.mainPanel.add(this.dictionaryCombo, gridBagConstraints25);
      // Points the preview label at the date combo for accessibility; its text is replaced by
      // updateDatePreview.
      this.datePreviewLabel.setLabelFor(this.dateFormatCombo);
      this.datePreviewLabel.setText(this.bundle.getString("Preview"));
      GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
      gridBagConstraints26.gridx = 2;
      gridBagConstraints26.gridy = 5;
      gridBagConstraints26.gridwidth = 0;
      gridBagConstraints26.anchor = 21;
      gridBagConstraints26.insets = new Insets(10, 10, 0, 0);
      this.mainPanel.add(this.datePreviewLabel, gridBagConstraints26);
      // FlowLayout alignment 3 is LEADING, so the three channel boxes line up from the start of
      // the row with 10-pixel horizontal gaps.
      this.alertChannelsPanel.setLayout(new FlowLayout(3, 10, 0));
      this.alertEmailBox.setText(this.bundle.getString("AlertEmail"));
      this.alertChannelsPanel.add(this.alertEmailBox);
      this.alertMobileBox.setText(this.bundle.getString("AlertMobile"));
      this.alertChannelsPanel.add(this.alertMobileBox);
      this.alertImBox.setText(this.bundle.getString("AlertUVCInstantMessage"));
      this.alertChannelsPanel.add(this.alertImBox);
      GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
      gridBagConstraints27.gridx = 2;
      gridBagConstraints27.gridy = 14;
      gridBagConstraints27.gridwidth = 0;
      gridBagConstraints27.fill = 2;
      gridBagConstraints27.insets = new Insets(10, 0, 0, 0);
      this.mainPanel.add(this.alertChannelsPanel, gridBagConstraints27);
      this.sendAlertLabel.setText(this.bundle.getString("Send_Alert_Using:"));
      GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
      gridBagConstraints28.gridx = 0;
      gridBagConstraints28.gridy = 14;
      gridBagConstraints28.insets = new Insets(10, 20, 0, 0);
      this.mainPanel.add(this.sendAlertLabel, gridBagConstraints28);
      // Added at BorderLayout.NORTH so the grid keeps its preferred height at the top instead of
      // stretching over the whole panel.
      this.add(this.mainPanel, "North");
   }

   /**
    * Builds the widgets, then copies every setting into them before any listener is attached, so
    * loading values does not fire updateForCountry or preview updates through the listeners; both
    * are run once directly near the end instead.
    */
   @Override
   protected void initializeComponents() {
      this.initializeIfNeeded();
      this.dateFormatCombo.setModel(new ComboBoxModel(this.dateFormats, true));
      this.timeFormatCombo.setModel(new ComboBoxModel(this.timeFormats, true));
      ComboBoxModel phoneTemplateModel = new ComboBoxModel(FileStoreState.phoneTemplates.templates, true);
      this.phoneTemplateCombo.setModel(phoneTemplateModel);
      this.dictionaryCombo.addItem(LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "English"));
      // Starts with the free-text field shown; the updateForCountry call near the end switches to
      // the province combo for Canada or the USA.
      this.setProvinceFieldVisible(false);
      // settings.countryCode must not be null here; an empty code leaves the country combo on its
      // initial selection.
      if (this.settings.countryCode.length() > 0) {
         this.countryCombo.setSelectedItem(this.settings.countryCode);
      }

      // The stored province goes to the widget that matches the stored country, compared
      // case-insensitively: "usa" or "Can" select from the province list, and any other code fills
      // the text field.
      if ("CAN".compareToIgnoreCase(this.settings.countryCode) != 0 && "USA".compareToIgnoreCase(this.settings.countryCode) != 0) {
         this.stateField.setText(this.settings.province);
      } else {
         this.provinceCombo.setSelectedItem(this.settings.province);
      }

      // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside -1 to
      // size-1, so the stored template index must fit the loaded template list.
      this.phoneTemplateCombo.setSelectedIndex(this.settings.phoneTemplateIndex);
      this.alertEmailField.setText(this.settings.alertEmail);
      this.alertMobileField.setText(this.settings.alertMobile);
      this.countryCodeField.setText(this.settings.countryCodeText);
      this.areaCodeField.setText(this.settings.areaCode);
      // Stored as "<date pattern>~<time pattern>"; an empty part means the default format
      if (this.settings.dateTimeFormats != null && this.settings.dateTimeFormats.length() != 0) {
         // Example: "d-MMM-yyyy~H:mm:ss" selects "d-MMM-yyyy" and "H:mm:ss"; when a piece is empty
         // or missing, its combo falls back to index 0, the Default entry.
         String[] df = StringUtils.split(this.settings.dateTimeFormats, '~');
         if (df.length != 0 && df[0].length() != 0) {
            // On an editable JComboBox, a stored pattern that is not in the list still becomes the
            // selection and shows as custom text.
            this.dateFormatCombo.setSelectedItem(df[0]);
         } else {
            this.dateFormatCombo.setSelectedIndex(0);
         }

         if (df.length > 1 && df[1].length() != 0) {
            this.timeFormatCombo.setSelectedItem(df[1]);
         } else {
            this.timeFormatCombo.setSelectedIndex(0);
         }
      } else {
         this.dateFormatCombo.setSelectedIndex(0);
         this.timeFormatCombo.setSelectedIndex(0);
      }

      // Alert channels are bit flags: 1 e-mail, 2 mobile, 4 instant message. For example,
      // alertFlags 5 checks the e-mail and instant-message boxes and leaves mobile unchecked.
      this.alertEmailBox.setSelected((this.settings.alertFlags & 1) > 0);
      this.alertMobileBox.setSelected((this.settings.alertFlags & 2) > 0);
      this.alertImBox.setSelected((this.settings.alertFlags & 4) > 0);
      // The dictionary combo holds a single English entry, so only index 0 or -1 is accepted;
      // JComboBox rejects any other index with IllegalArgumentException.
      this.dictionaryCombo.setSelectedIndex(this.settings.dictionaryIndex);
      // Spell check is stored inverted: bit 1 set means disabled, so spellCheckFlags 0 or 2 shows
      // the box checked, and 1 or 3 unchecked.
      this.spellCheckBox.setSelected((this.settings.spellCheckFlags & 1) == 0);
      this.updateDatePreview();
      this.updateForCountry(((CodeComboBox)this.countryCombo).getEditorText());
      // Listeners are attached only now, after the settings are loaded: the country combo reports
      // text changes through propertyChange, and the documents of both pattern editors report
      // every edit to the three DocumentListener methods.
      this.countryCombo.addPropertyChangeListener(this);
      ((JTextField)this.dateFormatCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
      ((JTextField)this.timeFormatCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
      // parentDialog is inherited; its left-to-right or right-to-left orientation is applied to
      // every widget in this panel.
      this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
      this.validate();
   }

   /**
    * Returns false only when an alert address fails validation, after focusing that field and
    * showing an error. All checks run before any write, so a failed check leaves the settings
    * untouched. Otherwise it returns true, having updated only the groups whose values changed.
    */
   public boolean doOk(boolean validateOnly) {
      // bInitialized is inherited; when the panel was never built there is nothing to read, so the
      // call succeeds without touching the settings.
      if (!this.bInitialized) {
         return true;
      } else {
         String country = ((CodeComboBox)this.countryCombo).getEditorText();
         String province;
         // The visible widget decides the source, and visibility follows the current country text
         // through updateForCountry.
         if (this.provinceCombo.isVisible()) {
            province = ((CodeComboBox)this.provinceCombo).getEditorText();
         } else {
            province = this.stateField.getText();
         }

         int phoneTemplateIndex = this.phoneTemplateCombo.getSelectedIndex();
         // The trimmed whole text, not the parsed list, is what gets compared and stored later.
         String alertEmails = this.alertEmailField.getText().trim();
         String alertMobiles = this.alertMobileField.getText().trim();
         String[] addresses;
         int j;
         if (alertEmails.length() > 0) {
            addresses = StringUtils.split(StringUtils.replace(alertEmails, ",", ";"), ';');

            for(j = 0; j < addresses.length; ++j) {
               addresses[j] = addresses[j].trim();
               if (addresses[j].length() > 0 && !EmailValidator.getInstance().isValid(addresses[j])) {
                  this.alertEmailField.requestFocusInWindow();
                  DialogUtils.showMessage(this.parentDialog, LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Invalid_Alert_E-mail_Address") + " " + addresses[j], LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
                  return false;
               }
            }
         }

         if (alertMobiles.length() > 0) {
            // The mobile list follows the same splitting and validation rules but reports its own
            // error message and focuses the mobile field.
            addresses = StringUtils.split(StringUtils.replace(alertMobiles, ",", ";"), ';');

            for(j = 0; j < addresses.length; ++j) {
               addresses[j] = addresses[j].trim();
               if (addresses[j].length() > 0 && !EmailValidator.getInstance().isValid(addresses[j])) {
                  this.alertMobileField.requestFocusInWindow();
                  DialogUtils.showMessage(this.parentDialog, LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Invalid_Alert_Mobile_E-mail_Address") + " " + addresses[j], LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
                  return false;
               }
            }
         }

         // -8 clears the three channel bits and keeps all higher bits. For example, stored flags
         // 13 become 8; with e-mail and instant message checked, the result is 8 | 1 | 4 = 13
         // again.
         int alertFlags = this.settings.alertFlags & -8;
         if (this.alertEmailBox.isSelected()) {
            alertFlags |= 1;
         }

         if (this.alertMobileBox.isSelected()) {
            alertFlags |= 2;
         }

         if (this.alertImBox.isSelected()) {
            alertFlags |= 4;
         }

         String countryCode = this.countryCodeField.getText();
         String areaCode = this.areaCodeField.getText();
         int dictionaryIndex = this.dictionaryCombo.getSelectedIndex();
         // 254 clears bit 1 and also drops every bit above 128, so only bits 2 through 128 carry
         // over. Stored flags 3 with the box unchecked give 2 | 1 = 3.
         int spellCheckFlags = this.settings.spellCheckFlags & 254;
         if (!this.spellCheckBox.isSelected()) {
            spellCheckFlags |= 1;
         }

         String df = "";
         String tf = "";
         // Index 0 is the Default entry and maps to an empty pattern; a typed custom pattern has
         // index -1 and is kept as typed. The null check leaves an empty selection as Default.
         if (this.dateFormatCombo.getSelectedIndex() != 0 && this.dateFormatCombo.getSelectedItem() != null) {
            df = (String)this.dateFormatCombo.getSelectedItem();
         }

         if (this.timeFormatCombo.getSelectedIndex() != 0 && this.timeFormatCombo.getSelectedItem() != null) {
            tf = (String)this.timeFormatCombo.getSelectedItem();
         }

         // Example: the Default date with "H:mm:ss" gives "~H:mm:ss". Both defaults give "~",
         // which is stored as an empty string, the form initializeComponents reads as all
         // defaults.
         String dateTimeFormats = df + '~' + tf;
         if (dateTimeFormats.equals("~")) {
            dateTimeFormats = "";
         }

         // Region, phone, format, dictionary and spell-check values form one group: any difference
         // writes all of them at once. A null country or province never counts as a change by
         // itself, though it is still written when another value in the group differs.
         if (province != null && !province.equals(this.settings.province) || country != null && !country.equals(this.settings.countryCode) || this.settings.phoneTemplateIndex != phoneTemplateIndex || !countryCode.equals(this.settings.countryCodeText) || !areaCode.equals(this.settings.areaCode) || !dateTimeFormats.equals(this.settings.dateTimeFormats) || dictionaryIndex != this.settings.dictionaryIndex || spellCheckFlags != this.settings.spellCheckFlags) {
            if (spellCheckFlags != this.settings.spellCheckFlags) {
               // Runs only when the spell-check flags changed, and before the new flags are
               // stored.
               RichTextPane.disposeAll();
            }

            this.regionModified = true;
            this.settings.province = province;
            this.settings.countryCode = country;
            this.settings.phoneTemplateIndex = phoneTemplateIndex;
            this.settings.dictionaryIndex = dictionaryIndex;
            this.settings.spellCheckFlags = spellCheckFlags;
            this.settings.countryCodeText = countryCode;
            this.settings.areaCode = areaCode;
            this.settings.dateTimeFormats = dateTimeFormats;
            // The new patterns are applied immediately, with an empty string passed for a Default
            // choice, and LocaleUtils.reloadLocale runs only after both are set.
            CalendarFormat.setDatePattern(df);
            CalendarFormat.setTimePattern(tf);
            LocaleUtils.reloadLocale();
         }

         // Compared against the trimmed text, so adding only surrounding spaces to an address list
         // does not count as a change.
         if (alertFlags != this.settings.alertFlags || !alertEmails.equals(this.settings.alertEmail) || !alertMobiles.equals(this.settings.alertMobile)) {
            this.settings.alertFlags = alertFlags;
            this.settings.alertEmail = alertEmails;
            this.settings.alertMobile = alertMobiles;
            this.alertsModified = true;
         }

         return true;
      }
   }

   /**
    * The title is looked up with the bundle key exactly as written, backslash included.
    */
   @Override
   public String getTitle() {
      return this.bundle.getString("General\\Defaults");
   }

   /**
    * All three DocumentListener callbacks do the same thing: any insert, removal or attribute
    * change in either pattern editor redraws the preview.
    */
   public void changedUpdate(DocumentEvent documentevent) {
      this.updateDatePreview();
   }

   public void insertUpdate(DocumentEvent documentevent) {
      this.updateDatePreview();
   }

   public void removeUpdate(DocumentEvent documentevent) {
      this.updateDatePreview();
   }

   /**
    * Builds the preview from the current combo selections, applied to the current time. With both
    * combos on Default it uses DateFormat.getDateTimeInstance for the default locale. Otherwise
    * the missing half is filled from the locale's MEDIUM date pattern or default time pattern, and
    * the two halves are joined by a space.
    */
   private void updateDatePreview() {
      try {
         String df = "";
         String tf = "";
         if (this.dateFormatCombo.getSelectedIndex() != 0 && this.dateFormatCombo.getSelectedItem() != null) {
            df = (String)this.dateFormatCombo.getSelectedItem();
         }

         if (this.timeFormatCombo.getSelectedIndex() != 0 && this.timeFormatCombo.getSelectedItem() != null) {
            tf = (String)this.timeFormatCombo.getSelectedItem();
         }

         DateFormat fmt = DateFormat.getDateTimeInstance();
         if (df.length() > 0 || tf.length() > 0) {
            if (df.length() == 0) {
               // The argument 2 is DateFormat.MEDIUM; the cast expects the locale's formatter to
               // be a SimpleDateFormat, and a ClassCastException would land in the catch below.
               df = ((SimpleDateFormat)DateFormat.getDateInstance(2)).toPattern();
            }

            if (tf.length() == 0) {
               tf = ((SimpleDateFormat)DateFormat.getTimeInstance()).toPattern();
            }

            // Example: "yyyy-M-d" with the time on Default becomes "yyyy-M-d " followed by the
            // locale's time pattern. A malformed pattern makes the SimpleDateFormat constructor
            // throw IllegalArgumentException.
            fmt = new SimpleDateFormat(df + ' ' + tf);
         }

         this.datePreviewLabel.setText(fmt.format(Calendar.getInstance().getTime()));
      } catch (Exception ex) {
         // Any failure while building or formatting shows this literal text; the exception does
         // not propagate to the listener callbacks or to initializeComponents.
         this.datePreviewLabel.setText("Invalid date format");
      }

   }

   /**
    * Acts only on the named text-change property, so typing a country code switches the province
    * widgets at once; every other property change is ignored.
    */
   public void propertyChange(PropertyChangeEvent propertychangeevent) {
      if ("UVCCodeComboBox.textChanged".equals(propertychangeevent.getPropertyName())) {
         this.updateForCountry(((CodeComboBox)this.countryCombo).getEditorText());
      }

   }

   // Canada and the USA choose from the province list; other countries use the free-text field
   private void updateForCountry(String country) {
      // A null country makes compareToIgnoreCase throw NullPointerException, which the empty catch
      // swallows, so visibility stays as it was.
      boolean isCanUS = false;

      try {
         if ("CAN".compareToIgnoreCase(country) == 0 || "USA".compareToIgnoreCase(country) == 0) {
            isCanUS = true;
         }

         this.setProvinceFieldVisible(isCanUS);
      } catch (Throwable ex) {
      }

   }

   /**
    * Keeps just one of the two overlapping province widgets visible; doOk checks provinceCombo's
    * visibility to decide where to read the province from.
    */
   private void setProvinceFieldVisible(boolean visible) {
      this.provinceCombo.setVisible(visible);
      this.stateField.setVisible(!visible);
   }

   /**
    * Type 0 reports alerts, 1 region and formats, 2 the other flag; any other type returns false.
    * Once set, a flag stays true for the life of the panel.
    */
   @Override
   public boolean isModified(int type) {
      if (type == 1) {
         return this.regionModified;
      } else if (type == 2) {
         return this.otherModified;
      } else {
         return type == 0 ? this.alertsModified : false;
      }
   }

   /**
    * Only LARGE gets an icon, loaded from the classpath resource as a new ImageIcon on each call;
    * every other size returns null.
    */
   @Override
   public ImageIcon getIcon(PluggablePanelInterface.IconType type) {
      return type == PluggablePanelInterface.IconType.LARGE ? new ImageIcon(this.getClass().getResource("/Icons/Preferences32.png")) : null;
   }
}
