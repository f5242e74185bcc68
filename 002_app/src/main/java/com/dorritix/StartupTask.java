/*
 * Drives application startup one stage per call to run, keeping its position in step. Steps 0 to 4
 * prepare the environment, look and feel, splash screen, main window and info bar. Steps 5 to 8
 * run four initialisation phases with splash progress, and step 100 finishes sign-in and decides
 * how the window appears. Later steps read flags that earlier steps store on the shared WebDev,
 * such as autoSignIn and showSplash, so the steps only work in ascending order.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.LafHelper;
import com.dorritix.plaf.deepblue.DeepBlueLookAndFeel;
import com.dorritix.plaf.windows.WindowsLookAndFeel;
import com.dorritix.services.StatusBarInterface$ActionType;
import com.dorritix.services.StatusBarInterface$Status;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import app.login.InfoBarPanel;
import app.ui.EdgeFadePanel;
import app.ui.MiddleDragDispatcher;

import images.SplashResources;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Runs the application startup in numbered steps; each run performs the
 * current step and then advances to the next one.
 */
class StartupTask
implements Runnable {
    /**
     * Holds the current stage. Values 5 to 99 are passed to runInitPhase as step minus 5, where
     * only phases 0 to 3 do anything, and 100 ends startup.
     */
    public int step;
    final WebDev webDev;

    StartupTask(WebDev webDev) {
        this.webDev = webDev;
        this.step = 0;
    }

    public void run() {
        try {
            if (this.step == 0) {
                this.setupEnvironment();
            } else if (this.step == 1) {
                this.initLookAndFeel();
            } else if (this.step == 2) {
                this.setupMainWindow();
            } else if (this.step == 3) {
                this.setupPanelAndTooltips();
            } else if (this.step == 4) {
                this.showFirstTimeHelp();
            } else if (this.step == 100) {
                this.finishStartup();
            } else {
                this.runInitPhase(this.step - 5);
            }
        } catch (Throwable th) {
            // A failure is only logged; the increment below still runs, so one broken stage does
            // not stall the sequence.
            UVCLogger.logException(th, null, true);
        }
        ++this.step;
    }

    private void setupEnvironment() {
        if (SystemUtils.isWindowsOs()) {
            this.webDev.windowsLookAndFeel = new WindowsLookAndFeel();
        }
        // When the noerasebackground property is set, frames get look-and-feel decorations;
        // otherwise, on Windows, the frame background is made white.
        if (System.getProperty("sun.awt.noerasebackground") != null) {
            JFrame.setDefaultLookAndFeelDecorated(true);
        } else if (SystemUtils.isWindowsOs()) {
            this.webDev.setBackground(Color.white);
        }
        Toolkit.getDefaultToolkit().setDynamicLayout(true);
        this.webDev.prepareFrame();
        if (this.webDev.pluginLoader != null) {
            try {
                // Switches the current thread's context class loader to the plugin loader's main
                // class loader; a failure is logged and startup goes on.
                Thread.currentThread().setContextClassLoader(this.webDev.pluginLoader.getMainClassLoader());
            } catch (Throwable th) {
                UVCLogger.logException(th, "Failed to setContextClassLoader to EDT thread", true);
            }
        }
        // Only an unwritable UVC directory shows the warning, and a writable one skips the dialog.
        // Any dialog result other than 0 exits the application.
        if (!FileUtils.isDirectoryWritable(new File(this.webDev.appPaths.uvcDirectory)) ? DialogUtils.showConfirmDialog(this.webDev, LocaleUtils.getString("Resources/LocaleInfo", "You_do_not_have_write_access_to_the_UVC_directory._Plugins,_Auto-update_and_other_features_will_not_be_available..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0) != 0 : false) {
            System.exit(0);
            return;
        }
        MiddleDragDispatcher.getInstance();
        this.webDev.initialize();
        // Auto sign-in is chosen whenever the splash holds saved credentials.
        this.webDev.autoSignIn = this.webDev.splash.getSavedCredentials() != null;
        // The splash is skipped only for a boot launch with native support and a native systray on
        // a system older than Windows 7. For example, a boot launch on Windows 7 still shows it.
        this.webDev.showSplash = !this.webDev.launchedAtBoot || !this.webDev.nativeSupport.isNativeEnabled() || !this.webDev.nativeSupport.isNativeSystray() || SystemUtils.isWindows7OrLater();
    }

    private void initLookAndFeel() {
        UIManager.installLookAndFeel(LocaleUtils.getString("Resources/LocaleInfo", "Silver_Deep_Blue"), "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel2");
        this.webDev.deepBlueLookAndFeel = new DeepBlueLookAndFeel(1);
        try {
            // OceanTheme is loaded by name, so a runtime without it falls back to
            // DefaultMetalTheme instead of failing this stage.
            Class<?> oceanClass = this.getClass().getClassLoader().loadClass("javax.swing.plaf.metal.OceanTheme");
            this.webDev.metalTheme = (MetalTheme)oceanClass.newInstance();
        } catch (Throwable th) {
            this.webDev.metalTheme = new DefaultMetalTheme();
        }
        LafHelper.setAppIcons(this.webDev, this.getClass());
        if (this.webDev.showSplash) {
            this.webDev.splash.configure(false, SplashResources.load(this.getClass()));
            // The splash mode depends on whether saved credentials will sign in by themselves.
            if (this.webDev.autoSignIn) {
                this.webDev.splash.setMode(2);
            } else {
                this.webDev.splash.setMode(5);
            }
            this.webDev.splash.getWindow().setVisible(true);
        }
    }

    private void setupMainWindow() {
        // Sign-in starts when credentials are saved or the splash is visible; with neither, no
        // sign-in is started here.
        if (this.webDev.autoSignIn || this.webDev.splash.isShowing()) {
            this.webDev.splash.startSignIn(this.webDev.autoSignIn);
        }
        this.webDev.initMainWindow();
        // The title is kept in LafHelper.lastName as well as set on the frame.
        LafHelper.lastName = LocaleUtils.getString("Resources/LocaleInfo", "WebDev.Form.title");
        this.webDev.setTitle(LafHelper.lastName);
        // The second argument is true only when native support and the native systray are both
        // enabled.
        this.webDev.trayManager.updateTray(0, this.webDev.nativeSupport.isNativeEnabled() && this.webDev.nativeSupport.isNativeSystray());
        this.webDev.initServicesStage(0);
        this.webDev.splash.setProgress(null, 40);
    }

    private void setupPanelAndTooltips() {
        this.webDev.initModulesStage(0);
        this.webDev.infoBarContainer = new EdgeFadePanel();
        this.webDev.infoBarContainer.setLayout(new BoxLayout(this.webDev.infoBarContainer, 1));
        this.webDev.infoBar = new InfoBarPanel(this.webDev.core, this.webDev.infoBarContainer);
        // Tooltips appear after 750 ms and stay up for at most 60 seconds.
        ToolTipManager.sharedInstance().setInitialDelay(750);
        ToolTipManager.sharedInstance().setDismissDelay(60000);
        this.webDev.splash.setProgress(null, 90);
    }

    private void showFirstTimeHelp() {
        // Progress drops back to 5 before the phase steps raise it to 25, 50, 75 and 100.
        this.webDev.splash.setProgress(null, 5);
        if (this.webDev.splash.isShowing() && !this.webDev.autoSignIn) {
            // A missing FirstTimeLoad setting counts as True, so a fresh install gets the welcome.
            // The flag is written as False before the welcome is shown, so the welcome appears
            // once.
            String firstTimeLoad = this.webDev.settings.getValue(null, "FirstTimeLoad", "True");
            if ("True".equals(firstTimeLoad)) {
                this.webDev.settings.setProperty("FirstTimeLoad", "False");
                this.webDev.splash.showFirstTimeWelcome();
            } else {
                this.webDev.splash.setMode(1);
            }
        }
    }

    private void runInitPhase(int phase) {
        if (phase == 0) {
            this.webDev.splash.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_User..."), 25);
        } else if (phase == 1) {
            this.webDev.splash.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Modules..."), 50);
            UVCLogger.log("Initialize Phase 1 Complete");
            // Stage 0 of modules and services already ran in steps 2 and 3; stages 1 and 2 run
            // here in phases 1 and 2.
            this.webDev.initModulesStage(1);
            this.webDev.initServicesStage(1);
        } else if (phase == 2) {
            this.webDev.splash.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Themes_and_Look&Feel..."), 75);
            UVCLogger.log("Initialize Phase 2 Complete");
            this.webDev.initModulesStage(2);
        } else if (phase == 3) {
            this.webDev.splash.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Themes_and_Look&Feel..."), 100);
            // Theme, layout and screen refresh run last, after every module stage, followed by
            // component orientation for the current locale.
            this.webDev.applyTheme();
            this.webDev.mainModule.loadLayout(this.webDev.layoutStore.getLayout());
            this.webDev.mainModule.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            this.webDev.applyComponentOrientation(LocaleUtils.getComponentOrientation());
            this.webDev.nativeSupport.updateSystrayMenu(0, 2);
            UVCLogger.log("Initialize Phase 3 Complete");
        }
    }

    private void finishStartup() {
        // Any splash result other than 1 moves the application into the signed-in state and marks
        // the splash as finished.
        if (this.webDev.splash.getResult() != 1) {
            this.webDev.nativeSupport.updateSystrayMenu(0, 0);
            this.webDev.core.notifyState(4);
            this.webDev.enterSignedInState(true);
            this.webDev.splash.setFinished(true);
        }
        this.webDev.maintenanceTask = new PeriodicMaintenanceTask(this.webDev);
        // The maintenance task is scheduled with a delay and period of 60000, but it is started
        // below only when the session is signed in.
        this.webDev.session.scheduleTimer(this.webDev.maintenanceTask, 60000L, 60000L, true, true);
        this.webDev.splash.close(2);
        DialogUtils.setRootFrame(this.webDev);
        if (this.webDev.session.isSignedIn()) {
            this.webDev.maintenanceTask.start();
            boolean showMainWindow = true;
            // Hiding at start is considered only with native support and a native systray; without
            // them the window is always shown.
            if (!this.webDev.nativeSupport.isNativeEnabled() || !this.webDev.nativeSupport.isNativeSystray()) {
            } else {
                // A boot launch hides the window when auto sign-in was used and hideOnAutoStart is
                // set. A manual launch hides it when hideOnStartup is set.
                if (this.webDev.launchedAtBoot && this.webDev.splash.isAutoSignInUsed() && this.webDev.userPreferences.hideOnAutoStart) {
                    showMainWindow = false;
                } else if (!this.webDev.launchedAtBoot && this.webDev.userPreferences.hideOnStartup) {
                    showMainWindow = false;
                }
                // When the window is to be hidden and MiniDashboardShowOnStartup is above 0
                // (default 1), bit 0 of MiniDashboardWindowFlags decides. Flags 3 give 3 & 1 = 1
                // and open the mini dashboard; flags 2 give 0, so the main window is shown after
                // all.
                if (!showMainWindow && this.webDev.userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getInt(null, "MiniDashboardShowOnStartup", 1) > 0) {
                    if ((1 & this.webDev.userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getInt(null, "MiniDashboardWindowFlags", 0)) > 0) {
                        this.webDev.showMiniDashboard();
                    } else {
                        showMainWindow = true;
                    }
                }
            }
            // On Windows 7 or later, a hidden start becomes setState(1) followed by showing the
            // window.
            if (!showMainWindow && SystemUtils.isWindows7OrLater()) {
                this.webDev.setState(1);
                showMainWindow = true;
            }
            if (showMainWindow) {
                this.webDev.startHidden = false;
                this.webDev.show();
                this.webDev.toFront();
                ((JPanel)this.webDev.mainPanel).dispatchEvent(new ComponentEvent(this.webDev, 102));
                if (this.webDev.userPreferences.launchDashboardOnStart && this.webDev.trayManager.dashboardLauncher != null) {
                    this.webDev.trayManager.dashboardLauncher.launch();
                }
                if (this.webDev.userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getInt(null, "MiniDashboardShowOnStartup", 1) > 0) {
                    // The mini dashboard is queued on the event thread, so it opens after the main
                    // window has been shown.
                    SwingUtilities.invokeLater(new MiniDashboardStarter(this));
                }
            }
            if (this.webDev.session.isWorkingOffline()) {
                this.webDev.updateStatusBar(StatusBarInterface$ActionType.ONLINESTATUS, 0, "", StatusBarInterface$Status.DISCONNECTED, null);
            }
            if (this.webDev.pendingCommand != null) {
                // A command saved earlier is passed to IpcHandler now that the session is signed
                // in.
                IpcHandler.handleCommand(this.webDev.core, this.webDev.pendingCommand);
            }
        }
        // The splash reference is released, so code running after this step finds it null.
        this.webDev.splash = null;
    }
}
