/*
 * Drives application startup one stage per run() call, so it has to be run once per step to go
 * through all stages. Steps 0 to 4 set up the look and feel, login dialog, window, modules and
 * first-time help; steps 5 to 8 are the progress phases; step 100 shows the main window and
 * schedules maintenance. The stages share state through webDev fields: forceSignIn and
 * reconnecting, set in step 0, steer steps 1, 2 and 4. A failing stage is logged and skipped,
 * never retried.
 */
package com.dorritix;

import app.login.InfoBarPanel;
import app.login.LoginPanel;
import app.calendar.FadeEdgePanel;
import app.ui.MiddleDragDispatcher;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.plaf.deepblue.DeepBlueLookAndFeel;
import com.dorritix.services.StatusBarInterface.ActionType;
import com.dorritix.services.StatusBarInterface.Status;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

class StartupSequence implements Runnable {
   /**
    * Public, so outside code can read or set the next stage; run() reads it before every stage and
    * increments it after.
    */
   public int step;
   final WebDev webDev;

   StartupSequence(WebDev webdev) {
      this.webDev = webdev;
      this.step = 0;
   }

   // Each call runs the current startup step and advances to the next one
   public void run() {
      try {
         if(this.step == 0) {
            this.initEnvironment();
         } else if(this.step == 1) {
            this.installThemes();
         } else if(this.step == 2) {
            this.finishUiSetup();
         } else if(this.step == 3) {
            this.setupPanels();
         } else if(this.step == 4) {
            this.showFirstTimeHelp();
         } else if(this.step == 100) {
            this.showMainWindow();
         } else {
            // Steps 5 to 8 become phases 0 to 3, e.g. step 6 runs runPhase(1). Other step values
            // give a phase number runPhase doesn't handle, so they only advance the counter.
            this.runPhase(this.step - 5);
         }
      } catch (Throwable e) {
         UVCLogger.logException(e, null, true);
      }

      // The increment sits outside the try, so a stage that throws still moves the sequence on.
      ++this.step;
   }

   private void initEnvironment() {
      if(SystemUtils.isWindowsOs()) {
         try {
            // Loaded by name so non-Windows systems never touch the class; on failure
            // windowsLookAndFeel is left unset and startup goes on.
            Class lookAndFeelClass = this.getClass().getClassLoader()
                  .loadClass("com.dorritix.plaf.windows.WindowsLookAndFeel");
            this.webDev.windowsLookAndFeel = (LookAndFeel) lookAndFeelClass.newInstance();
         } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
         }
      }

      // With the property set, frames draw their own look-and-feel decorations; otherwise Windows
      // gets a white frame background.
      if(System.getProperty("sun.awt.noerasebackground") != null) {
         JFrame.setDefaultLookAndFeelDecorated(true);
      } else if(SystemUtils.isWindowsOs()) {
         this.webDev.setBackground(Color.white);
      }

      Toolkit.getDefaultToolkit().setDynamicLayout(true);
      this.webDev.applySystemLookAndFeel();
      if(this.webDev.launcher != null) {
         try {
            // The running thread's context class loader becomes the launcher's main loader, so
            // class lookups through it see the launcher's classes.
            Thread.currentThread().setContextClassLoader(this.webDev.launcher
                  .getMainClassLoader());
         } catch (Throwable e) {
            UVCLogger.logException(e, "Failed to setContextClassLoader to EDT thread", true);
         }
      }

      // An unwritable UVC directory asks the user; any answer but yes exits the VM before the main
      // view is built.
      if(!FileUtils.isWritable(new File(this.webDev.appConfig.uvcDir))) {
         int choice = OptionDialogPane
               .showConfirmDialog(
                     this.webDev,
                     LocaleUtils
                           .getString("Resources/LocaleInfo",
                                 "You_do_not_have_write_access_to_the_UVC_directory._Plugins,_Auto-update_and_other_features_will_not_be_available..."),
                     LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                           "Error"), OptionDialogPane.YES_NO_OPTION);
         if(choice != OptionDialogPane.YES_OPTION) {
            System.exit(0);
            return;
         }
      }

      MiddleDragDispatcher.getInstance();
      this.webDev.createMainView();
      this.webDev.forceSignIn = LoginPanel.readAutoSigninName(this.webDev.localPreferences) != null;
      // Reconnecting is false only for a boot start with the native indicator and native systray
      // on a system older than Windows 7; e.g. any normal start sets it true.
      this.webDev.reconnecting = !this.webDev.bootStart
            || !this.webDev.desktopIndicator.isNativeEnabled() || !this.webDev.desktopIndicator.isNativeSystray()
            || SystemUtils.isWindows7OrLater();
   }

   private void installThemes() {
      UIManager.installLookAndFeel(
            LocaleUtils.getString("Resources/LocaleInfo", "Silver_Deep_Blue"),
            "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel2");
      this.webDev.defaultLookAndFeel = new DeepBlueLookAndFeel(1);

      try {
         // Ocean is loaded by name; if it can't be loaded or created, the default Metal theme is
         // used.
         Class themeClass = this.getClass().getClassLoader()
               .loadClass("javax.swing.plaf.metal.OceanTheme");
         this.webDev.metalTheme = (MetalTheme) themeClass.newInstance();
      } catch (Throwable e) {
         this.webDev.metalTheme = new DefaultMetalTheme();
      }

      SwingHelper.setAppIcons(this.webDev, this.getClass());
      // When reconnecting, the login dialog is filled and shown now, on panel 2 for a forced
      // sign-in and panel 5 otherwise.
      if(this.webDev.reconnecting) {
         this.webDev.loginController.populateForm(false, null);
         if(this.webDev.forceSignIn) {
            this.webDev.loginController.showPanel(2);
         } else {
            this.webDev.loginController.showPanel(5);
         }

         this.webDev.loginController.getParentDialog().setVisible(true);
      }

   }

   private void finishUiSetup() {
      // Login starts only for a forced sign-in or when the dialog is already visible from step 1.
      if(this.webDev.forceSignIn || this.webDev.loginController.isShowing()) {
         this.webDev.loginController.startLogin(this.webDev.forceSignIn);
      }

      this.webDev.configureWindow();
      SwingHelper.productTag = LocaleUtils.getString("Resources/LocaleInfo", "WebDev.Form.title");
      this.webDev.setTitle(SwingHelper.productTag);
      // The second argument is true only when both the native indicator and the native systray are
      // available.
      this.webDev.panels.setupMenus(0, this.webDev.desktopIndicator.isNativeEnabled()
            && this.webDev.desktopIndicator.isNativeSystray());
      this.webDev.setupMainController(0);
      this.webDev.loginController.setProgress(null, 40);
   }

   private void setupPanels() {
      this.webDev.setupModules(0);
      this.webDev.contentPanel = new FadeEdgePanel();
      this.webDev.contentPanel.setLayout(new BoxLayout(this.webDev.contentPanel, BoxLayout.Y_AXIS));
      this.webDev.statusBar = new InfoBarPanel(this.webDev.mainFrame, this.webDev.contentPanel);
      // Tooltips appear after 500 ms, reappear at once when moving between components and stay 60
      // s.
      ToolTipManager.sharedInstance().setInitialDelay(500);
      ToolTipManager.sharedInstance().setReshowDelay(0);
      ToolTipManager.sharedInstance().setDismissDelay(60000);
      this.webDev.loginController.setProgress(null, 90);
   }

   private void showFirstTimeHelp() {
      // Help shows only in a visible dialog without forced sign-in. A missing FirstTimeLoad counts
      // as "True" and is flipped to "False", so the new-user panel appears once; later starts get
      // panel 1.
      this.webDev.loginController.setProgress(null, 5);
      if(this.webDev.loginController.isShowing() && !this.webDev.forceSignIn) {
         if("True".equals(this.webDev.localPreferences.getValue(null, "FirstTimeLoad", "True"))) {
            this.webDev.localPreferences.setProperty("FirstTimeLoad", "False");
            this.webDev.loginController.showNewUserPanel();
         } else {
            this.webDev.loginController.showPanel(1);
         }
      }

   }

   private void runPhase(int progress) {
      // Phases raise the progress to 25, 50, 75 and 100; phase 0 only updates the message.
      if(progress == 0) {
         this.webDev.loginController.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_User..."), 25);
      } else if(progress == 1) {
         this.webDev.loginController.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Modules..."), 50);
         UVCLogger.logInfo("Initialize Phase 1 Complete");
         this.webDev.setupModules(1);
         this.webDev.setupMainController(1);
      } else if(progress == 2) {
         this.webDev.loginController.setProgress(
               LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Themes_and_Look&Feel..."), 75);
         UVCLogger.logInfo("Initialize Phase 2 Complete");
         this.webDev.setupModules(2);
      } else if(progress == 3) {
         this.webDev.loginController.setProgress(
               LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Themes_and_Look&Feel..."), 100);
         // The last phase completes the layout, then gives the media module's content to the main
         // controller before the first screen refresh.
         this.webDev.finishLayout();
         this.webDev.mainController.setMediaModule(this.webDev.mediaModule.getContent());
         this.webDev.mainController.refreshScreen(RefreshType.NORMAL, null);
         this.webDev.applyComponentOrientation(LocaleUtils.getComponentOrientation());
         this.webDev.desktopIndicator.updateSystrayMenu(0, 2);
         UVCLogger.logInfo("Initialize Phase 3 Complete");
      }

   }

   private void showMainWindow() {
      // Any login mode other than 1 shows the main window and closes the login flow here.
      if(this.webDev.loginController.getLoginMode() != 1) {
         this.webDev.desktopIndicator.updateSystrayMenu(0, 0);
         this.webDev.mainFrame.setViewMode(4);
         this.webDev.showMainWindow(true);
         this.webDev.loginController.finish(true);
      }

      this.webDev.resetTask = new MaintenanceTask(this.webDev);
      // The maintenance task is scheduled with a 60000 delay and period whether or not sign-in
      // succeeded, but started only when signed in.
      this.webDev.connection.scheduleTimer(this.webDev.resetTask, 60000L, 60000L, true, true);
      this.webDev.loginController.setLoginMode(2);
      OptionDialogPane.setRootFrame(this.webDev);
      if(this.webDev.connection.isSignedIn()) {
         this.webDev.resetTask.start();
         boolean showWindow = true;
         if(this.webDev.desktopIndicator.isNativeEnabled() && this.webDev.desktopIndicator.isNativeSystray()) {
            // Starting hidden to the tray happens on boot after an automatic sign-in with
            // startMinimizedOnBoot, or on a normal start with startMinimizedOnNormal.
            if(!this.webDev.bootStart || !this.webDev.loginController.isLoginPending() || !this.webDev.preferences.startMinimizedOnBoot) {
               // E.g. a boot start whose automatic sign-in is still pending with
               // startMinimizedOnBoot stays hidden; a boot start without a pending sign-in is
               // shown even with startMinimizedOnNormal set.
               if(!this.webDev.bootStart && this.webDev.preferences.startMinimizedOnNormal) {
                  showWindow = false;
               }
            } else {
               showWindow = false;
            }

            // With showDashboardOnStartup, a hidden start shows only the My Day window when bit 1 of
            // miniDashboardFlags is set, and the main window otherwise.
            if(showWindow == false && this.webDev.preferences.showDashboardOnStartup) {
               if((this.webDev.preferences.miniDashboardFlags & 1) > 0) {
                  this.webDev.showMyDayWindow();
               } else {
                  showWindow = true;
               }
            }
         }

         // On Windows 7 or later a hidden start becomes a minimized window, and the show steps
         // below still run.
         if(showWindow == false && SystemUtils.isWindows7OrLater()) {
            this.webDev.setState(JFrame.ICONIFIED);
            showWindow = true;
         }

         if(showWindow != false) {
            this.webDev.hiddenToTray = false;
            this.webDev.show();
            this.webDev.toFront();
            ((JPanel)this.webDev.currentView).dispatchEvent(new ComponentEvent(this.webDev, ComponentEvent.COMPONENT_SHOWN));
            if(this.webDev.preferences.showTipsOnStartup) {
               if(this.webDev.unloadableModules.getModule(WebDev.TYPE_DASHBOARD) != null) {
                  this.webDev.currentView.selectModule("Dashboard");
               }
            }

            if(this.webDev.preferences.showDashboardOnStartup) {
               // Deferred so the My Day window opens after the main window finishes showing.
               SwingUtilities.invokeLater(
                     () -> webDev.showMyDayWindow());
            }
         }

         if(this.webDev.connection.isWorkingOffline()) {
            this.webDev.updateStatusBar(ActionType.ONLINESTATUS, 0, "", Status.DISCONNECTED, null);
         }

         if(this.webDev.openItem != null) {
            IpcHandler.openTarget(this.webDev.mainFrame, this.webDev.openItem);
         }
      }

      // The login controller is dropped here, so the earlier stages, which all dereference it,
      // must not run after this step.
      this.webDev.loginController = null;
   }
}
