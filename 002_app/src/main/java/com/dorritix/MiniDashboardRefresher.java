/*
 * Runnable that rebuilds the mini dashboard when the preferences dialog can be dismissed and a
 * dashboard exists. It rebuilds only if moduleIndex differs from the stored
 * "MiniDashboardWindowFlags" value, and it keeps the old window's visibility.
 */
package com.dorritix;

import app.login.PreferencesDialog;

import com.dorritix.services.UserPreferenceDataInterface;

class MiniDashboardRefresher implements Runnable {
    final PreferencesDialog panelController;
    final int moduleIndex;
    final WebDev webDev;

    MiniDashboardRefresher(WebDev _webDev, PreferencesDialog _panelController, int _moduleIndex) {
        webDev = _webDev;
        panelController = _panelController;
        moduleIndex = _moduleIndex;
    }

    public void run() {
        if (panelController.isDismissible() && webDev.miniDashboard != null) {
            // The value comes from the remote store with default 0; for example moduleIndex 3
            // against a stored 0 triggers a rebuild.
            if (moduleIndex != webDev.application.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).
                getValue(null, "MiniDashboardWindowFlags", 0)) {
                // Visibility is read before the rebuild replaces the window, so it can be restored
                // afterwards.
                boolean visible = webDev.miniDashboard.isVisible();
                webDev.rebuildMiniDashboard();
                if (visible)
                    webDev.showMiniDashboard();
            }
        }
    }
}
