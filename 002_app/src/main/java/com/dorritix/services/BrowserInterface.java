/*
 * Contract for handing work to outside programs: showing a URL, dialling a phone number, composing
 * mail for one or several email records with attachments, and moving files to or from a folder.
 */
package com.dorritix.services;

import com.dorritix.data.EmailInfoData;

import java.net.URL;
import java.util.List;

public interface BrowserInterface {

	public boolean showDocument(URL url, Object windowController);
	public boolean          callTo(String strPhoneNumber);
	public boolean          sendMail(EmailInfoData emailInfoData, String strToList, String strSubject, boolean bPlainTextMessage, boolean bShowComposeDialog);
	public boolean          sendMail(List emailInfoList, String strToList, String strSubject, List attachmentsList, boolean bPlainTextMessage, boolean bShowComposeDialog);
	
	public void             uploadFile(String strFromFolder);
	public void             downloadFile(String strToFolder);
	
	public boolean                   isNativeMail();
}
