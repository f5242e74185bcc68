/*
 * JMenu whose text, tooltip and icon come from a ButtonBinder bound to resource keys. Every
 * constructor creates the binder, and updateUI asks it to reload text and icon when LocaleUtils
 * reports a locale change.
 */
package com.dorritix.richtext;

import com.dorritix.utils.LocaleUtils;

import java.lang.ref.WeakReference;

import javax.swing.JMenu;

/**
 * JMenu supporting a localized label.
 * 
 */

public class LocalizedMenuBase extends JMenu {
    private ButtonBinder helper;

    private WeakReference parentRef;

    public LocalizedMenuBase() {
        initHelper();
    }

    public LocalizedMenuBase(String text) {
        super(text);
        initHelper();
    }

    /**
     * Starts from JMenu's empty label, which the binding supplies; the binder must exist before
     * configure uses it.
     */
    public LocalizedMenuBase(String textKey, String textBundle, String toolTipKey, boolean isMaximizing) {
        initHelper();
        configure(textKey, textBundle, toolTipKey, isMaximizing);
    }

    public final void configure(String textKey, String textBundle, String toolTipKey, boolean isMaximizing) {
        // Binds with null and false as the fourth and fifth arguments.
        helper.bind(textKey, textBundle, toolTipKey, null, false, isMaximizing);
    }

    private void initHelper() {
        helper = new ButtonBinder(this);
    }

    public void setTextKey(String key) {
        helper.setTextKey(key);
    }

    private void setSelectedPropagated(boolean selected, boolean byPopup) {
        setSelected(selected);
        if (byPopup) {
            setPopupMenuVisible(selected);
        } else {
            super.setPopupMenuVisible(selected);
        }
        if (this.parentRef != null) {
            LocalizedMenuBase parentMenu = (LocalizedMenuBase) parentRef.get();
            if (parentMenu != null) {
                parentMenu.setSelectedPropagated(selected, byPopup);
            }
        }
    }

    public boolean isRolloverEnabled() {
        // Submenus never use rollover; only top-level menus defer to JMenu's setting.
        if (!isTopLevelMenu()) {
            return false;
        }
        return super.isRolloverEnabled();
    }

    /**
     * Update text and icon after a locale change.
     */
    public void updateUI() {
        super.updateUI();
        // updateUI also runs from the JMenuItem superclass constructor before initHelper, so
        // helper can still be null here.
        if (LocaleUtils.localeChanged && helper != null) {
            helper.updateText();
            helper.updateIcon();
        }
    }

}
