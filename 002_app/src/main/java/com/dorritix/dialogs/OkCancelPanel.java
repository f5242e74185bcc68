/*
 * Button bar with OK, Cancel and an optional Help button that routes their actions to a
 * CancelableDialog. The order follows the platform: on Mac it is Help, Cancel, OK with 10-pixel
 * gaps, elsewhere OK, Cancel, Help with 6-pixel gaps, all aligned to the trailing edge. OK maps to
 * the dialog's isCancelable, Cancel to cancel and Help to afterShow. When a dialog is given, a
 * window listener makes OK the default button once the window opens.
 */
package com.dorritix.dialogs;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.CancelableDialog;
import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class OkCancelPanel extends JPanel implements ActionListener {

    /** Reference back to the focal Cancelable dialog. */
    CancelableDialog dialog;

    ToolbarActionButton okButton;

    private ToolbarActionButton cancelButton;

    private ToolbarActionButton helpButton;

    /**
     * Build an OK-Cancel button bar.
     *
     * @param showHelp
     *            add a Help button as well?
     */
    public OkCancelPanel(final CancelableDialog dialog, final boolean showHelp) {
        initialize();
        this.dialog = dialog;
        if (SystemUtils.isMac()) {
            setLayout(new FlowLayout(FlowLayout.TRAILING, 10, 5));
            setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        } else {
            setLayout(new FlowLayout(FlowLayout.TRAILING, 6, 5));
            setBorder(BorderFactory.createEmptyBorder(5, 4, 5, 4));
        }

        okButton = new ToolbarActionButton(ActionFactory.getOrCreate(
                "Resources/MainPackage/LocaleInfo", "Ok", "OkAction", this));
        cancelButton = new ToolbarActionButton(ActionFactory.getOrCreate(
                "Resources/MainPackage/LocaleInfo", "Cancel", "CancelAction", this));
        if (showHelp) {
            helpButton = new ToolbarActionButton(ActionFactory.getOrCreate(
                    "Resources/MainPackage/LocaleInfo", "Help", "HelpAction", this));
        }

        // Size OK and Cancel to the wider of the two.
        ToolbarActionButton maxBtn = cancelButton;
        if (cancelButton.getPreferredSize().getWidth() < okButton
                .getPreferredSize().getWidth()) {
            maxBtn = okButton;
        }
        final Dimension d = maxBtn.getPreferredSize();
        // Windows and Office looks add 8 pixels to the shared width; the Help button keeps its own
        // preferred size.
        if (LookUtils.isWindows() || LookUtils.isOffice()) {
            d.width += 8;
        }
        okButton.setPreferredSize(d);
        cancelButton.setPreferredSize(d);

        if (SystemUtils.isMac()) {
            if (showHelp) {
                add(helpButton);
            }
            add(cancelButton);
            add(okButton);
        } else {
            add(okButton);
            add(cancelButton);
            if (showHelp) {
                add(helpButton);
            }
        }
        // With a null dialog, escape handling and the window listener are not set up.
        if (this.dialog != null) {
            this.dialog.setEscapeEnabled(true);
            this.dialog.addWindowListener(new OkCancelWindowListener(this));
        }
    }

    /**
     * Each command is one of the names registered with ActionFactory.getOrCreate above; any other
     * command does nothing.
     */
    public void actionPerformed(final ActionEvent evt) {
        final String action = evt.getActionCommand();
        if (action == "OkAction") {
            dialog.isCancelable();
        } else if (action == "CancelAction") {
            dialog.cancel();
        } else if (action == "HelpAction") {
            dialog.afterShow();
        }
    }

    private void initialize() {
    }

    protected ToolbarActionButton getOkButton() {
        return okButton;
    }
}
