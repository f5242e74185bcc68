/*
 * Downloads a plugin archive from an activated catalog link and installs it into the panel's
 * plugin folder. run downloads the file, unzips it, and then unzips any .zip files that the
 * archive contained. runSwingUpdate removes the link from pendingDownloads, refreshes the plugin
 * list, and shows either a restart prompt or a failure warning. The installed flag carries the
 * result from run to runSwingUpdate.
 */
package app.prefs;

import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.swing.event.HyperlinkEvent;

class PluginDownloadTask implements SwingUpdateTask
{
	final HyperlinkEvent linkEvent;
	final PluginPanel panel;
	private boolean installed;

	PluginDownloadTask(PluginPanel panel,HyperlinkEvent linkEvent)
	{
		this.panel = panel;
		this.linkEvent = linkEvent;

		installed = false;
	}

	@Override
	public void run()
	{
		try
		{
			File zipFile = FileUtils.downloadFileWithProgress(panel.parentDialog,linkEvent.getURL(),null,null,null);
			// A null file ends the task with installed still false, so runSwingUpdate shows the
			// failure message.
			if(zipFile == null)
				return;

			File dir = new File(panel.pluginDir);
			// mkdir creates only the last folder of the path.
			if(!dir.exists())
				dir.mkdir();

			ArrayList<String> filesList = new ArrayList<>();
			// filesList receives the names of the extracted entries, and the nested-archive loop
			// below depends on them.
			installed = FileUtils.unzip(new FileInputStream(zipFile),dir,filesList);
			if(installed)
			{
				// archives found inside the download are extracted as well
				for(String fileName : filesList)
				{
					if(!fileName.endsWith(".zip"))
						continue;

					File nestedZip = new File(dir,fileName);
					if(!nestedZip.exists())
						continue;

					// Nested archives are passed a null list, so archives found inside them are
					// not unpacked further.
					FileUtils.unzip(new FileInputStream(nestedZip),dir,null);
				}
			}
		}
		catch(Throwable e)
		{
			UVCLogger.logException(e,"PluginPanel: " + e,false);
		}
	}

	@Override
	public void runSwingUpdate()
	{
		// Removing the URL allows the same link to start a new download, whether this one
		// succeeded or failed.
		panel.pendingDownloads.remove(linkEvent.getURL());

		if(installed)
		{
			panel.initializeOnShow();
			OptionDialogPane.showDialogOptions(panel.parentDialog,
				panel.messages.getString("Plugin_has_been_downloaded_and_installed..."),
				LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo","Info"),0,3,0,
				new RestartPrompt(panel),false);
		}
		else
		{
			OptionDialogPane.showDialogSimple(panel.parentDialog,panel.messages.getString("Download_failed!_Please_try_again_later..."),
				LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo","Warning"),2,false);
		}
	}
}
