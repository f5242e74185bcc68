/*
 * Runs the download of every item in the handler's update list while reporting to an
 * UpdateProgressDialog. run first sizes the job from the local copies. It then downloads each
 * module jar as "<name>.new", each auto-unzip archive (unpacked into the local directory), or the
 * full installer. The first failure closes the dialog and ends the run. When every item succeeds,
 * each product's .upd file is renamed to .ins and completed is set. runSwingUpdate then asks to
 * restart or install, unless the download was automatic.
 */
package com.dorritix.autoupdate;

import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;

class ModuleDownloader implements SwingUpdateTask
{
	/**
	 * Set only at the end of a fully successful run, and runSwingUpdate does nothing while it is
	 * false.
	 */
	private boolean completed;

	final UpdateProgressDialog progressDialog;
	/**
	 * The choice that started the download. RESULT_SUCCESS marks an automatic run, in which the
	 * failure and completion dialogs are not shown.
	 */
	final int dialogMode;
	final UpdateActionHandler handler;

	ModuleDownloader(UpdateActionHandler handler, UpdateProgressDialog dialog, int dialogMode)
	{
		this.handler = handler;
		progressDialog = dialog;
		this.dialogMode = dialogMode;
		completed = false;
	}

	@Override
	public void run()
	{
		String title, subTitle;
		// The first pass estimates totals from the sizes of the existing local files, so a file
		// that is not present yet counts as 0 bytes. A full install counts as a fixed 7000000
		// bytes.
		int modules = 0;
		int totalSize = 0;
		for (UpdateModuleInfo module : (ArrayList<UpdateModuleInfo>)handler.updates)
		{
			if (module.fullInstall)
			{
				// Makes the completion prompt offer ACTION_INSTALL instead of ACTION_RESTART.
				handler.fullInstallNeeded = true;
				totalSize += 7000000;
				modules++;
				continue;
			}
			for (String moduleName : module.moduleNames)
			{
				totalSize += (int)new File(module.localDir, moduleName+".jar").length();
				modules++;
			}
			if (module.autoUnzipFile != null && module.autoUnzipFile.length() > 0)
			{
				totalSize += (int)new File(module.localDir, module.autoUnzipFile).length();
				modules++;
			}
		}
		progressDialog.setTotals(modules, totalSize);
		// Counts items across all products, giving titles such as "3/5" against the modules total.
		int index = 0;
		for (UpdateModuleInfo module : (ArrayList<UpdateModuleInfo>)handler.updates)
		{
			if (module.fullInstall)
			{
				index++;
				title = LocaleUtils.getString("Resources/LocaleInfo", "Downloading_Full_Install");
				subTitle = LocaleUtils.getString("Resources/LocaleInfo", "Full_Install");
				progressDialog.updateProgress(title, subTitle, index, 7000000);
				try {
					// For a full install, the first module name is the installer file, fetched
					// under its own name with no ".jar" added.
					FileUtils.downloadFile(new URL(module.baseUrl+module.moduleNames[0]),
							module.moduleNames[0], module.localDir, progressDialog);
				} catch (Throwable t) {
					if (dialogMode != UpdateActionHandler.RESULT_SUCCESS)
						SwingHelper.updateComponentLater(handler.parentFrame, LocaleUtils.getString("Resources/LocaleInfo", "Download_cancelled/failed"),
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2);
					UVCLogger.logException(t, "Download cancelled/failed: "+t, false);
					progressDialog.close();
					return;
				}
				continue;
			}
			for (String moduleName : module.moduleNames)
			{
				index++;
				File moduleFile = new File(module.localDir, moduleName+".jar");
				int fileSize = (int)moduleFile.length();
				title = LocaleUtils.getString("Resources/LocaleInfo", "Downloading_Module")+' '+Integer.toString(index)+'/'+Integer.toString(modules);
				title += " ("+Integer.toString(fileSize/1024)+" KB)";
				subTitle = moduleName;
				progressDialog.updateProgress(title, subTitle, index, fileSize);
				try {
					// Saved as ".new" so the existing jar stays in place during the download.
					FileUtils.downloadFile(new URL(module.baseUrl+moduleName+".jar"),
							moduleName+".new", module.localDir, progressDialog);
					if (module.metaProperties != null)
					{
						String sSize = module.metaProperties.getProperty(moduleName + ".Size");
						long expectedSize = 0;
						if (sSize != null)
							expectedSize = NumberUtils.parseNumber(sSize, 0);
						UVCLogger.logInfo(moduleName + ".Size=" + expectedSize);
						// A missing or zero Size skips the check. A mismatch, for example
						// Size=120000 with 119000 bytes received, throws into the catch and aborts
						// the whole update.
						if (expectedSize != 0)
							if (new File(module.localDir, moduleName + ".new").length() != expectedSize)
								throw new Exception("Module file size (" + new File(module.localDir, moduleName + ".new").length() +
										" is different that expected size (" + expectedSize + ")");
					}
				} catch (Throwable t) {
					if (dialogMode != UpdateActionHandler.RESULT_SUCCESS)
						SwingHelper.updateComponentLater(handler.parentFrame, LocaleUtils.getString("Resources/LocaleInfo", "Download_cancelled/failed"),
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2);
					UVCLogger.logException(t, "Download cancelled/failed: "+t, false);
					progressDialog.close();
					return;
				}
			}
			if (module.autoUnzipFile != null && module.autoUnzipFile.length() > 0)
			{
				index++;
				File moduleFile = new File(module.localDir, module.autoUnzipFile);
				int fileSize = (int)moduleFile.length();
				title = LocaleUtils.getString("Resources/LocaleInfo", "Downloading_Module")+' '+Integer.toString(index)+'/'+Integer.toString(modules);
				title += " ("+Integer.toString(fileSize/1024)+" KB)";
				subTitle = module.autoUnzipFile;
				progressDialog.updateProgress(title, subTitle, index, fileSize);
				try {
					File zipFile = FileUtils.downloadFile(new URL(module.baseUrl+module.autoUnzipFile),
						module.autoUnzipFile, module.localDir, progressDialog);
					// The archive is unpacked straight into the product's local directory.
					FileUtils.unzip(new FileInputStream(zipFile), module.localDir, null);
				} catch (Throwable t) {
					if (dialogMode != UpdateActionHandler.RESULT_SUCCESS)
						SwingHelper.updateComponentLater(handler.parentFrame, LocaleUtils.getString("Resources/LocaleInfo", "Download_cancelled/failed"),
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2);
					UVCLogger.logException(t, "Download cancelled/failed: "+t, false);
					progressDialog.close();
					return;
				}
			}
		}
		// close queues disposal on the Swing thread after the progress updates already queued.
		progressDialog.close();
		for (UpdateModuleInfo module : (ArrayList<UpdateModuleInfo>)handler.updates)
			if (!module.fullInstall)
			{
				// Renaming ".upd" to ".ins" marks the product's downloaded update. Full installs
				// have no such step.
				File updater = new File(module.localDir, module.productName+".upd");
				updater.renameTo(new File(module.localDir, module.productName+".ins"));
			}
		completed = true;
	}

	/**
	 * Does nothing unless run finished every download. The follow-up prompt uses a new handler
	 * with no update list, which restart and install do not need.
	 */
	@Override
	public void runSwingUpdate()
	{
		if (!completed)
			return;
		UVCLogger.logInfo("AutoUpdate completed successfully.");
		if (dialogMode != UpdateActionHandler.RESULT_SUCCESS)
		{
			OptionDialogPane.showDialogOptions(handler.parentFrame,
					LocaleUtils.getString("Resources/LocaleInfo", "AutoUpdateInstallCompleted"),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"),
					0,
					3,
					handler.fullInstallNeeded ? UpdateActionHandler.ACTION_INSTALL : UpdateActionHandler.ACTION_RESTART,
							new UpdateActionHandler(handler.checker, handler.application), false);
		}
	}
}
