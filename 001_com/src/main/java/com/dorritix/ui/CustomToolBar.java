package com.dorritix.ui;

import com.dorritix.ui.layout.ToolBarLayout;
import com.dorritix.ui.layout.ToolBarLayoutManager;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.ToolBarUI;

/**
 * Extended toolbar.
 */
public class CustomToolBar extends JToolBar implements AncestorListener {
    /** No flags. */
    public static final int FLAG_NONE = 0x0000;
    /**
     * Vertical flag; it takes part in the low three bits tested by applyFlags, but nothing in this
     * class reads it on its own to set the orientation.
     */
    public static final int FLAG_VERTICAL = 0x0001;
    /** Transparent background. */
    public static final int FLAG_FLAT = 0x0002;
    /** Use the toolbar layout. */
    public static final int FLAG_BOXED = 0x0004;

    /** Saved flags. */
    private int flags = FLAG_NONE;
    /** Resource bundle name. */
    private String bundleName = null;
    /** Key for localized name. */
    private String keyName = null;
    /** Docking position. */
    private String dockName = BorderLayout.NORTH;

    boolean flagged = true;

    /**
     * Standard gap between toolbar elements.
     */
    public static final int DEFAULT_GAP = 6;

    /**
     * Convenience constructor for a non-floatable toolbar.
     */
    public CustomToolBar() {
        // Delegates with no flags, so the client property "EnableCandyland" is set to TRUE before
        // floating is turned off.
        this(CustomToolBar.FLAG_NONE);
        setFloatable(false);
    }

    /**
     * Constructor.
     */
    public CustomToolBar(int flags) {
        // The listener is registered before the flags are applied; all three callbacks are empty,
        // so the order has no visible effect here.
        addAncestorListener(this);
        applyFlags(flags);
    }

    /**
     * Set the current flags. This versions enables the ToolBar for Candyland if
     * no flags are specified.
     * 
     * @param flags
     *            the flags
     */
    public void applyFlags(int flags) {
        this.flags = flags;
        // The mask 7 covers the vertical, flat and boxed bits, so any of those three clears the
        // property; higher bits leave it set.
        if ((flags & 7) == CustomToolBar.FLAG_NONE) {
            putClientProperty("EnableCandyland", Boolean.TRUE);
        } else {
            // Putting null removes the client property instead of storing FALSE.
            putClientProperty("EnableCandyland", null);
        }
        if ((flags & CustomToolBar.FLAG_FLAT) > 0) {
            // Flat toolbars are both transparent and fixed in place; paintComponent skips its
            // background to match.
            setOpaque(false);
            setFloatable(false);
        }
        if ((flags & CustomToolBar.FLAG_BOXED) > 0) {
            // Installs a fresh ToolBarLayout on every call, replacing whatever layout was set
            // before.
            setLayout(new ToolBarLayout(0, 1));
        }
    }

    /**
     * Paint component. For flat toolbars, nothing is painted.
     */
    @Override
    public void paintComponent(Graphics g) {
        // Skipping super also skips the UI delegate's background, which is what setOpaque(false)
        // promises to Swing.
        if ((flags & CustomToolBar.FLAG_FLAT) > 0) {
            return;
        }
        super.paintComponent(g);
    }

    /**
     * Sets the rollover state of this toolbar.
     */
    @Override
    public void setRollover(boolean rollover) {
        super.setRollover(rollover);
    }

    /**
     * Adds implementation. For separators, update the separator orientation.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // The orientation is set after insertion; a separator is laid out across the toolbar, so a
        // vertical toolbar gets a horizontal separator.
        super.addImpl(comp, constraints, index);
        if (comp instanceof ToolBarSeparator) {
            ((ToolBarSeparator) comp).setOrientation(getOrientation() == SwingConstants.VERTICAL ? SwingConstants.HORIZONTAL
                    : SwingConstants.VERTICAL);
            ((ToolBarSeparator) comp).updateUI();
        }
    }

    /**
     * Returns constant value for the toolbar dock position (only valid after
     * applying a config string).
     * 
     * @return the dock position
     */
    public String getDockPosition() {
        return dockName;
    }

    /**
     * Apply a toolbar config string. The first character of the first
     * comma-separated value is the visibility (0=hidden, 1=top, 2=left,
     * 3=bottom, 4=right); the remaining values are ignored.
     * 
     * @param config
     *            the config string
     */
    public void applyConfig(String config) {
        try {
            // Any failure here, including a null config or an empty first value throwing on
            // charAt(0), is swallowed by the catch below and leaves the state unchanged.
            String[] args = StringUtils.split(config, ',');
            if (args.length == 0) {
                return;
            }
            // parse visible state and location
            setVisible(args[0].charAt(0) != '0');
            // Any first character other than 0 to 4 still shows the toolbar but keeps the previous
            // orientation and dock position.
            if (args[0].charAt(0) == '1') {
                // top
                setOrientation(SwingConstants.HORIZONTAL);
                dockName = BorderLayout.NORTH;
            } else if (args[0].charAt(0) == '2') {
                // left
                setOrientation(SwingConstants.VERTICAL);
                dockName = BorderLayout.WEST;
            } else if (args[0].charAt(0) == '3') {
                // bottom
                setOrientation(SwingConstants.HORIZONTAL);
                dockName = BorderLayout.SOUTH;
            } else if (args[0].charAt(0) == '4') {
                // right
                setOrientation(SwingConstants.VERTICAL);
                dockName = BorderLayout.EAST;
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Get a toolbar config string. The first value is the visibility (0=hidden,
     * 1=top, 2=left, 3=bottom, 4=right), followed by two values that are always
     * 0.
     * 
     * @return the config string
     */
    public String getConfigString() {
        // Format example: a visible toolbar at the left of a ToolBarLayoutManager parent gives
        // "2,0,0".
        String config = "";
        if (isVisible()) {
            // getParent() is not checked for null, so calling this on a visible toolbar that has
            // no parent throws.
            if (getParent().getLayout() instanceof ToolBarLayoutManager) {
                int pos = ((ToolBarLayoutManager) getParent().getLayout()).getPosition(this);
                // Positions 7, 5 and 3 map to left, bottom and right; every other value is written
                // as top.
                if (pos == 7) {
                    config += "2"; // left
                } else if (pos == 5) {
                    config += "3"; // bottom
                } else if (pos == 3) {
                    config += "4"; // right
                } else {
                    // assume top for unknown position
                    config += "1"; // top
                }
            } else {
                // Without a toolbar layout manager only top or left can be derived, from the
                // orientation alone.
                if (getOrientation() == SwingConstants.HORIZONTAL) {
                    config += "1"; // top
                } else {
                    config += "2"; // left
                }
            }
        } else {
            // hidden
            config += "0";
        }
        // The two trailing values are always 0 and applyConfig ignores them.
        config += "," + 0;
        config += "," + 0;
        return (config);
    }

    /**
     * Sets the toolbar localized name, so the name will be re-localized when
     * changing the Look & Feel.
     * 
     * @param key
     *            the key name
     * @param bundle
     *            the bundle name
     */
    public void setLocalizedName(String key, String bundle) {
        keyName = key;
        bundleName = bundle;
        updateLocalizedName();
    }

    /**
     * Updates the localized name, if it has been specified.
     */
    private void updateLocalizedName() {
        // Only the bundle is checked; a null key is passed on to LocaleUtils as is.
        if (bundleName != null) {
            setName(LocaleUtils.getString(keyName, bundleName));
        }
    }

    /**
     * Sets the UI delegate to use.
     */
    @Override
    public void setUI(ToolBarUI ui) {
        super.setUI(ui);
    }

    /**
     * Update graphical UI.
     */
    @Override
    public void updateUI() {
        // UI is refreshed before the name, so the re-localized name is applied to the new
        // delegate.
        refreshUI();
        updateLocalizedName();
    }

    /**
     * Refresh graphical UI and reapply the flags later.
     */
    private void refreshUI() {
        super.updateUI();
        // Deferred because super.updateUI() lets the new delegate reset opacity and layout;
        // reapplying afterwards keeps the flat and boxed settings.
        SwingUtilities.invokeLater(() -> {
            if ((flags & CustomToolBar.FLAG_FLAT) > 0) {
                setOpaque(false);
            }
            if ((flags & CustomToolBar.FLAG_BOXED) > 0) {
                setLayout(new ToolBarLayout(0, 1));
            }
        });
    }

    /**
     * Empty implementation to satisfy ancestor listener.
     */
    @Override
    public void ancestorAdded(AncestorEvent event) {
        // intentionally empty
    }

    /**
     * Empty implementation to satisfy ancestor listener.
     */
    @Override
    public void ancestorMoved(AncestorEvent event) {
        // intentionally empty
    }

    /**
     * Empty implementation to satisfy ancestor listener.
     */
    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // intentionally empty
    }

    /**
     * Return modified margins for toolbar component.
     */
    public static Insets adjustInsets(JComponent comp, Insets insets, Insets margin) {
        // only adjust if a margin is set
        if (margin != null) {
            // normal scaling
            int size = 11;
            // ypad starts as margin.top but is always overwritten below, since the three size
            // ranges cover every value.
            int ypad = margin.top;
            if (comp.getFont() != null)
                size = comp.getFont().getSize();
            // Example: a 12-point font gives ypad 5, a 14-point font gives 6, and the default size
            // of 11 gives 4.
            if (size <= 11)
                ypad = 4;
            if (size > 11 && size <= 13)
                ypad = 5;
            else if (size > 13)
                ypad = 6;
            // vertical padding grows with the font size
            margin.bottom = ypad;
            // Mutates the caller's margin object in place, so the padding stored in a button
            // changes on every getInsets call.
            margin.top = ypad;
            // use the margin if it is larger than the insets
            if (margin.top > insets.top || margin.left > insets.left) {
                // The whole margin replaces the insets when either its top or its left is larger;
                // it is not merged side by side.
                return (margin);
            }
        }
        return (insets);
    }
}
