/*
 * Runnable that acts only when the tracker reports category 10 as modified. It commits pending
 * edits, saves the local user properties and reloads modules from the local store. It then
 * installs the new modules in the application, refreshes their panels' look and feel, and lays the
 * windows out again.
 */
package com.dorritix;

import app.preferences.TabsPreferencePanel;

import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.services.WindowInterface;
import com.dorritix.update.ModuleInfo;

import javax.swing.SwingUtilities;

class UserPropertiesSaver implements Runnable {
    final TabsPreferencePanel modificationTracker;
    final WebDev webDev;

    UserPropertiesSaver(WebDev _webDev, TabsPreferencePanel _modificationTracker) {
        webDev = _webDev;
        modificationTracker = _modificationTracker;
    }

    public void run() {
        if (modificationTracker.isModified(10)) {
            webDev.commitPending();
            webDev.preferenceManager.saveUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
            webDev.moduleManager.loadModules(UserPreferenceDataInterface.StoreType.LOCALSTORE);
            // The windows are collected before setModules, so refreshWindows receives the set that
            // existed before the reload.
            WindowInterface[] wis = webDev.getWindows();
            ModuleInfo[] newmodules = webDev.moduleManager.getModules();
            webDev.application.setModules(newmodules);
            for (int i=0; i< newmodules.length; i++) {
                // Modules without a panel are skipped.
                if (newmodules[i].getModule().getModulePanel() != null)
                    SwingUtilities.updateComponentTreeUI(newmodules[i].getModule().getModulePanel().getPanel());
            }
            webDev.refreshWindows(webDev.application.windowLayout, wis, false);
        }
    }

}
