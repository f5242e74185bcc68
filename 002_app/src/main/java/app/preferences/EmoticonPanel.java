/*
 * Lets the user pick, preview, download and uninstall emoticon themes, each an .emt properties
 * file in a Themes folder under the ini directory. initializeComponents builds the UI, fills the
 * list with a default entry at index 0 followed by the installed themes, and selects the saved
 * theme. Each list selection updates themeName and reloads the preview from that theme's .emt
 * file, or from the default preview URL for the empty name. Zip links in the download page are
 * fetched by a background ThemeDownloadTask, while a preview link either opens in a browser or
 * uninstalls the current theme. doOk saves the preferences only when the chosen name differs from
 * the one held when the panel was created.
 */
package app.preferences;

import app.prefs.UserSettings;

import app.ui.EmoticonProperties;
import app.ui.ExtensionFilter;

import resources.BundleRegistry;

import com.dorritix.AppContext;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.ColumnHeader2;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.HtmlPane;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EmoticonPanel extends AbstractPreferencePanel implements HyperlinkListener, ListSelectionListener {
  /**
   * Folder holding the installed .emt files and the files they list; package-visible so
   * ThemeDownloadTask can extract archives into it.
   */
  String themesDir;

  private AppContext host;
  private String themeName;
  /**
   * Theme name at construction time; doOk saves only when themeName ends up different from it.
   */
  private String originalThemeName;
  private UserSettings userPreferences;
  /**
   * Properties of the theme most recently shown by loadPreview; uninstallTheme reads its Uninstall
   * list, so an uninstall acts on the previewed theme.
   */
  private EmoticonProperties themeProperties;
  private URL defaultPreviewUrl;
  private String resourceDir;
  private boolean applyOnSave;
  private boolean modified = false;
  /**
   * List index read by applySelection; 0 is the default entry, and -1 means nothing is selected.
   */
  private int selectedIndex = 0;

  /**
   * Package-visible so ThemeDownloadTask can look up its result messages here.
   */
  ResourceBundle localeBundle = BundleRegistry.getBundle("Resources/Messenger/LocaleInfo");
  /**
   * URLs whose download has started and not yet finished: added on click and removed in
   * ThemeDownloadTask.runSwingUpdate, so clicking the same link again meanwhile does nothing.
   */
  ArrayList pendingDownloads = new ArrayList();

  /**
   * Only records settings; the components are built later by initializeComponents. A null saved
   * theme becomes the empty string, which stands for the default theme everywhere in this panel.
   */
  public EmoticonPanel(URL defaultPreviewUrl, String resourceDir, AppContext host, boolean applyOnSave) {
    this.resourceDir = resourceDir;
    this.host = host;
    this.applyOnSave = applyOnSave;
    this.themesDir = Utils.getIniDirectory() + "Themes" + File.separatorChar;
    this.defaultPreviewUrl = defaultPreviewUrl;

    this.userPreferences = (UserSettings) host.getUserPreferenceData();

    this.themeName = this.userPreferences.emoticonTheme;
    if (this.themeName == null) {
      this.themeName = "";
    }
    this.originalThemeName = this.themeName;
  }

  /**
   * Rebuilds the whole list on every call, so it also refreshes after an install or uninstall.
   * Entry 0 is the localized default name, and each .emt file follows without its four-character
   * extension, e.g. Smiles.emt is listed as Smiles.
   */
  final void initializeIfNeeded() {
    File[] fileArr = new File(this.themesDir).listFiles(new ExtensionFilter(".emt", 1));
    // listFiles returns null when the folder is missing or unreadable; the empty array then leaves
    // only the default entry.
    if (fileArr == null) {
      fileArr = new File[0];
    }
    String[] namesArr = new String[fileArr.length + 1];
    namesArr[0] = this.localeBundle.getString("Selected_Theme_Default");
    for (int i = 0; i < fileArr.length; i++) {
      String fileName = fileArr[i].getName();
      namesArr[i + 1] = fileName.substring(0, fileName.length() - 4);
    }
    this.themeList.setListData(namesArr);
  }

  private JSplitPane mainSplit;
  private JPanel themePanel;
  private JPanel downloadPanel;
  private JSplitPane themeSplit;
  private JScrollPane themeListScroll;
  private JScrollPane previewScroll;
  private JScrollPane downloadScroll;
  private JList themeList;
  private JEditorPane previewPane;
  private JLabel downloadLabel;
  private JEditorPane downloadPreview;
  private SectionHeader header;

  /**
   * Builds a vertical split: the top half holds the header above a split of theme list and
   * preview, and the bottom half holds the download page under a label.
   */
  private void buildComponents() {
    this.mainSplit = new JSplitPane();
    this.themePanel = new LayoutPanel();
    this.themeSplit = new JSplitPane();
    this.themeListScroll = new JScrollPane();
    this.themeList = new JList();
    this.previewScroll = new JScrollPane();
    this.previewPane = new HtmlPane();
    this.header = new SectionHeader();
    this.downloadPanel = new LayoutPanel();
    this.downloadScroll = new JScrollPane();
    this.downloadPreview = new HtmlPane();
    this.downloadLabel = new JLabel();

    setLayout(new BorderLayout());

    this.mainSplit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.mainSplit.setDividerLocation(200);
    // 0 is JSplitPane.VERTICAL_SPLIT, so the theme area sits above the download area.
    this.mainSplit.setOrientation(0);

    this.themePanel.setMinimumSize(new Dimension(64, 64));
    this.themePanel.setLayout(new GridBagLayout());

    this.themeSplit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.themeSplit.setDividerLocation(160);
    this.themeSplit.setPreferredSize(new Dimension(100, 50));

    // 0 is ListSelectionModel.SINGLE_SELECTION, so applySelection reads exactly one selected
    // value.
    this.themeList.setSelectionMode(0);
    this.themeListScroll.setViewportView(this.themeList);

    this.themeSplit.setLeftComponent(this.themeListScroll);

    this.previewPane.setEditable(false);
    this.previewScroll.setViewportView(this.previewPane);

    this.themeSplit.setRightComponent(this.previewScroll);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // gridwidth 0 is REMAINDER and fill 1 is BOTH, so the split fills row 1 and takes all the
    // extra space through its weights.
    gridBagConstraints.gridwidth = 0;
    gridBagConstraints.fill = 1;
    gridBagConstraints.weightx = 1.0D;
    gridBagConstraints.weighty = 1.0D;
    gridBagConstraints.insets = new Insets(5, 10, 0, 10);
    this.themePanel.add(this.themeSplit, gridBagConstraints);

    this.header.setTitle(this.localeBundle.getString("Select_Emoticon_Theme"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 0;
    // fill 2 is HORIZONTAL and anchor 17 is WEST: the header spans the width of row 0 above the
    // split.
    gridBagConstraints.fill = 2;
    gridBagConstraints.anchor = 17;
    gridBagConstraints.insets = new Insets(15, 10, 0, 10);
    this.themePanel.add(this.header, gridBagConstraints);

    this.mainSplit.setTopComponent(this.themePanel);

    this.downloadPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.downloadPanel.setLayout(new BorderLayout());

    this.downloadScroll.setPreferredSize(new Dimension(100, 50));

    this.downloadPreview.setEditable(false);
    this.downloadScroll.setViewportView(this.downloadPreview);

    this.downloadPanel.add(this.downloadScroll, "Center");

    this.downloadLabel.setText(this.localeBundle.getString("Themes_available_for_download..."));
    this.downloadPanel.add(this.downloadLabel, "North");

    this.mainSplit.setBottomComponent(this.downloadPanel);

    add(this.mainSplit, "Center");
  }

  /**
   * Only activated links are handled. In the download page, a link whose file does not end in zip
   * opens in a browser; a zip link must pass the Gold check and not already be pending before a
   * ThemeDownloadTask runs in the background. In the preview pane, a link with a non-empty
   * description other than # opens in a browser, and any other link uninstalls the current theme.
   */
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }

    if (e.getSource() == this.downloadPreview) {
      if (!e.getURL().getFile().endsWith("zip")) {
        this.host.getBrowserInterface().showDocument(e.getURL(), null);
        return;
      }
      // A file path beginning with Gold downloads only when isGoldUser passes; otherwise the click
      // is dropped.
      if ((e.getURL().getFile().startsWith("Gold")) &&
        (!this.host.getUserPreferenceData().isGoldUser("GOLD1", true, null, this.parentDialog))) {
        return;
      }
      if (this.pendingDownloads.contains(e.getURL())) {
        return;
      }
      this.pendingDownloads.add(e.getURL());
      this.host.getThreadPool().invokeInBackground(new ThemeDownloadTask(this, e));
    }
    else {
      String description = e.getDescription();
      if ((description.length() > 0) && (!description.equals("#")))
        this.host.getBrowserInterface().showDocument(e.getURL(), null);
      else
        uninstallTheme();
    }
  }

  /**
   * Uninstall holds comma-separated paths relative to themesDir: an entry ending in * names a
   * folder whose files are deleted before the folder, and any other entry names one file. For
   * example Smiles*,Smiles.png empties and removes Smiles, then deletes Smiles.png. Each path must
   * pass isInsideThemesDir or it is skipped. The theme's own .emt file is then deleted and the
   * list rebuilt.
   */
  private void uninstallTheme()
  {
    String install = this.themeProperties.getProperty("Uninstall");
    if (install != null) {
      String[] arr = StringUtils.split(install, ',');
      for (int i = 0; i < arr.length; i++) {
        if (arr[i].endsWith("*")) {
          arr[i] = arr[i].substring(0, arr[i].length() - 1);
          File f = new File(this.themesDir + arr[i]);
          if (!isInsideThemesDir(f)) {
            continue;
          }
          File[] fileArr = f.listFiles();
          // Only direct children are deleted, and deleting the folder succeeds only once it is
          // empty.
          if (fileArr != null)
            for (int j = 0; j < fileArr.length; j++)
              fileArr[j].delete();

          f.delete();
        }
        else {
          File f = new File(this.themesDir + arr[i]);
          if (isInsideThemesDir(f)) {
            f.delete();
          }
        }
      }
    }
    // themeName is the last selected name, the same theme whose properties loadPreview stored in
    // themeProperties.
    new File(this.themesDir + this.themeName + ".emt").delete();
    String value = this.themeName;
    initializeIfNeeded();
    if ((!this.originalThemeName.equals(value)) || 
      (!(this.parentDialog instanceof CancelableDialog))) {
      DialogUtils.showMessage(this, this.localeBundle.getString("Uninstall_Successful..."), 
        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, true);
    }
    else {
      DialogUtils.showMessage(this, this.localeBundle.getString("Uninstall_Successful..."), 
        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, true);
      ((CancelableDialog)this.parentDialog).isCancelable();
    }
  }

  /**
   * Canonical paths resolve .. segments and links before the prefix test, and the trailing
   * separator stops a sibling such as ThemesOld from matching Themes. Any IOException counts as
   * outside.
   */
  private boolean isInsideThemesDir(File f) {
    try {
      String base = new File(this.themesDir).getCanonicalPath() + File.separator;
      return f.getCanonicalPath().startsWith(base);
    }
    catch (IOException ex) {
      return false;
    }
  }

  /**
   * With bookmark, reads the list into selectedIndex and themeName, where index 0 or -1 gives the
   * empty default name. Without bookmark but with isUpdate, pushes themeName into the list
   * instead. isUpdate then reloads the preview. doOk passes (true, false) to read only, and
   * initializeComponents passes (false, true) to show the saved theme.
   */
  private void applySelection(boolean bookmark, boolean isUpdate) {
    if (bookmark) {
      this.selectedIndex = this.themeList.getSelectedIndex();
      if (this.selectedIndex > 0) {
        this.themeName = this.themeList.getSelectedValue().toString();
      }
      else
        this.themeName = "";
    }
    else if (isUpdate)
    {
      if (this.themeName.length() == 0) {
        this.themeList.setSelectedIndex(0);
      }
      else {
        // A changed selection also fires valueChanged, which reads it back through
        // applySelection(true, true).
        this.themeList.setSelectedValue(this.themeName, true);
      }
    }

    if (isUpdate)
      loadPreview();
  }

  /**
   * Loads the theme properties from the default preview URL when themeName is empty, or from the
   * theme's .emt file otherwise, then shows the PreviewFile they name: a classpath resource for
   * the default, a file under themesDir for an installed theme. Any error is logged and not
   * thrown.
   */
  private void loadPreview()
  {
    try
    {
      InputStream isPreviewStream;

      if (this.themeName.length() == 0) {
        isPreviewStream = this.defaultPreviewUrl.openStream();
      }
      else {
        isPreviewStream = new FileInputStream(this.themesDir + this.themeName + ".emt");
      }

      this.themeProperties = new EmoticonProperties();
      this.themeProperties.load(isPreviewStream);
      isPreviewStream.close();
      String previewFile = BundleRegistry.getLocalizedProperty(this.themeProperties, "PreviewFile");
      if (this.themeName.length() == 0)
        this.previewPane.setPage(getClass().getResource(previewFile));
      else {
        File file;
        // fall back to the plain preview entry when the localized one is absent
        if (previewFile == null || !(file = new File(this.themesDir, previewFile)).exists()) {
          String imagePath = this.themeProperties.getProperty("PreviewFile");
          file = new File(this.themesDir, imagePath);
        }
        this.previewPane.setPage(file.toURI().toURL());
      }
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, "EmoticonPanel: " + ex, false);
    }
  }

  /**
   * Shows the wait cursor (Cursor type 3) while building. Listeners are attached before the list
   * is filled and before applySelection(false, true) selects the saved theme, so that initial
   * selection follows the same path as a user click.
   */
  protected void initializeComponents() {
    this.parentDialog.setCursor(Cursor.getPredefinedCursor(3));

    buildComponents();

    ColumnHeader2 detailsHeader = new ColumnHeader2(false, null, this.localeBundle.getString("Theme_Details"));
    detailsHeader.attachToScrollPane(this.previewScroll);
    detailsHeader.setBorder(null);

    this.downloadPreview.setText(this.localeBundle.getString("Loading_page._Please_wait..."));
    // The page name carries the locale suffix, resourceDir + DownloadEmoticon + suffix + .htm, and
    // loads on the host thread pool while the placeholder text is shown.
    HtmlPane.loadUrlInBackground(this.downloadPreview, this.host.getThreadPool(), this.resourceDir + "DownloadEmoticon" + BundleRegistry.getLocaleSuffix() + ".htm");

    this.downloadPreview.addHyperlinkListener(this);
    this.previewPane.addHyperlinkListener(this);
    this.themeList.getSelectionModel().addListSelectionListener(this);
    initializeIfNeeded();

    applyComponentOrientation(this.parentDialog.getComponentOrientation());
    validate();
    applySelection(false, true);

    this.parentDialog.setCursor(null);
  }

  /**
   * Always returns true. An uninitialized panel has no list to read, so it returns first. A
   * changed name sets modified and saves the preferences, with custom emoticons turned off for the
   * empty default name and on for any other.
   */
  public boolean doOk(boolean validating) {
    if (!this.bInitialized) {
      return true;
    }
    applySelection(true, false);
    if (!this.originalThemeName.equals(this.themeName)) {
      this.modified = true;
      this.userPreferences.customEmoticonsEnabled = true;
      if (this.themeName.length() == 0) {
        this.userPreferences.customEmoticonsEnabled = false;
      }
      this.userPreferences.emoticonTheme = this.themeName;
      this.host.saveUserPreferences(this.applyOnSave);
    }
    return true;
  }

  public String getTitle() {
    return this.localeBundle.getString("Messenger\\Emoticon_Themes");
  }

  /**
   * Skips the intermediate events sent while a selection is still being adjusted.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    applySelection(true, true);
  }

  @Override
  public boolean isModified(int sectionIndex) {
    // Only section 2 reports the flag, which doOk sets once a changed theme has been saved.
    if (sectionIndex == 2) {
      return modified;
    }
    return false;
  }
}
