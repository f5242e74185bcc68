/*
 * Implements the browser service by handing URLs to BrowserLauncher. Mail is sent by joining
 * recipient addresses into a mailto URL and opening it, and phone numbers become callto URLs.
 * showDocument splits a mailto link into recipient and subject and sends it through sendMail; any
 * other URL goes straight to openUrl. Native mail, upload and download return false or do nothing.
 */
package com.dorritix.adapters;

import com.dorritix.data.EmailInfoData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.launcher.BrowserLauncher;
import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class BrowserAdapter
  implements BrowserInterface
{
  public boolean isNativeMail()
  {
    return false;
  }
  
  public void uploadFile(String targetID)
  {
  }
  
  public void downloadFile(String sourceID)
  {
  }
  
  public boolean sendMail(EmailInfoData to, String subject, String message, boolean isHTMLBody, boolean hideCC)
  {
    ArrayList recipients = new ArrayList();
    if (to != null) {
      // Type 10 is used when the address has a non-zero user code and contact type 0, otherwise
      // type 5. Only type 5 addresses are written into the mailto URL by the list overload.
      recipients.add(new MessageRecipientData((to.getUserCode() != 0) && (to.getContactType() == 0) ? 10 : 5, to));
    }
    return sendMail(recipients, subject, message, null, isHTMLBody, hideCC);
  }
  
  public boolean sendMail(List to, String subject, String message, List fileAttachments, boolean isHTMLBody, boolean hideCC)
  {
    // Addresses are separated with ';' in the order the list gives them.
    StringBuilder recipients = new StringBuilder();
    for (Object aTo : to) {
      MessageRecipientData recipient = (MessageRecipientData) aTo;
      if (recipients.length() > 0) {
        recipients.append(';');
      }
      if (recipient.getRecipientType() == 5) {
        recipients.append(recipient.getEmailAddress());
      }
    }
    try
    {
      // A malformed URL or any other throwable makes this return false, and nothing is logged.
      return openUrl(new URL("mailto:" + recipients.toString()));
    } catch (Throwable t) {}
    return false;
  }
  
  /**
   * Returns true as soon as BrowserLauncher.open returns. On failure it shows a dialog with the
   * exception message under the localized Error title, logs the exception and returns false.
   * Message type 0 is JOptionPane.ERROR_MESSAGE.
   */
  protected boolean openUrl(URL url)
  {
    try
    {
      BrowserLauncher.open("", url.toString());
      return true;
    } catch (Throwable t) {
      JOptionPane.showMessageDialog(null, t.getMessage(), 
        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 
        0);
      UVCLogger.logException(t, "showDocument: " + t, false);
    }
    return false;
  }
  
  /**
   * Unlike openUrl, a failure here is only logged, with no dialog shown.
   */
  public boolean callTo(String phoneNumber)
  {
    try
    {
      BrowserLauncher.open("", "callto:" + phoneNumber);
      return true;
    } catch (Throwable t) {
      UVCLogger.logException(t, null, true);
    }
    return false;
  }
  
  public boolean showDocument(URL url, Object userData)
  {
    String urlc = url.toString();
    if (urlc.startsWith("mailto:")) {
      String subject = "";
      String recipient = urlc.substring("mailto:".length());
      int posSubject = recipient.toLowerCase().indexOf("?subject=");
      if (posSubject != -1) {
        subject = recipient.substring(posSubject + "?subject=".length());
        recipient = recipient.substring(0, posSubject);
      }
      ArrayList recipients = new ArrayList();
      // The single address fills all three string fields with zero ids, and type 5 makes sendMail
      // include it in the mailto URL.
      recipients.add(new MessageRecipientData(5, new EmailInfoData(0, 0, 0, 0, recipient, recipient, recipient)));
      return sendMail(recipients, subject, "", null, true, false);
    }
    return openUrl(url);
  }
}
