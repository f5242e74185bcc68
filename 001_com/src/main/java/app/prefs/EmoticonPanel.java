/*
 * Preference page where the user picks an emoticon theme from the ".emt" files in a "Themes"
 * folder under the ini directory, previews it, downloads more themes and uninstalls one.
 * initializeComponents builds the widgets, starts loading the download page in the background,
 * fills the list and selects the saved theme. List selection events go through updateSelection to
 * loadPreview, which also loads the theme properties that uninstallTheme reads later. Zip links
 * are handed to ThemeDownloadTask on the host thread pool, sharing pendingDownloads to block
 * repeat clicks. doOk writes the choice back to the user preferences only when it differs from the
 * theme saved at construction; an empty name means the default theme.
 */
package app.prefs;

import app.ui.EmoticonProperties;
import app.ui.ExtensionFilter;
import app.contacts.UserPreferences;

import resources.Messages;

import com.dorritix.WebDevAppBase;
import com.dorritix.border.Borders;
import com.dorritix.ui.CornerComponent;
import com.dorritix.ui.HtmlPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.ui.MouseWheelScrollPane;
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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EmoticonPanel extends AbstractPreferencePanel implements HyperlinkListener, ListSelectionListener {

  /**
   * Ends with a separator, so theme file names are appended directly; ThemeDownloadTask also
   * unzips into this folder.
   */
  final String themesDir;

  final ResourceBundle bundle = Messages.getBundle("Resources/Messenger/LocaleInfo");

  private final WebDevAppBase host;
  private final URL defaultPreviewUrl;
  /**
   * Empty string stands for the default theme (list entry 0); otherwise it is the ".emt" file name
   * without its extension.
   */
  private String selectedTheme;
  /**
   * Fixed at construction; doOk compares against it to decide whether anything changed, and
   * uninstallTheme uses it to pick the message path.
   */
  private final String originalTheme;

  /**
   * URLs whose download is under way; added in hyperlinkUpdate and removed in
   * ThemeDownloadTask.runSwingUpdate, so a second click on the same link is ignored until the
   * first download ends.
   */
  final ArrayList pendingDownloads = new ArrayList();;
  private boolean restartRequired;

  private boolean modified = false;
  private final UserPreferences userPreferences;
  private final String resourceBase;
  /**
   * Index 0 is the default entry; getSelectedIndex gives -1 when nothing is selected.
   */
  private int selectedIndex = 0;

  /**
   * Properties of the last previewed theme, replaced on each loadPreview; uninstallTheme reads its
   * "Uninstall" key, so it acts on whatever was previewed last.
   */
  private EmoticonProperties themeProperties;

  /**
   * A null saved theme is turned into "" so later equals and length checks need no null handling.
   */
  public EmoticonPanel(URL defaultPreviewUrl, String resourceBase, WebDevAppBase host, boolean restartRequired) {
    super();
    this.resourceBase = resourceBase;
    this.host = host;
    this.restartRequired = restartRequired;
    this.themesDir = Utils.getIniDir() + "Themes" + File.separatorChar;
    this.defaultPreviewUrl = defaultPreviewUrl;

    this.userPreferences = (UserPreferences) host.getUserPreferenceData();

    selectedTheme = userPreferences.emoticonTheme;
    if (selectedTheme == null) {
      selectedTheme = "";
    }

    originalTheme = selectedTheme;
  }

  /**
   * Rebuilds the list after setup, an uninstall or a download. Entry 0 is the localized default
   * name; each theme name drops the last four characters, e.g. "Smiley.emt" becomes "Smiley". A
   * missing folder makes listFiles return null, which leaves only the default entry.
   */
  final void initializeOnShow() {

    File[] themeFiles = new File(themesDir).listFiles(new ExtensionFilter(".emt", 1));
    if (themeFiles == null) themeFiles = new File[0];

    String[] names = new String[themeFiles.length + 1];
    names[0] = bundle.getString("Selected_Theme_Default");

    for (int i = 0; i < themeFiles.length; ++i) {
      String filename = themeFiles[i].getName();
      names[i + 1] = filename.substring(0, filename.length() - 4);
    }

    // setListData installs a new model, which clears the selection; if something was selected,
    // valueChanged then runs and resets selectedTheme to the default.
    themeList.setListData(names);
  }

  private TitledSeparatorPanel titleLabel;
  private JEditorPane previewPane;
  private JEditorPane downloadPage;
  private JScrollPane previewScroll;
  private JScrollPane downloadScroll;
  private JScrollPane listScroll;
  private JList themeList;
  private JPanel topPanel;
  private JPanel centerPanel;

  /**
   * Top panel grid: the title spans row 0; row 1 holds the list at a fixed 250x150 in column 0 and
   * the preview in column 1, which takes all extra width through weightx 1. The download page
   * fills the centre.
   */
  private void initComponents() {
    topPanel = new OpaquePanel();
    titleLabel = new TitledSeparatorPanel();
    listScroll = new MouseWheelScrollPane();
    themeList = new JList();
    previewScroll = new MouseWheelScrollPane();
    previewPane = new HtmlPane();
    centerPanel = new OpaquePanel();
    downloadScroll = new MouseWheelScrollPane();
    downloadPage = new HtmlPane();

    setLayout(new BorderLayout());

    topPanel.setLayout(new GridBagLayout());

    titleLabel.setTitle(bundle.getString("Select_Emoticon_Theme"));

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(15, 10, 0, 10);
    topPanel.add(titleLabel, gridBagConstraints);

    listScroll.setMinimumSize(new Dimension(250, 150));
    listScroll.setPreferredSize(new Dimension(250, 150));

    themeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listScroll.setViewportView(themeList);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(5, 10, 0, 0);
    topPanel.add(listScroll, gridBagConstraints);

    // The tiny preferred size keeps the HTML preview from dictating the layout; fill and weightx
    // give it the leftover width and the row height set by the list.
    previewScroll.setPreferredSize(new Dimension(20, 20));

    previewPane.setEditable(false);
    previewScroll.setViewportView(previewPane);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.insets = new Insets(5, 0, 0, 10);
    topPanel.add(previewScroll, gridBagConstraints);

    add(topPanel, BorderLayout.NORTH);

    centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    centerPanel.setLayout(new BorderLayout());

    downloadPage.setEditable(false);
    downloadScroll.setViewportView(downloadPage);

    centerPanel.add(downloadScroll, BorderLayout.CENTER);

    add(centerPanel, BorderLayout.CENTER);
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {

    // Only clicks are handled; hover enter and exit events are ignored.
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }

    // Download-page links that are not zips open in the browser; zip links start a background
    // install. Preview-pane links with a real description open in the browser, while an empty
    // description or "#" uninstalls the selected theme.
    if (e.getSource() == downloadPage) {
      // getFile includes any query string, so the "zip" test is made on the path plus query.
      if (!e.getURL().getFile().endsWith("zip")) {
        host.getBrowserHandler().showDocument(e.getURL(), null);
      } else {
        // Archives whose file name starts with "Gold" download only if the "GOLD1" subscription
        // check passes; otherwise the click does nothing.
        if (new File(e.getURL().getPath()).getName().startsWith("Gold") && !host.getUserPreferenceData().isSubscribedUser("GOLD1", true, null, parentDialog)) {
          return;
        }
        // Same URL already downloading, so the click is dropped.
        if (pendingDownloads.contains(e.getURL())) return;

        pendingDownloads.add(e.getURL());
        host.getThreadPool().invokeInBackground(new ThemeDownloadTask(this, e));
      }
    } else {
      String desc = e.getDescription();

      if (desc.length() > 0 && !desc.equals("#")) {
        host.getBrowserHandler().showDocument(e.getURL(), null);
      } else { // uninstall this theme
        uninstallTheme();
      }
    }

  }

  /**
   * The "Uninstall" value is a comma-separated list of paths relative to the themes folder. An
   * entry ending in "*" names a folder: its direct files are deleted, then the folder; File.delete
   * only removes empty folders, so one with subfolders stays. Other entries are single files.
   * Example "Smiley*,Smiley.txt" empties and removes "Smiley", then deletes "Smiley.txt".
   */
  private void uninstallTheme() {

    String uninstall = themeProperties.getProperty("Uninstall");
    if (uninstall != null) { // delete other files/folders
      String[] tokenList = StringUtils.split(uninstall, ',');
      for (int i = 0; i < tokenList.length; ++i) {
        if (tokenList[i].endsWith("*")) {
          tokenList[i] = tokenList[i].substring(0, tokenList[i].length() - 1);

          File dir = new File(themesDir + tokenList[i]);
          // Entries that resolve outside the themes folder, such as ones climbing with "..", are
          // skipped.
          if (!isInsideThemesDir(dir)) {
            continue;
          }

          File[] files = dir.listFiles();
          if (files != null) {
            for (File file : files) {
              file.delete();
            }
          }

          dir.delete();
        } else {
          File target = new File(themesDir + tokenList[i]);
          if (isInsideThemesDir(target)) {
            target.delete();
          }
        }
      }
    }

    // delete the main file
    new File(themesDir + selectedTheme + ".emt").delete();

    // Captured before initializeOnShow, since clearing the list selection can reset selectedTheme
    // through valueChanged.
    String deletedFile = selectedTheme;

    initializeOnShow();

    // When the removed theme was the one saved when the page opened and the dialog is a
    // SheetDialog, canShowSheet is called after the message; otherwise only the message is shown.
    if (originalTheme.equals(deletedFile)) {
      if (parentDialog instanceof SheetDialog) {
        OptionDialogPane.showDialogSimple(this, bundle.getString("Uninstall_Successful..."),
            LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Info"),
            JOptionPane.INFORMATION_MESSAGE, true);
        ((SheetDialog) parentDialog).canShowSheet();
        return;
      }
    }

    OptionDialogPane.showDialogSimple(this, bundle.getString("Uninstall_Successful..."), LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo",
        "Info"), JOptionPane.INFORMATION_MESSAGE, true);
  }

  /**
   * Compares canonical paths with a trailing separator so a sibling like "Themes2" does not match
   * the prefix of "Themes". If canonicalization fails, the file counts as outside.
   */
  private boolean isInsideThemesDir(File file) {
    try {
      String base = new File(themesDir).getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Synchronises the selected theme between the list and the field, optionally reloading the preview. */
  private void updateSelection(boolean fromList, boolean changePreview) {
    // From the list: index 0 and -1 (no selection) both map to the default "". Otherwise, when a
    // preview is wanted, the field drives the list selection.
    if (fromList) {
      selectedIndex = themeList.getSelectedIndex();
      if (selectedIndex > 0) {
        selectedTheme = themeList.getSelectedValue().toString();
      } else {
        selectedTheme = "";
      }
    } else if (changePreview) {
      if (selectedTheme.length() == 0) {
        themeList.setSelectedIndex(0);
      } else {
        themeList.setSelectedValue(selectedTheme, true);
      }
    }
    if (changePreview) {
      loadPreview();
    }
  }

  /**
   * The default theme reads its properties from defaultPreviewUrl and resolves "PreviewFile" as a
   * class resource; any other theme reads its ".emt" file and resolves the preview relative to the
   * themes folder. The localized "PreviewFile" is tried first and the plain key is used if it is
   * null or the file is missing. Any failure, such as a missing ".emt" file, is logged and not
   * rethrown.
   */
  private void loadPreview() {

    try {

      InputStream in;
      if (selectedTheme.length() == 0) {
        in = this.defaultPreviewUrl.openStream();
      } else {
        in = new FileInputStream(themesDir + selectedTheme + ".emt");
      }

      themeProperties = new EmoticonProperties();
      themeProperties.load(in);
      in.close();

      String defaultPreview = Messages.getLocalizedProperty(themeProperties, "PreviewFile");

      if (selectedTheme.length() == 0) {
        previewPane.setPage(getClass().getResource(defaultPreview));
      } else {
        File file;
        if (defaultPreview != null) {
          file = new File(themesDir, defaultPreview);
          if (!file.exists()) {
            defaultPreview = themeProperties.getProperty("PreviewFile");
            file = new File(themesDir, defaultPreview);
          }
        } else {
          defaultPreview = themeProperties.getProperty("PreviewFile");
          file = new File(themesDir, defaultPreview);
        }

        previewPane.setPage(file.toURI().toURL());
      }
    } catch (Throwable e2) {
      UVCLogger.logException(e2, "EmoticonPanel: " + e2, false);
    }
  }

  @Override
  protected void initializeComponents() {
    // Wait cursor covers building the page; it is cleared at the end.
    parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    initComponents();

    Borders.installBorder(listScroll, true, true, true, true, null, Borders.LAF_ALL);
    Borders.installBorder(previewScroll, true, false, true, true, null, Borders.LAF_ALL);
    Borders.installBorder(downloadScroll, true, true, true, true, null, Borders.LAF_ALL);

    // create some corner headers
    new CornerComponent(true, null, bundle.getString("Theme_Details")).installOn(previewScroll);
    new CornerComponent(true, null, bundle.getString("Themes_available_for_download...")).installOn(downloadScroll);

    downloadPage.setText(bundle.getString("Loading_page._Please_wait..."));
    // Page name is resourceBase + "DownloadEmoticon" + locale suffix + ".htm"; the placeholder
    // text stays until the background load replaces it.
    HtmlPane.loadPageInBackground(downloadPage, host.getThreadPool(), resourceBase + "DownloadEmoticon" + Messages.getLocaleSuffix() + ".htm");

    downloadPage.addHyperlinkListener(this);
    previewPane.addHyperlinkListener(this);

    // The list is filled and the listener attached before the saved theme is selected below, so
    // that selection finds its entry and also fires valueChanged.
    themeList.getSelectionModel().addListSelectionListener(this);

    initializeOnShow();

    applyComponentOrientation(parentDialog.getComponentOrientation());

    validate();

    // Field to list: selects the saved theme and loads its preview.
    updateSelection(false, true);
    parentDialog.setCursor(null);
  }

  @Override
  public boolean doOk(boolean isApplyClick) {
    // Page never shown, so nothing to save.
    if (!bInitialized) return true;

    // Reads the list one last time so the value saved matches what is on screen.
    updateSelection(true, false);

    if (!originalTheme.equals(selectedTheme)) {
      modified = true;

      // Custom emoticons are on for any named theme and off for the default "".
      userPreferences.useCustomEmoticons = true;
      if (selectedTheme.length() == 0) {
        userPreferences.useCustomEmoticons = false;
      }

      userPreferences.emoticonTheme = selectedTheme;

      // Reports a changed theme to the host, passing the restart flag given at construction.
      host.setVisibleState(restartRequired);
    }

    return true;
  }

  @Override
  public String getTitle() {
    return bundle.getString("Messenger\\Emoticon_Themes");
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips interim events while the selection is still changing, so the preview loads once per
    // settled choice.
    if (e.getValueIsAdjusting()) return;

    updateSelection(true, true);
  }

  @Override
  public boolean isModified(int flag) {
    // Only flag 2 reports the change recorded in doOk; every other flag gets false.
    if (flag == 2) {
      return modified;
    }

    return false;
  }
}
