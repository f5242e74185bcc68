/*
 * Login window that hosts a LoginPanel below a banner image. setLoginPanel must run before the
 * window opens: it builds the banner and window listener, then adds the panel. Closing goes
 * through LoginWindowListener to doClose, which hands control to loginPanel.finishLogin(0). On
 * open the frame comes to the front, installs escape-to-close and focuses the panel's default
 * field.
 */
package app.login;

import com.dorritix.richtext.FrameStateHelper;
import com.dorritix.richtext.LafHelper;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

public class LoginFrame extends FrameStateHelper
   {
   private LoginPanel loginPanel;
   private JLabel bannerLabel;

   public LoginFrame( )
      {
      super( );
      setUndecorated(false);
      getRootPane( ).setWindowDecorationStyle(JRootPane.NONE);
      }
      
   /**
    * Each call adds another banner and window listener, so it belongs in one-time setup.
    */
   public void setLoginPanel(LoginPanel panel)
      {
      loginPanel = panel;
      initialize();
      setTitle(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "LoginDialog.Form.title"));
      LafHelper.setAppIcons(this, getClass());
      getContentPane().add(panel);
      LafHelper.positionWindow(this, true, true);
      }

   private void initialize()
      {
      bannerLabel = new JLabel();

      // With DO_NOTHING_ON_CLOSE the close button acts only through onClosing and doClose.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new LoginWindowListener(this));
      bannerLabel.setBackground(new Color(106, 177, 221));
      bannerLabel.setIcon(new ImageIcon(this.getClass().getResource("/Icons/LoginBanner.png")));
      bannerLabel.setBorder(BorderFactory.createEtchedBorder(Color.lightGray, Color.white));
      bannerLabel.setOpaque(true);
      getContentPane().add(bannerLabel, BorderLayout.NORTH);
      }


   void onClosing(WindowEvent e) {
       doClose(true);
   }


   void onOpened(WindowEvent e)
      {
      toFront();
      installEscapeClose();
      loginPanel.focusDefaultField();
      }


   @Override
   public void doClose(boolean dismissed)
      {
      // The dismissed flag is ignored; every close ends the login with finishLogin(0).
      loginPanel.finishLogin(0);
      }
   }
