/*
 * Menu item that installs ArmableButtonModel in every constructor and lets an ActionFactory action
 * configure it, listen to it and relocalize it. With other actions, or none, it falls back to
 * plain JMenuItem behaviour and resolves text and tooltips through LocaleUtils at once.
 * isThemeActive is the static test both armable models consult.
 */
package com.dorritix.richtext;

import com.dorritix.ui.imaging.IconRegistry;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;

import java.awt.Toolkit;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * JMenuItem supporting localization and supporting disabling armed state
 * 
 */
public final class LocalizedMenuItem extends JMenuItem {
    /**
     * Listener made by an ActionFactory, kept so finalize can detach it from the action.
     */
    private PropertyChangeListener actionListener;

    public LocalizedMenuItem() {
        super();
        initModel();
    }

    public LocalizedMenuItem(String text) {
        super(text);
        initModel();
    }

    public LocalizedMenuItem(Action a) {
        // No suffix is appended.
        this(a, "");
    }

    public LocalizedMenuItem(Action a, boolean appendEllipsis) {
        // true appends "..." to the action's text through the client property; false appends
        // nothing.
        this(a, appendEllipsis ? "..." : "");
    }

    public LocalizedMenuItem(Action a, String appendText) {
        super();
        initModel();
        // Null or empty text sets no property; it is stored before setAction so it is already
        // present while the action configures the item.
        if (appendText != null && appendText.length() > 0) {
            putClientProperty("appendActionText", appendText);
        }
        setAction(a);
    }

    protected void finalize() throws Throwable {
        if (getAction() instanceof ActionFactory) {
            getAction().removePropertyChangeListener(actionListener);
            actionListener = null;
        }
        super.finalize();
    }

    /**
     * An ActionFactory receives the key and bundle and holds the text; otherwise the string is
     * looked up once now and does not follow a later locale change.
     */
    public void setLocalizedText(String key, String bundle) {
        if (getAction() instanceof ActionFactory) {
            ((ActionFactory) getAction()).setBundle(key, bundle);
        } else {
            setText(LocaleUtils.getString(key, bundle));
        }
    }

    public void setLocalizedToolTip(String key, String bundle) {
        if (getAction() instanceof ActionFactory) {
            ((ActionFactory) getAction()).setToolTipBundle(key, bundle);
        } else {
            setToolTipText(LocaleUtils.getString(key, bundle));
        }
    }

    public void setIconKey(String key) {
        // For non-factory actions a null key leaves the current icon unchanged.
        if (getAction() instanceof ActionFactory) {
            ((ActionFactory) getAction()).setIconRef(key);
        } else if (key != null) {
            setIcon(IconRegistry.getIcon(key));
        }
    }

    protected void configurePropertiesFromAction(Action action) {
        // ActionFactory sets the item's properties in place of the standard Action mapping.
        if (action instanceof ActionFactory) {
            ((ActionFactory) action).configureButton(this);
        } else {
            super.configurePropertiesFromAction(action);
        }
    }

    protected PropertyChangeListener createActionPropertyChangeListener(
            Action action) {
        if (action instanceof ActionFactory) {
            // The listener is returned to JMenuItem and also kept in actionListener.
            actionListener = ((ActionFactory) action).createButtonListener(this);
            return actionListener;
        }
        return super.createActionPropertyChangeListener(action);
    }

    public void updateUI() {
        super.updateUI();
        // On a locale change, factory actions refresh text and icons; during the superclass
        // constructor there is no action yet, so nothing happens.
        if (LocaleUtils.localeChanged && (getAction() instanceof ActionFactory)) {
            ((ActionFactory) getAction()).refresh();
            ((ActionFactory) getAction()).updateIcons();
        }
    }

    /**
     * Install a button model whose armed state handling depends on the active look and feel.
     */
    private void initModel() {
        setModel(new ArmableButtonModel());
    }

    /**
     * Test if a Windows XP visual style or the DeepBlue look and feel is active.
     */
    public static boolean isThemeActive() {
        // On Windows, true only when the desktop reports an active XP visual style and the Windows
        // Classic look and feel is not installed; elsewhere true only for one specific
        // look-and-feel class.
        if (LookUtils.isWindows()) {
            return Boolean.TRUE.equals(
                    Toolkit.getDefaultToolkit().
                    getDesktopProperty("win.xpstyle.themeActive")) &&
                    !"com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel".equals(
                    UIManager.getLookAndFeel().getClass().getName());
        }
        if (UIManager.getLookAndFeel().getClass().getName().equals(
                "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel")) {
            return true;
        }
        return false;
    }

}
