/*
 * Swing action that, when triggered, sets the user's online status to USERAWAY through the owner's
 * main controller; label and icon go to AbstractAction.
 */
package com.dorritix;

import com.dorritix.data.UserAvailabilityData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class SetAwayAction extends AbstractAction {

    final WebDev webDev;

    SetAwayAction(WebDev webDev, String label, Icon icon) {
        super(label, icon);
        this.webDev = webDev;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        webDev.mainController.setOnlineStatus(UserAvailabilityData.OnlineStatus.USERAWAY);
    }
}
