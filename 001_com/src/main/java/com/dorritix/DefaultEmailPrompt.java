/*
 * Asks the user, in a yes/no question dialog, whether to make the application the default email
 * client, with a preselected checkbox beneath the message. run() builds the localized message and
 * checkbox panel and shows the dialog with this object as the choice listener. Toggling the
 * checkbox stores a preference through actionPerformed, and onChoice sets the application
 * association as default when Yes is chosen.
 */
package com.dorritix;

import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SelectionListener;
import com.dorritix.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

class DefaultEmailPrompt implements SelectionListener, ActionListener, Runnable {
    final WebDev owner;

    DefaultEmailPrompt(WebDev owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        OpaquePanel panel = new OpaquePanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 6));

        LocalizedCheckBox checkBox = new LocalizedCheckBox(LocaleUtils.getString("Resources/LocaleInfo", "AlwaysCheckUVCDefaultEmail"));
        checkBox.setSelected(true);
        panel.add(checkBox);
        checkBox.addActionListener(this);

        Object[] physical = new Object[]{LocaleUtils.getString("Resources/LocaleInfo", "UVCIsNotDefaultEmailClient") + "\n" + //$NON-NLS-1$
                LocaleUtils.getString("Resources/LocaleInfo", "WouldYouLikeToMakeUVCTheDefaultEmailClient"), panel}; //$NON-NLS-1$

        OptionDialogPane.showDialogOptions(owner, physical, LocaleUtils.getText("Info"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 0, this, false); //$NON-NLS-1$
    }

    /**
     * A checked box stores 0 and an unchecked box stores 1 under the NOSHOW key; the value is
     * written only when the box is toggled, so leaving it checked writes nothing.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // save preference
        owner.systemPreferences.putInt(null, "NOSHOW_CheckUVCDefaultEmail", ((JCheckBox) actionEvent.getSource()).isSelected() ? 0 : 1); //NON-NLS
    }

    @Override
    public void onChoice(int option, int iid) {
         // Only iid is compared with YES_OPTION; the option argument is not read.
         if (iid == JOptionPane.YES_OPTION) {
            owner.desktopIndicator.setAppAssociationAsDefaultAll("UVC");
        }
    }
}
