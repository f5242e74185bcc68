/*
 * Shows a plugins page with two halves. The top half lists installed plugins taken from file names
 * in the plugin folder, next to an HTML preview. The bottom half is an HTML page of plugins that
 * can be downloaded. Clicking a zip link in the download page starts a PluginDownloadTask.
 * Clicking a link in the preview either opens it in a browser or uninstalls the selected plugin.
 * pluginDir, bundle, app and pendingDownloads are package-visible because the task and
 * PluginRestartCallback read them. showPreview loads pluginInfo, which uninstallSelected relies on
 * later.
 */
package app.preferences;

import app.ui.ExtensionFilter;

import com.dorritix.core.AbstractApplication;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.richtext.ColumnHeader2;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.HtmlPane;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.services.GlobalPoolInterface;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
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
import resources.FileStoreState;

public class PluginPanel
  extends AbstractPreferencePanel
  implements HyperlinkListener, ListSelectionListener
{
  /**
   * Holds the text shown in the list. For a pending entry this includes the localized restart
   * suffix, so the name then no longer matches a .mod file.
   */
  private String selectedName;
  private int selectedIndex = 0;
  String pluginDir;
  private GlobalPoolInterface globalPool;
  AbstractApplication app;
  private String baseName;
  private String localeSuffix;
  /**
   * Replaced each time showPreview runs and stays null until it runs with a selection.
   */
  private Properties pluginInfo;
  ResourceBundle bundle = FileStoreState.BundleRegistry.getBundle("Resources/LocaleInfo");
  /**
   * Holds the URLs being downloaded. Entries are added when a link is clicked and removed in
   * PluginDownloadTask.runSwingUpdate.
   */
  ArrayList pendingDownloads = new ArrayList();
  private JEditorPane downloadDescriptionPane;
  private JLabel downloadLabel;
  private JList pluginList;
  private JPanel installedPanel;
  private JPanel downloadPanel;
  private JEditorPane previewPane;
  private JScrollPane pluginListScroll;
  private JScrollPane downloadDescriptionScroll;
  private JScrollPane previewScroll;
  private JSplitPane installedSplit;
  private JSplitPane mainSplit;
  private SectionHeader installedHeader;
  
  public PluginPanel(String paramString1, String paramString2, AbstractApplication paramAbstractApplication)
  {
    baseName = paramString1;
    localeSuffix = paramString2;
    app = paramAbstractApplication;
    globalPool = app.getGlobalPool();
    // Ends with a separator, so file names are appended without adding one.
    pluginDir = (Utils.getUvcDirectory() + "Plugin" + File.separatorChar);
  }
  
  /**
   * Fills the list from the plugin folder. listFiles returns null when the folder is missing or
   * unreadable, which gives an empty list. Each name loses its 4-character extension. Example:
   * Chess.mod shows as Chess, and Chess.ins shows as Chess followed by the pending-restart text.
   * pluginList must already exist, so buildComponents has to run first.
   */
  final void initializeIfNeeded() {
    File localFile1 = new File(pluginDir);
    
    File[] arrayOfFile = localFile1.listFiles(new ExtensionFilter(".mod;.ins", 1));
    if (arrayOfFile == null) {
      arrayOfFile = new File[0];
    }
    String[] arrayOfString = new String[arrayOfFile.length];
    for (int i = 0; i < arrayOfFile.length; i++) {
      String str = arrayOfFile[i].getName();
      if (str.endsWith(".ins")) {
        str = str.substring(0, str.length() - 4) + bundle.getString("(Pending_Restart)");
      } else {
        str = str.substring(0, str.length() - 4);
      }
      arrayOfString[i] = str;
    }
    pluginList.setListData(arrayOfString);
  }
  
  private void buildComponents() {
    mainSplit = new JSplitPane();
    installedPanel = new LayoutPanel();
    installedSplit = new JSplitPane();
    pluginListScroll = new JScrollPane();
    pluginList = new JList();
    previewScroll = new JScrollPane();
    previewPane = new HtmlPane();
    installedHeader = new SectionHeader();
    downloadPanel = new LayoutPanel();
    downloadDescriptionScroll = new JScrollPane();
    downloadDescriptionPane = new HtmlPane();
    downloadLabel = new JLabel();
    
    setLayout(new BorderLayout());
    
    mainSplit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    mainSplit.setDividerLocation(200);
    // 0 is JSplitPane.VERTICAL_SPLIT, so the installed section sits above the download section.
    mainSplit.setOrientation(0);
    
    installedPanel.setMinimumSize(new Dimension(64, 64));
    installedPanel.setLayout(new GridBagLayout());
    
    installedSplit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    installedSplit.setDividerLocation(140);
    installedSplit.setPreferredSize(new Dimension(100, 50));
    
    // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one plugin is selected at a time.
    pluginList.setSelectionMode(0);
    pluginListScroll.setViewportView(pluginList);
    
    installedSplit.setLeftComponent(pluginListScroll);
    
    previewPane.setEditable(false);
    previewScroll.setViewportView(previewPane);
    
    installedSplit.setRightComponent(previewScroll);
    
    GridBagConstraints localGridBagConstraints1 = new GridBagConstraints();
    localGridBagConstraints1.gridx = 0;
    localGridBagConstraints1.gridy = 2;
    localGridBagConstraints1.gridwidth = 0;
    // fill 1 is BOTH. Together with both weights set to 1, the split pane takes all the space the
    // header leaves free.
    localGridBagConstraints1.fill = 1;
    localGridBagConstraints1.weightx = 1.0D;
    localGridBagConstraints1.weighty = 1.0D;
    localGridBagConstraints1.insets = new Insets(5, 10, 5, 10);
    installedPanel.add(installedSplit, localGridBagConstraints1);
    
    installedHeader.setTitle(bundle.getString("Installed_Plugins"));
    GridBagConstraints localGridBagConstraints2 = new GridBagConstraints();
    localGridBagConstraints2.gridx = 0;
    localGridBagConstraints2.gridy = 0;
    localGridBagConstraints2.gridwidth = 0;
    localGridBagConstraints2.fill = 2;
    localGridBagConstraints2.insets = new Insets(10, 10, 0, 11);
    installedPanel.add(installedHeader, localGridBagConstraints2);
    
    mainSplit.setTopComponent(installedPanel);
    
    downloadPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    downloadPanel.setLayout(new BorderLayout());
    
    downloadDescriptionScroll.setPreferredSize(new Dimension(50, 50));
    
    downloadDescriptionPane.setEditable(false);
    downloadDescriptionScroll.setViewportView(downloadDescriptionPane);
    
    downloadPanel.add(downloadDescriptionScroll, "Center");
    
    downloadLabel.setText(bundle.getString("Plugins_available_for_download..."));
    downloadPanel.add(downloadLabel, "North");
    
    mainSplit.setBottomComponent(downloadPanel);
    
    add(mainSplit, "Center");
  }
  
  /**
   * Reacts only to activated links. In the download pane, non-zip links open in the browser. A
   * file part starting with Gold additionally requires the isGoldUser check to pass. A URL already
   * in pendingDownloads is ignored, so repeated clicks start one download. In the preview pane, a
   * non-empty description other than # opens in the browser, and an empty or # link uninstalls.
   */
  public void hyperlinkUpdate(HyperlinkEvent paramHyperlinkEvent)
  {
    if (paramHyperlinkEvent.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
      return;
    if (paramHyperlinkEvent.getSource() == downloadDescriptionPane) {
      if (!paramHyperlinkEvent.getURL().getFile().endsWith("zip")) {
        app.getBrowserInterface().showDocument(
          paramHyperlinkEvent.getURL(), null);
        return;
      }
      if (paramHyperlinkEvent.getURL().getFile().startsWith("Gold"))
        if (!app.getUserPreferenceData().isGoldUser(
          "GOLD1", true, null, parentDialog))
        {
          return;
        }
      if (pendingDownloads.contains(paramHyperlinkEvent.getURL()))
        return;
      pendingDownloads.add(paramHyperlinkEvent.getURL());
      app.getThreadPool().invokeInBackground(
        new PluginDownloadTask(this, paramHyperlinkEvent));
    } else {
      String str = paramHyperlinkEvent.getDescription();
      if ((str.length() > 0) && (!str.equals("#")))
        app.getBrowserInterface().showDocument(
          paramHyperlinkEvent.getURL(), null);
      else
        uninstallSelected();
    }
  }
  
  /**
   * Reads the Uninstall entry of the selected plugin's properties as pieces split at commas. A
   * piece ending in * names a folder: its direct files are deleted, then the folder itself.
   * Example: lib/x.jar,skins* deletes lib/x.jar, then empties and removes skins. The results of
   * File.delete are not checked. Renaming the .mod file to .uns takes it away from the .mod and
   * .ins names the list refresh is built from.
   */
  private void uninstallSelected() {
    String str1 = pluginInfo.getProperty("Uninstall");
    if (str1 != null) {
      String[] arrayOfString = StringUtils.split(str1, ',');
      for (int j = 0; j < arrayOfString.length; j++) {
        if (arrayOfString[j].endsWith("*")) {
          arrayOfString[j] = arrayOfString[j].substring(0, arrayOfString[j]
            .length() - 1);
          File localFile = new File(pluginDir + arrayOfString[j]);
          File[] arrayOfFile = localFile.listFiles();
          if (arrayOfFile != null) {
            for (int k = 0; k < arrayOfFile.length; k++)
              arrayOfFile[k].delete();
          }
          localFile.delete();
        } else {
          new File(pluginDir + arrayOfString[j]).delete();
        }
      }
    }
    
    new File(pluginDir + selectedName + ".mod")
      .renameTo(new File(pluginDir + selectedName + ".uns"));
    
    initializeIfNeeded();
    
    DialogUtils.showWithCallback(
      parentDialog, 
      bundle.getString("Uninstall_Successful.\nYou_must_restart_UVC_for_the_changes_to_take_effect.\nDo_you_want_to_restart_now?"), 
      LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 
      0, 3, 
      0, new PluginRestartCallback(this), false);
  }
  
  /**
   * The first flag re-reads the selection from the list, and the second reloads the preview.
   * valueChanged passes both. doOk only re-reads. initializeComponents only shows the preview,
   * which clears the pane because no name is selected yet.
   */
  private void updateSelection(boolean paramBoolean1, boolean paramBoolean2) {
    if (paramBoolean1) {
      selectedIndex = pluginList.getSelectedIndex();
      if (selectedIndex >= 0) {
        selectedName = pluginList.getSelectedValue().toString();
      } else
        selectedName = null;
    }
    if (paramBoolean2) {
      showPreview();
    }
  }
  
  /**
   * Loads the selected plugin's .mod file as properties. It looks first for PreviewFile followed
   * by the locale code and falls back to plain PreviewFile when that key is absent or its file
   * does not exist. pluginInfo is replaced before loading, so after a failure it may be empty or
   * partial. Any failure is logged and leaves the previous page showing.
   */
  private void showPreview() {
    if (selectedName == null) {
      previewPane.setText("");
      return;
    }
    try {
      pluginInfo = new Properties();
      InputStream localInputStream = new FileInputStream(pluginDir + selectedName + ".mod");
      pluginInfo.load(localInputStream);
      localInputStream.close();
      
      String str = pluginInfo.getProperty("PreviewFile" + FileStoreState.BundleRegistry.getLocaleCode());
      
      if ((str == null) || (!new File(pluginDir, str).exists())) {
        str = pluginInfo.getProperty("PreviewFile");
      }
      
      File localFile = new File(pluginDir, str);
      previewPane.setPage(localFile.toURI().toURL()); } catch (Throwable localThrowable) {
      UVCLogger.logException(localThrowable, 
        "PluginPanel: " + localThrowable, false);
    }
  }
  
  @Override
  protected void initializeComponents()
  {
    // 3 is Cursor.WAIT_CURSOR. It is cleared at the end, once building and the first list load are
    // done.
    parentDialog.setCursor(Cursor.getPredefinedCursor(3));
    buildComponents();
    ColumnHeader2 localColumnHeader2 = new ColumnHeader2(
      false, null, bundle.getString("Plugin_Details"));
    localColumnHeader2.attachToScrollPane(previewScroll);
    localColumnHeader2.setBorder(null);
    
    downloadDescriptionPane.setText(bundle.getString("Loading_page._Please_wait..."));
    // Shows a placeholder first. The localized page is then fetched on the thread pool, so
    // building the panel does not wait for it.
    HtmlPane.loadUrlInBackground(downloadDescriptionPane, 
      app.getThreadPool(), baseName + localeSuffix + 
      FileStoreState.BundleRegistry.getLocaleCode() + ".htm");
    
    // Listeners are added after the components exist. The same handler serves both panes and tells
    // them apart by the event source.
    downloadDescriptionPane.addHyperlinkListener(this);
    previewPane.addHyperlinkListener(this);
    
    pluginList.getSelectionModel().addListSelectionListener(this);
    
    initializeIfNeeded();
    
    applyComponentOrientation(parentDialog.getComponentOrientation());
    validate();
    
    updateSelection(false, true);
    parentDialog.setCursor(null);
  }
  
  /**
   * Saves nothing and always returns true. It only records the current list selection.
   */
  public boolean doOk(boolean paramBoolean)
  {
    if (!this.bInitialized)
      return true;
    updateSelection(true, false);
    return true;
  }
  
  @Override
  public String getTitle() {
    return this.bundle.getString("General\\Plugins");
  }
  
  public void valueChanged(ListSelectionEvent paramListSelectionEvent) {
    // Skips intermediate events while the selection is still changing, so the preview loads once
    // per final selection.
    if (paramListSelectionEvent.getValueIsAdjusting())
      return;
    updateSelection(true, true);
  }
}
