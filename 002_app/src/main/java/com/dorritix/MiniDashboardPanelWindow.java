/*
 * Frame form of the mini dashboard. When the window opens, it tells each ComponentListener panel
 * that it was shown. Both closing the window and calling doClose save the bounds under
 * "MiniDashboardWinPos" in the local store and then dispose the frame.
 */
package com.dorritix;

import com.dorritix.richtext.FrameStateHelper;
import com.dorritix.richtext.LafHelper;
import com.dorritix.services.UserPreferenceDataInterface;

import java.awt.event.ComponentListener;

import javax.swing.JPanel;

class MiniDashboardPanelWindow extends FrameStateHelper {
    final JPanel[] panels;
    final WebDev webDev;

    MiniDashboardPanelWindow(WebDev _webDev, JPanel[] _panels) {
        panels = _panels;
        webDev = _webDev;
    }

    @Override
    protected void onWindowOpened() {
        super.onWindowOpened();
        for (JPanel panel : panels) {
            if (panel instanceof ComponentListener)
                ((ComponentListener) panel).componentShown(null);
        }
        
    }

    @Override
    protected void onWindowClosing() {
        // Routes the window-closing event through doClose, so bounds are saved on that path too.
        doClose(false);
    }
    @Override
    public void doClose(boolean accept) {
        LafHelper.saveWindowBounds(this, webDev.application.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "MiniDashboardWinPos", 0);
        dispose();
    }
}
