/*
 * Remembers a bundle, text key, tooltip key and icon key for one button, and reapplies the
 * localized strings and icon when asked, so updateText and updateIcon can be called again after a
 * locale change. When the button has an action, the text goes into the action's NAME and
 * SHORT_DESCRIPTION values. Otherwise it is set on the button, together with an accelerator and
 * mnemonic looked up from the action command.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.ui.imaging.IconRegistry;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class ButtonBinder {
    private String textKey = null;
    /**
     * Shared by text and tooltip lookups; setTooltipKeys overwrites it, so later updateText calls
     * also read the text key from that bundle.
     */
    private String bundle = null;


    private String tooltipKey = null;
    private boolean acceleratorEnabled;
    private boolean mnemonicEnabled;
    private String iconKey;
    /**
     * Stays false until setIconKey runs, so updateIcon leaves icons set elsewhere untouched.
     */
    private boolean iconSet = false;

    private AbstractButton button;

    public ButtonBinder(AbstractButton button) {
        this.button = button;
    }

    public void bind(String bundle, String textKey, String actionCommand, ActionListener listener, boolean acceleratorEnabled, boolean mnemonicEnabled) {
        this.bundle = bundle;
        this.textKey = textKey;
        this.acceleratorEnabled = acceleratorEnabled;
        this.mnemonicEnabled = mnemonicEnabled;

        if (actionCommand != null)
            button.setActionCommand(actionCommand);

        if (listener != null)
            button.addActionListener(listener);

        updateText();
    }

    public void setTooltipKeys(String bundle, String tooltipKey) {
        this.bundle = bundle;
        this.tooltipKey = tooltipKey;
        button.setToolTipText(LocaleUtils.getString(bundle, tooltipKey));
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
        updateText();
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
        iconSet = true;
        updateIcon();
    }

    public void updateIcon() {
        if (!iconSet) {
            return;
        }
        ImageIcon iconImage = null;
        if (iconKey != null) {
            // For key "bold", "bold.LARGE" is tried first and "bold" is tried only if that lookup
            // returns null; a null iconKey leaves iconImage null and clears the icon.
            iconImage = IconRegistry.getIcon(iconKey + ".LARGE");
            if (iconImage == null) {
                iconImage = IconRegistry.getIcon(iconKey);
            }
        }

        // Identity check skips setIcon when the same icon object is already shown.
        if (iconImage != button.getIcon()) {
            button.setIcon(iconImage);
        }

    }

    public void updateText() {
        if (button.getAction() != null) {
            if (textKey != null) {
                button.getAction().putValue(Action.NAME, LocaleUtils.getString(bundle, textKey));
            }
            if (tooltipKey != null) {
                button.getAction().putValue(Action.SHORT_DESCRIPTION, LocaleUtils.getString(bundle, tooltipKey));
            }
            button.setToolTipText(LocaleUtils.getString(bundle, tooltipKey));
        } else {
            if (textKey != null) {
                button.setText(LocaleUtils.getString(bundle, textKey));
            }
            if (tooltipKey != null) {
                button.setToolTipText(LocaleUtils.getString(bundle, tooltipKey));
            }

            // The action command doubles as the lookup prefix: LocaleUtils is asked for
            // ".MACCELERATOR" and ".MNEMONIC" entries under it, and accelerators are applied only
            // to menu items.
            String actionCommand = button.getActionCommand();

            if (actionCommand != null) {
                if (acceleratorEnabled && (button instanceof JMenuItem)) {
                    ((JMenuItem) button).setAccelerator(LocaleUtils.getKeyStroke(actionCommand, ".MACCELERATOR"));
                }
                if (mnemonicEnabled) {
                    button.setMnemonic(LocaleUtils.getInt(actionCommand, ".MNEMONIC"));
                }
            }
        }
    }

}
