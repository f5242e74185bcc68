/*
 * Client-environment hooks for the login code. Stored secrets come from the native OS layer. New
 * users are sent either to a signup page or to a NewUserDialog, and a password from that dialog is
 * cached for one pickup. RegistrationTask calls promptUsername and then getPassword, relying on
 * that cache.
 */
package app.login;

import NativeLib.NativeOSInterface;

import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JOptionPane;

import app.database.DatabaseSession;

public class LoginSupport implements ClientEnvironment
   {
   private DatabaseSession client;
   private NativeOSInterface nativeOs;
   private BrowserInterface browser;
   private String signupUrl;
   private String userName;
   private char[] cachedPassword = null;


   public LoginSupport(DatabaseSession client, BrowserInterface browser,  String signupUrl, String userName, NativeOSInterface nativeOs )
      {
      this.client = client;
      this.nativeOs = nativeOs;
      this.browser = browser;
      this.signupUrl = signupUrl;
      this.userName = userName;
      }


   public byte[] readResource(String key)
      {
      return nativeOs.getPwd(key);
      }


   public BrowserInterface getBrowser()
      {
      return browser;
      }


   public String promptUsername(Frame owner)
      {
      // without option bit 2 new users sign up through the web page
      if ((client.getSessionInfo().getOptions() & 2) == 0)
         {
            // Browser failures are ignored so the message with the signup link still shows; this
            // branch always returns null.
            try { browser.showDocument(new URL(signupUrl), null); } catch (Throwable t) { }
            JOptionPane.showMessageDialog(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
               "NewUserMessage") + "<font color=red>" + signupUrl + "</font><br></html>", 
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE);
         }
      else
         {
         NewUserDialog dialog;

         dialog = new NewUserDialog(owner, true, client, browser, userName);
         dialog.setVisible(true);

         if (dialog.isConfirmed())
            {
            // Cached until getPassword, which hands it out once.
            cachedPassword = dialog.getPasswordChars();
            return dialog.getEmail();
            }
         }

      return null;
      }


   public char[] getPassword()
      {
        // Returns the cached password and clears it, so a second call returns null.
        char[] p = cachedPassword;
        cachedPassword = null;
      return p;
      }


   public boolean isDebugMode()
      {
      return true;
      }


   public boolean confirmAction(Frame owner, String message, int options)
      {
      // Only bit 0x80 matters: options 0x81 opens the non-modal FileStoreCheckDialog and returns
      // true, while 0x01 returns false.
      if ((options & 0x80) > 0)
         {
         new FileStoreCheckDialog(owner, false, browser, 3, "", message).setVisible(true);
         return true;
         }

      return false;
      }
   }
