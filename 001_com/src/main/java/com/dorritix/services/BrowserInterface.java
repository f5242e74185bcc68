package com.dorritix.services;

import com.dorritix.data.EmailInfoData;

import java.net.URL;
import java.util.List;

/**
 * Bridge to the host's browser, telephony, mail and file transfer facilities; every boolean result
 * reports only whether the request was carried out.
 */
public interface BrowserInterface {

	/**
	 * Browse an internet URL 
	 * @param address address to browse
	 * @param destinationFrame the destination frame if the browser supports loading different internet destinations
	 * @return true when the operation is executed successfully
	 */
	boolean showDocument(URL address, Object destinationFrame);

	/**
	 * Perform an outgoing telephony call
	 * @param destination the destination number to call
	 * @return true when the operation is executed successfully
	 */
	boolean callTo(String destination);

	/**
	 * Perform an incoming telephony call
	 * @param sourceNumber the source number to call to
	 * @return true when the operation is executed successfully
	 */
	boolean callFrom(String sourceNumber);

	/**
	 * Send an email message to a single mail recipient
	 * @param recipient email recipients
	 * @param senderDetails email sender details
	 * @param subject email subject
	 * @param body email body
	 * @param htmlStyle use html or text style
	 * @param showNativeMailDialog uses the native or internal mail dialog
	 * @return true when the operation is executed successfully
	 */
	boolean sendMail(String recipient, EmailInfoData senderDetails, String subject, String body, boolean htmlStyle, boolean showNativeMailDialog);

	/**
	 * Send an email message to a list of mail recipients
	 * @param sender email sender as single String
	 * @param recipients email recipients as List of String or EmailInfoData
	 * @param subject email subject
	 * @param body email body
	 * @param attachments list of files to be attached
	 * @param htmlStyle use html or text style
	 * @param showNativeMailDialog uses the native or internal mail dialog
	 * @return true when the operation is executed successfully
	 */
	boolean sendMail(String sender, List recipients, String subject, String body, List attachments, boolean htmlStyle, boolean showNativeMailDialog);

	/**
	 * Upload/download a specific file
	 * @param path to file to send/receive
	 */
	void uploadFile(String path);

	/**
	 * Counterpart of uploadFile, taking the path of the file to receive.
	 */
	void downloadFile(String path);

	/**
	 * True when sendMail goes through the native mail client rather than the internal dialog.
	 */
	boolean isNativeMail();
}
