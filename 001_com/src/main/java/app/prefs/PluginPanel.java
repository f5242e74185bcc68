/*
 * Implements the plugins preferences page. It lists the .mod and .ins files in the plugin folder,
 * shows the selected plugin's HTML preview, and loads a remote catalog page in the background.
 * Activating a zip link in the catalog starts a PluginDownloadTask; other catalog links open in
 * the browser. In the details pane, a link whose description is empty or "#" uninstalls the
 * selected plugin, and any other link opens in the browser. selectedPlugin and pluginProps are set
 * by the selection path, and uninstallSelected later relies on both.
 */
package app.prefs;

import app.ui.ExtensionFilter;

import com.dorritix.border.Borders;
import com.dorritix.core.AbstractApplication;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.ui.CornerComponent;
import com.dorritix.ui.HtmlPane;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.TitledSeparatorPanel;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import resources.AppResources;

public class PluginPanel extends AbstractPreferencePanel implements HyperlinkListener,ListSelectionListener
{
	private String selectedPlugin;
	private int selectedIndex = 0;
	final String pluginDir;
	private final GlobalPoolInterface globalPool;
	final AbstractApplication app;
	private final String host;
	private final String product;
	private Properties pluginProps;
	final ResourceBundle messages = AppResources.Messages.getBundle("Resources/LocaleInfo");
	/**
	 * Holds the URLs of downloads still in progress. hyperlinkUpdate adds each URL and
	 * PluginDownloadTask removes it, so a second click on the same link is ignored until the first
	 * download finishes.
	 */
	final ArrayList pendingDownloads = new ArrayList();

	public PluginPanel(String host,String product,AbstractApplication app)
	{
		this.host = host;
		this.product = product;
		this.app = app;

		globalPool = app.getGlobalPool();
		// The folder path ends with a separator, so file names are added to it by plain string
		// concatenation.
		pluginDir = Utils.getUvcDir() + "Plugin" + File.separatorChar;
	}

	final void initializeOnShow()
	{
		// listFiles returns null when the folder does not exist, and this is turned into an empty
		// list.
		File[] list = new File(pluginDir).listFiles(new ExtensionFilter(".mod;.ins",1));
		if(list == null)
			list = new File[0];

		String[] displayList = new String[list.length];
		for(int i = 0;i < list.length;i++)
		{
			String fileName = list[i].getName();
			// Both extensions are four characters long. An .ins file is shown with a pending
			// restart suffix, and any other file is shown by its bare name.
			if(fileName.endsWith(".ins"))
				displayList[i] = fileName.substring(0,fileName.length() - 4) + messages.getString("(Pending_Restart)");
			else
				displayList[i] = fileName.substring(0,fileName.length() - 4);
		}
		pluginList.setListData(displayList);
	}

	private void buildUi()
	{
		topPanel = new OpaquePanel();
		listHeader = new TitledSeparatorPanel();
		listScroll = new JScrollPane();
		pluginList = new JList();
		detailsScroll = new JScrollPane();
		detailsPane = new HtmlPane();
		centerPanel = new OpaquePanel();
		catalogScroll = new JScrollPane();
		catalogPane = new HtmlPane();

		setLayout(new BorderLayout());

		topPanel.setLayout(new GridBagLayout());

		listHeader.setTitle(messages.getString("Installed_Plugins"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10,10,0,11);
		topPanel.add(listHeader,gridBagConstraints);

		listScroll.setMinimumSize(new Dimension(250,150));
		listScroll.setPreferredSize(new Dimension(250,150));

		pluginList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listScroll.setViewportView(pluginList);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5,10,0,0);
		topPanel.add(listScroll,gridBagConstraints);

		detailsScroll.setPreferredSize(new Dimension(20,20));

		detailsPane.setEditable(false);
		detailsScroll.setViewportView(detailsPane);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5,0,0,10);
		topPanel.add(detailsScroll,gridBagConstraints);

		add(topPanel,BorderLayout.NORTH);

		centerPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		centerPanel.setLayout(new BorderLayout());

		catalogPane.setEditable(false);
		catalogScroll.setViewportView(catalogPane);
		centerPanel.add(catalogScroll,BorderLayout.CENTER);

		add(centerPanel,BorderLayout.CENTER);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		// Only activations count, so hover enter and exit events are ignored.
		if(event.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;

		if(event.getSource() == catalogPane)
		{
			if(!event.getURL().getFile().endsWith("zip"))
				app.getBrowserHandler().showDocument(event.getURL(),null);
			else
			{
				// Archive names starting with "Gold" need the "GOLD1" subscription check to pass
				// before they are downloaded.
				if(new File(event.getURL().getPath()).getName().startsWith("Gold") &&
					!app.getUserPreferenceData().isSubscribedUser("GOLD1",true,null,parentDialog))
				{
					return;
				}

				if(pendingDownloads.contains(event.getURL()))
					return;

				pendingDownloads.add(event.getURL());
				app.getThreadPool().invokeInBackground(new PluginDownloadTask(this,event));
			}
		}
		else
		{
			// The details pane is the only other source of these events, because only the two
			// panes register this listener.
			String description = event.getDescription();
			if((description.length() > 0) && !description.equals("#"))
				app.getBrowserHandler().showDocument(event.getURL(),null);
			else
				uninstallSelected();
		}
	}

	private void uninstallSelected()
	{
		// pluginProps is the property set last loaded by showPreview, so it belongs to the plugin
		// shown most recently.
		String uninstallFiles = pluginProps.getProperty("Uninstall");
		if(uninstallFiles != null)
		{
			// Each comma-separated entry is a path relative to the plugin folder.
			String[] files = StringUtils.split(uninstallFiles,',');
			for(int i = 0;i < files.length;i++)
			{
				// a trailing '*' marks a folder whose files are removed along with it
				if(files[i].endsWith("*"))
				{
					// After the '*' is stripped, only the folder's direct files are deleted;
					// nested folders are not descended into.
					files[i] = files[i].substring(0,files[i].length() - 1);
					File pluginDir = new File(this.pluginDir + files[i]);
					File[] pluginFiles = pluginDir.listFiles();
					if(pluginFiles != null)
					{
						for(File pluginFile : pluginFiles)
							pluginFile.delete();
					}

					pluginDir.delete();
				}
				else
					new File(pluginDir + files[i]).delete();
			}
		}

		// Renaming the descriptor to .uns takes the plugin out of the .mod and .ins list shown by
		// the refresh below.
		new File(pluginDir + selectedPlugin + ".mod").renameTo(new File(pluginDir + selectedPlugin + ".uns"));

		initializeOnShow();

		OptionDialogPane.showDialogOptions(parentDialog,
			messages.getString("Uninstall_Successful.\nYou_must_restart_UVC_for_the_changes_to_take_effect.\nDo_you_want_to_restart_now?"),
			LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo","Info"),0,3,0,new RestartPrompt(this),false);
	}

	private void updateSelection(boolean updatePropsFromSelection,boolean showPreview)
	{
		if(updatePropsFromSelection)
		{
			// With no selection the index is -1, and selectedPlugin becomes null.
			selectedIndex = pluginList.getSelectedIndex();
			if(selectedIndex >= 0)
				selectedPlugin = pluginList.getSelectedValue().toString();
			else
				selectedPlugin = null;
		}

		if(showPreview)
			showPreview();
	}

	private void showPreview()
	{
		if(selectedPlugin == null)
			detailsPane.setText("");
		else
		{
			try
			{
				pluginProps = new Properties();
				try(InputStream fis = new FileInputStream(pluginDir + selectedPlugin + ".mod"))
				{
					pluginProps.load(fis);
				}
				// The language-specific key is tried first, for example "PreviewFile" followed by
				// the current language code.
				String previewFileForLanguage = pluginProps.getProperty("PreviewFile" +
					AppResources.Messages.getLanguageCode());

				File previewFile;
				// The default "PreviewFile" entry is used when the language key is missing or
				// names a file that does not exist.
				if((previewFileForLanguage == null) || !(previewFile = new File(pluginDir,previewFileForLanguage)).exists())
				{
					String defaultPreviewFile = pluginProps.getProperty("PreviewFile");
					// If "PreviewFile" is also missing, File rejects the null name with a
					// NullPointerException, which is logged below.
					previewFile = new File(pluginDir,defaultPreviewFile);
				}

				detailsPane.setPage(previewFile.toURI().toURL());
			}
			catch(Throwable e)
			{
				// Any failure is logged and the details pane keeps whatever it showed before.
				UVCLogger.logException(e,"PluginPanel: " + e,false);
			}
		}
	}

	@Override
	protected void initializeComponents()
	{
		// The wait cursor stays on while the page is built and is reset to null at the end.
		parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		buildUi();

		Borders.installBorder(listScroll,true,true,true,true,null, Borders.LAF_ALL);
		Borders.installBorder(detailsScroll,true,false,true,true,null, Borders.LAF_ALL);
		Borders.installBorder(catalogScroll,true,true,true,true,null, Borders.LAF_ALL);

		new CornerComponent(true,null,messages.getString("Plugin_Details")).attachTo(detailsScroll);
		new CornerComponent(true,null,messages.getString("Plugins_available_for_download...")).attachTo(catalogScroll);

		catalogPane.setText(messages.getString("Loading_page._Please_wait..."));
		// The catalog address is the host, product and language code followed by ".htm". Until the
		// background load finishes, the pane shows the loading text.
		HtmlPane.loadPageInBackground(catalogPane,app.getThreadPool(),host + product +
			AppResources.Messages.getLanguageCode() + ".htm");

		catalogPane.addHyperlinkListener(this);
		detailsPane.addHyperlinkListener(this);
		pluginList.getSelectionModel().addListSelectionListener(this);

		initializeOnShow();

		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();

		// Nothing has been selected yet, so selectedPlugin is null and the details pane is
		// cleared.
		updateSelection(false,true);
		parentDialog.setCursor(null);
	}

	@Override
	public boolean doOk(boolean fromOkButton)
	{
		if(!bInitialized)
			return true;

		// This records the current selection without loading a preview. It always returns true, so
		// the dialog is never blocked.
		updateSelection(true,false);
		return true;
	}

	@Override
	public String getTitle()
	{
		return messages.getString("General\\Plugins");
	}

	private JEditorPane catalogPane;
	private JList pluginList;
	private JPanel topPanel;
	private JPanel centerPanel;
	private JEditorPane detailsPane;
	private JScrollPane detailsScroll;
	private JScrollPane listScroll;
	private JScrollPane catalogScroll;
	private TitledSeparatorPanel listHeader;

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Events fired while the selection is still adjusting are skipped, so each finished change
		// loads the preview once.
		if(e.getValueIsAdjusting())
			return;

		updateSelection(true,true);
	}
}
