/*
 * Dialog form of the mini dashboard. When initialized, it tells each panel that is a
 * ComponentListener that it was shown. When closed, it stores its bounds under
 * "MiniDashboardWinPos" in the local preference store before the normal close runs.
 */
package com.dorritix;

import com.dorritix.dialogs.ButtonType;
import com.dorritix.dialogs.PanelDialog;
import com.dorritix.richtext.LafHelper;
import com.dorritix.services.UserPreferenceDataInterface;

import java.awt.Frame;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

class MiniDashboardFrameWindow extends PanelDialog {
    final JPanel[] panels;
    final WebDev webDev;

    MiniDashboardFrameWindow(WebDev _webDev, Frame parent, boolean modal, JPanel content, String title, String instruction, ButtonType buttonType, JPanel[] _panels) {
        super(parent, modal, content, title, instruction, buttonType);
        panels = _panels;
        webDev = _webDev;
    }

    @Override
    protected void initialize2() {
        // componentShown is passed a null event, so panel listeners must not rely on the event
        // object.
        for (JPanel panel : panels) {
            if (panel instanceof ComponentListener)
                ((ComponentListener) panel).componentShown(null);
        }
    }

    @Override
    public void closeDialog() {
        // Bounds are saved before super.closeDialog().
        LafHelper.saveWindowBounds(this, webDev.application.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "MiniDashboardWinPos", 0);
        super.closeDialog();
    }
}
