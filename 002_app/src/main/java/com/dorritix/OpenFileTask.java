/*
 * Opens one file according to its name's extension: .eml messages are parsed and shown in the
 * message pane, .vcf files are imported as contacts, and anything else goes to the attachment
 * handler.
 */
package com.dorritix;

import com.dorritix.data.GroupFolderData;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import client.mail.MailMessage;

import java.io.File;

class OpenFileTask implements Runnable{
	final String fileName;
	final File file;
	final ModuleHostHandler owner;

	OpenFileTask(ModuleHostHandler owner, String fileName, File file){
		this.owner = owner;
		this.fileName = fileName;
		this.file = file;
	}

	public void run(){
		try{
			// The extension tests are case-sensitive, so a name ending in .EML takes the
			// attachment path.
			if(fileName.endsWith(".eml")){
				MailMessage message = (MailMessage)owner.webDev.
						mailStore.getReader().open(file, -1, owner.webDev.
						options, owner.getContext());
				// A message that parses to null, or whose first string part has 2,000,000 or more
				// characters, goes to the operating system instead. The special interface is tried
				// first, then the native notifier when that interface is absent or returns false.
				if(message != null && message.getMessageString(0).
						length() < 2000000){
					message.setFolderData(new GroupFolderData(0,
							owner.webDev.session.getUserIDCode(), 0, "", 0,
							GroupFolderData.RecordType.DEFAULT));
					owner.webDev.messagePane.getCurrent().showMessage(message);
				} else{
					UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING,
							"Opening native email client since message is not " +
							"valid for Kestrel.");
					if(SystemUtils.getSpecialInterface() == null ||
							!SystemUtils.getSpecialInterface().openFile(file)){
						owner.webDev.nativeNotifier.openNativeFile(file);
					}
				}
			} else if(fileName.endsWith(".vcf")){
				owner.importContactsFile(file);
			} else{
				owner.webDev.attachmentHandler.openAttachment(file);
			}
		} catch(Throwable throwable){
			UVCLogger.logException(throwable, null, true);
		}
	}
}
