/*
 * A download job for every PendingUpdate the handler holds, reporting progress into a
 * DownloadDialog. run makes three passes. The first estimates total sizes and counts. The second
 * downloads each entry: the full installer, or each module jar saved as "<name>.new" plus an
 * optional zip that is extracted. The third renames each product's .upd to .ins. Any failure
 * closes the dialog and returns with done false. runSwingUpdate then acts only on a completed run,
 * offering a restart or the installer through a fresh UpdateStepHandler.
 */
package com.dorritix.update;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JOptionPane;

class DownloadTask implements SwingTask {

	final UpdateStepHandler handler;
	final DownloadDialog dialog;
	/**
	 * 100 means silent mode (forced or optional update): no warning and no completion dialog are
	 * shown.
	 */
	final int resultCode;
	/**
	 * Becomes true only after every file downloaded and the renames ran; runSwingUpdate checks it.
	 */
	private boolean done;

	DownloadTask (final UpdateStepHandler handler, final DownloadDialog dialog, final int resultCode) {
		this.handler = handler;
		this.dialog = dialog;
		this.resultCode = resultCode;
		done = false;
	}

	public void run () {
		// The sizes come from the local files already in place, not from the server, so a module
		// with no local jar counts as 0 bytes; a full install counts as a flat 7,000,000.
		int totalSize = 0;
		int totalModules = 0;
		int currentModule = 0;
		final Iterator it1 = handler.pendingUpdates.iterator ();
		while (it1.hasNext ()) {
			final PendingUpdate pending = (PendingUpdate)it1.next ();
			if (pending.fullInstall) {
				// Any full-install entry makes the completion step launch the installer instead of
				// restarting.
				handler.installing = true;
				totalSize += 7000000;
				++totalModules;
			}
			else {
				for (int i = 0; i < pending.moduleNames.length; ++i) {
					totalSize += (int)(new File (pending.directory, pending.moduleNames[i] + ".jar")).length ();
					++totalModules;
				}
				if (pending.autoUnzipFile != null && pending.autoUnzipFile.length () > 0) {
					totalSize += (int)(new File (pending.directory, pending.autoUnzipFile)).length ();
					++totalModules;
				}
			}
		}

		// Must run before the first startModule, since the first StartModuleTask sets the overall
		// bar's maximum from this count.
		dialog.setTotals (totalModules, totalSize);

		final Iterator it2 = handler.pendingUpdates.iterator ();
		while (it2.hasNext ()) {
			final PendingUpdate pending = (PendingUpdate)it2.next ();
			
			// For a full install, moduleNames[0] is the WinInstaller name from AutoUpdater; it is
			// fetched as given and saved under the same name.
			if (pending.fullInstall) {
				++currentModule;
				final String preMessage = LocaleUtils.getString ("Resources/LocaleInfo", "Downloading_Full_Install");
				dialog.startModule (preMessage, LocaleUtils.getString ("Resources/LocaleInfo", "Full_Install"), currentModule, 7000000);
				try {
					FileUtils.downloadFile (new URL (pending.baseUrl + pending.moduleNames[0]), pending.moduleNames[0], pending.directory, dialog);
				}
				catch (final Throwable t) {
    				// Only non-silent runs warn the user; the failure is always logged.
    				if (resultCode != 100) {
    					LafHelper.invokeOnEdt (handler.parentFrame, LocaleUtils.getString ("Resources/LocaleInfo", "Download_cancelled/failed"), LocaleUtils.getString ("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE);
                    }
					UVCLogger.logException (t, "Download cancelled/failed: " + t, false);
					// Returning here leaves done false, so runSwingUpdate does nothing and no .upd
					// is renamed.
					dialog.closeDialog ();
					return;
				}
			}
			else {
				for (int i2 = 0; i2 < pending.moduleNames.length; ++i2) {
					++currentModule;
					// The local jar size drives both the label and the progress maximum. A
					// 204,800-byte jar gives "Downloading_Module 3/5 (200 KB)".
					final int moduleSize = (int)(new File (pending.directory, pending.moduleNames[i2] + ".jar")).length ();
					final String preMessage2 = LocaleUtils.getString ("Resources/LocaleInfo", "Downloading_Module") + ' ' + Integer.toString (currentModule) + '/' + Integer.toString (totalModules);
					final String message = preMessage2 + " (" + Integer.toString (moduleSize / 1024) + " KB)";
					dialog.startModule (message, pending.moduleNames[i2], currentModule, moduleSize);
					try {
						// Saved as "<name>.new" beside the existing jar; the .jar itself is not
						// touched here.
						FileUtils.downloadFile (new URL (pending.baseUrl + pending.moduleNames[i2] + ".jar"), pending.moduleNames[i2] + ".new", pending.directory, dialog);
						if (pending.metadata != null) {
							// The expected size comes from metadata key "<module>.Size". A
							// missing, zero or unparsable value skips the check; a mismatch throws
							// and is treated like a failed download.
							final String sizeString = pending.metadata.getProperty (pending.moduleNames[i2] + ".Size");
							long size = 0L;
							if (sizeString != null) {
								size = NumberUtils.parseLongOrDefault (sizeString, 0);
							}
							if (size != 0L && (new File (pending.directory, pending.moduleNames[i2] + ".new")).length () != size) {
								throw new Exception ("Module file size (" + (new File (pending.directory, pending.moduleNames[i2] + ".new")).length () + " is different that expected size (" + size + ")");
							}
						}
					}
					catch (final Throwable t) {
    					if (resultCode != 100) {
        					LafHelper.invokeOnEdt (handler.parentFrame, LocaleUtils.getString ("Resources/LocaleInfo", "Download_cancelled/failed"), LocaleUtils.getString ("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE);
                        }
    					UVCLogger.logException (t, "Download cancelled/failed: " + t, false);
    					dialog.closeDialog ();
    					return;
					}
				}
				// The zip is saved under its own name and extracted into the same directory,
				// counted as one more step in the "n/total" label.
				if (pending.autoUnzipFile != null && pending.autoUnzipFile.length () > 0) {
					++currentModule;
					final int moduleSize = (int)(new File (pending.directory, pending.autoUnzipFile)).length ();
					final String preMessage2 = LocaleUtils.getString ("Resources/LocaleInfo", "Downloading_Module") + ' ' + Integer.toString (currentModule) + '/' + Integer.toString (totalModules);
					final String message = preMessage2 + " (" + Integer.toString (moduleSize / 1024) + " KB)";
					dialog.startModule (message, pending.autoUnzipFile, currentModule, moduleSize);
					try {
    					File unzipFile = FileUtils.downloadFile (new URL (pending.baseUrl + pending.autoUnzipFile), pending.autoUnzipFile, pending.directory, dialog);
						FileUtils.extractZip (new FileInputStream (unzipFile), pending.directory, null);
					}
					catch (final Throwable t) {
    					if (resultCode != 100) {
        					LafHelper.invokeOnEdt (handler.parentFrame, LocaleUtils.getString ("Resources/LocaleInfo", "Download_cancelled/failed"), LocaleUtils.getString ("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE);
                        }
    					UVCLogger.logException (t, "Download cancelled/failed: " + t, false);
    					dialog.closeDialog ();
    					return;
					}
				}
			}
		}
		
		// Closing before the renames hides the dialog once all transfers are done.
		dialog.closeDialog ();

		// Full-install entries keep their .upd; only module updates are renamed.
		final Iterator it3 = handler.pendingUpdates.iterator ();
		while (it3.hasNext ()) {
			final PendingUpdate pending = (PendingUpdate)it3.next ();
            if (!pending.fullInstall) {
                (new File (pending.directory, pending.name + ".upd")).renameTo (new File (pending.directory, pending.name + ".ins"));
            }
		}
		
		done = true;
	}

	/**
	 * Does nothing unless run completed; in silent mode it only logs.
	 */
	public void runSwingUpdate () {
		if (!done) {
			return;
		}

		UVCLogger.log ("AutoUpdate completed successfully.");

		if (resultCode != 100) {
			// The step passed is STEP_INSTALL if any full install was fetched, and STEP_RESTART
			// otherwise. The new handler needs only the owner and application for those steps.
			DialogUtils.showWithCallback (handler.parentFrame, LocaleUtils.getString ("Resources/LocaleInfo", "AutoUpdateInstallCompleted"), LocaleUtils.getString ("Resources/MainPackage/LocaleInfo", "Info"), 0, 3, handler.installing ? UpdateStepHandler.STEP_INSTALL : UpdateStepHandler.STEP_RESTART, new UpdateStepHandler (handler.owner, handler.application), false);
		}
	}
}
