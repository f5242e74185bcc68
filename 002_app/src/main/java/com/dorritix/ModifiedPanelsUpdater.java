/*
 * Runnable that applies the results of the preferences dialog once it can be dismissed. It checks
 * each panel's modification state for categories 2, 1 and 0 and copies the autostart choice into
 * the application. It then applies and persists only as far as the flags require.
 */
package com.dorritix;

import app.login.PreferencesDialog;
import app.preferences.GeneralPreferencePanel;

import com.dorritix.module.PluggablePanelInterface;

class ModifiedPanelsUpdater implements Runnable {
    final PreferencesDialog panelController;
    final PluggablePanelInterface[] panels;
    final GeneralPreferencePanel panelState;
    final WebDev webDev;

    ModifiedPanelsUpdater(WebDev _webDev, PreferencesDialog _panelController, PluggablePanelInterface[] _panels, GeneralPreferencePanel _panelState) {
        webDev = _webDev;
        panelController = _panelController;
        panels = _panels;
        panelState = _panelState;
    }

    public void run() {
        if (!panelController.isDismissible()) {
            return;
        }

        boolean changesPreferences = false;
        boolean changesModules = false;
        boolean changesCertificates = false;

        // Null entries are skipped, and a flag that is already true is not asked for again.
        for (int i=0; i<panels.length;i++) {
            if (panels[i] != null) {
                if (!changesCertificates && panels[i].isModified(2))
                    changesCertificates = true;
                if (!changesModules && panels[i].isModified(1))
                    changesModules = true;
                if (!changesPreferences && panels[i].isModified(0))
                    changesPreferences = true;
            }
        }

        // Copied every time the dialog can be dismissed, even when no panel reports a change.
        webDev.application.startupSetting = panelState.autoStartEnabled;

        // Example: a panel modified only in category 2 skips applyPreferenceChanges but still
        // reaches the save step below.
        if (changesPreferences || changesModules)
            webDev.applyPreferenceChanges(changesPreferences, changesModules);
        if (changesCertificates || changesPreferences || changesModules) {
            // Preferences are updated before module changes are saved.
            webDev.preferenceManager.updatePreferences();
            webDev.moduleManager.saveChanges();
        }
    }
}
