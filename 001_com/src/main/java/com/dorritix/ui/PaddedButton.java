package com.dorritix.ui;

import com.dorritix.utils.SystemUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Button with padding.
 */
public class PaddedButton extends LocalizedButton {
    /** Padding. */
    private Insets padding;

    /**
     * Constructor. This constructor sizes the button margins for use in a
     * toolbar and disables focus requests.
     */
    public PaddedButton() {
        // Uses DEFAULT_GAP, 6, as the horizontal padding on each side.
        this(CustomToolBar.DEFAULT_GAP);
    }

    /**
     * Constructor with action. This constructor sizes the button margins for
     * use in a toolbar and disables focus requests.
     * 
     * @param action
     *            the action
     */
    public PaddedButton(Action action) {
        this(action, CustomToolBar.DEFAULT_GAP);
    }

    /**
     * Constructor with action. This constructor sizes the button margins for
     * use in a toolbar and disables focus requests.
     */
    public PaddedButton(Action action, int margin) {
        // configure button
        super(action);
        // avoid drawing focus
        setRequestFocusEnabled(false);
        // Transparent so the toolbar background shows through the button.
        setOpaque(false);
        setHorizontalAlignment(SwingConstants.LEADING);
        // A margin of 0 or less stores no padding, and adjustInsets then returns the plain insets.
        if (margin > 0) {
            setPadding(new Insets(4, margin, 4, margin));
        }
        // The hand cursor is applied only when SystemUtils.restricted is set.
        if (SystemUtils.restricted)
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Constructor. This constructor sizes the button margins for use in a
     * toolbar and disables focus requests.
     */
    public PaddedButton(int margin) {
        // avoid drawing focus
        setRequestFocusEnabled(false);
        // Same setup as the action constructor, without an action.
        setOpaque(false);
        setHorizontalAlignment(SwingConstants.LEADING);
        if (margin > 0) {
            setPadding(new Insets(4, margin, 4, margin));
        }
        if (SystemUtils.restricted)
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Return the base preferred size, ignoring all customizations.
     * 
     * @return the preferred size
     */
    public Dimension getBasePreferredSize() {
        // Used by sibling buttons to read an unwidened size; calling getPreferredSize there would
        // make each button widen from the others and recurse.
        return (super.getPreferredSize());
    }

    /**
     * Return minimum size.
     * 
     * @return minimum size
     */
    @Override
    public Dimension getMinimumSize() {
        // In a vertical toolbar, minimum equals preferred so every button keeps the shared width.
        if (getParent() instanceof JToolBar && ((JToolBar) getParent()).getOrientation() == SwingConstants.VERTICAL) {
            return (getPreferredSize());
        }
        return (super.getMinimumSize());
    }

    /**
     * Return maximum size.
     * 
     * @return maximum size
     */
    @Override
    public Dimension getMaximumSize() {
        // Maximum equals preferred for the same reason, so the layout cannot stretch the button.
        if (getParent() instanceof JToolBar && ((JToolBar) getParent()).getOrientation() == SwingConstants.VERTICAL) {
            return (getPreferredSize());
        }
        return (super.getMaximumSize());
    }

    /**
     * In a vertical toolbar, fix the width to be the maximum of all components
     * in the toolbar. Never change the original height.
     * 
     * @return the preferred size with fixed width
     */
    @Override
    public Dimension getPreferredSize() {
        // Only the width is widened; the height always stays the base height.
        Dimension prefSize = getBasePreferredSize();
        if (getParent() instanceof JToolBar && ((JToolBar) getParent()).getOrientation() == SwingConstants.VERTICAL) {
            // Example: siblings with widths 40 and 60 widen a 50-wide button to 60.
            for (Component comp : ((JToolBar) getParent()).getComponents()) {
                if (comp != this) {
                    if (comp instanceof PaddedButton) {
                        if (((PaddedButton) comp).getBasePreferredSize().width > prefSize.width) {
                            prefSize.width = ((PaddedButton) comp).getBasePreferredSize().width;
                        }
                    } else {
                        // Components that are not PaddedButtons are queried through
                        // getPreferredSize.
                        if (comp.getPreferredSize().width > prefSize.width) {
                            prefSize.width = comp.getPreferredSize().width;
                        }
                    }
                }
            }
        }
        return (prefSize);
    }

    /**
     * Set the padding for this button.
     * 
     * @param padding
     *            the padding to set
     */
    public final void setPadding(Insets padding) {
        // May be null; adjustInsets then returns the plain insets. The object is later modified in
        // place by adjustInsets.
        this.padding = padding;
    }

    /**
     * Returns the additional left margin, top margin, right margin and bottom
     * margin for this component.
     * 
     * @return the Insets object containing this border's spacing
     */
    @Override
    public Insets getInsets() {
        // The vertical padding is rescaled from the current font size on each call.
        return (CustomToolBar.adjustInsets(this, super.getInsets(), padding));
    }
}
