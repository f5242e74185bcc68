package com.dorritix.adapters;

import com.dorritix.data.EmailInfoData;
import com.dorritix.data.EmailInfoData.EmailInfoType;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.services.BrowserInterface;
import com.dorritix.net.BrowserLauncher;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Adapter that implements <code>com.dorritix.services.BrowserInterface</code>
 * interface.
 */
public class BrowserService implements BrowserInterface
{
  /**
   * Open specified email/hyperlink address.
   * 
   * @param urlAddress the email/hyperlink address to be opened
   * @param customData user data
   * @return true if success; otherwise false
   */
  @Override
  public boolean showDocument(URL urlAddress, Object customData)
  {
    String url = urlAddress.toString();
    if (url.startsWith("mailto:"))
    {
      String title = "";
      String emailAddr = url.substring("mailto:".length());
      int titlePos = emailAddr.toLowerCase().indexOf("?subject=");
      if (titlePos != -1)
      {
        title = emailAddr.substring(titlePos + "?subject=".length());
        emailAddr = emailAddr.substring(0, titlePos);
      }
      java.util.List recips = new ArrayList();
      // Recipient type 5 is the only type the list variant of sendMail puts into the mailto
      // address.
      recips.add(new MessageRecipientData(5, new EmailInfoData(0, 0, 0, 0, emailAddr, emailAddr, emailAddr, EmailInfoType.EMAIL, true, false)));
      return sendMail(null, recips, title, "", null, true, false);
    } else
      return openUrl(urlAddress);
  }

  /**
   * Open the specified url address.
   * 
   * @param urlAddress the url address
   * @return true if success; otherwise false
   */
  protected boolean openUrl(URL urlAddress)
  {
    try
    {
      // Any failure is shown to the user in an error dialog and logged, and false is returned.
      BrowserLauncher.openBrowser("", urlAddress.toString());
      return true;
    } catch (Throwable eThrowable)
    {
      JOptionPane.showMessageDialog(null, eThrowable.getMessage(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE);
      UVCLogger.logException(eThrowable, "showDocument: " + eThrowable, false);
      return false;
    }
  }

  /**
   * File upload; does nothing here.
   * 
   * @param urlFrom the file address
   */
  @Override
  public void uploadFile(String urlFrom)
  {
  }

  /**
   * File download; does nothing here.
   * 
   * @param urlFrom the file address
   */
  @Override
  public void downloadFile(String urlFrom)
  {
  }

  /**
   * Initiate a call from the specified phone number.
   * 
   * @param urlFrom the phone number
   * @return always false
   */
  @Override
  public boolean callFrom(String urlFrom)
  {
    // Not implemented
    return false;
  }

  /**
   * Dial the specified phone number.
   * 
   * @param urlTo the phone number that will be dialed
   * @return true if success; otherwise false
   */
  @Override
  public boolean callTo(String urlTo)
  {
    try
    {
      // Any failure to open the callto address is logged and reported as false instead of being thrown.
      BrowserLauncher.openBrowser("", "callto:" + urlTo);
      return true;
    } catch (Throwable eThrowable)
    {
      UVCLogger.logException(eThrowable, null, true);
      return false;
    }
  }

  /**
   * Send an email to the specified recipient with additional message parameters.
   * 
   * @param from user display name to be associated with recipient address
   * @param to info for the recipient address
   * @param title message title
   * @param body message body
   * @param isHTML flag that indicates if message body is in html format
   * @param reason additional option passed on to the list variant
   * 
   * @return true if success; otherwise false
   */
  @Override
  public boolean sendMail(String from, com.dorritix.data.EmailInfoData to, String title, String body, boolean isHTML, boolean reason)
  {
    java.util.List messageRecipients = new ArrayList();
    if (to != null)
    {
      // A recipient with a nonzero user code and contact type 0 gets type 10; the list variant
      // skips that type, so such a recipient adds no address.
      int recipType = to.getUserCode() != 0 && to.getContactType() == 0 ? 10 : 5;
      messageRecipients.add(new MessageRecipientData(recipType, to));
    }
    // A null recipient gives an empty list, which opens a mailto URL with no address.
    return sendMail(from, messageRecipients, title, body, null, isHTML, reason);
  }

  /**
   * Send an email to a list of recipients. Only the addresses of recipients of
   * type 5 are put into the mailto address; the other arguments are not used.
   * 
   * @param from sender display name
   * @param recipList the list of recipients to which this email will be sent
   * @param title message title
   * @param body message body
   * @param attachList list of attachments
   * @param isHTML flag that indicates if message body is in html format
   * @param options additional option
   * 
   * @return true if success; otherwise false
   */
  @Override
  public boolean sendMail(String from, java.util.List recipList, String title, String body, java.util.List attachList, boolean isHTML, boolean options)
  {
    StringBuilder mailtoCmd = new StringBuilder();
    for (Iterator iter = recipList.iterator(); iter.hasNext(); )
    {
      MessageRecipientData aRecip = (MessageRecipientData)iter.next();
      // The separator is added before the type check, so a skipped recipient can still leave a
      // stray ';' in the address.
      if (mailtoCmd.length() > 0)
        mailtoCmd.append(';');
      if (aRecip.getRecipientType() == 5)
        mailtoCmd.append(aRecip.getEmailAddress());
    }
    try
    {
      return openUrl(new URL("mailto:" + mailtoCmd.toString()));
    } catch (Throwable eThrowable)
    {
      // URL construction or open failures return false without logging here; openUrl already
      // reports its own failures.
      return false;
    }
  }

  /**
   * Return flag that determines whether native mail is used.
   * 
   * @return always false
   */
  @Override
  public boolean isNativeMail()
  {
    return false;
  }
}
