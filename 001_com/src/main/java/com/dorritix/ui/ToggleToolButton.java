package com.dorritix.ui;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.Action;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

/**
 * Toggle tool button.
 */
public class ToggleToolButton extends ActionToggleButton {
    /** Padding. */
    private Insets padding;

    /** Indicates padding should always be used. */
    private boolean keepPadding = false;

    /** Normal button border. */
    private EmptyBorder normalBorder;

    /**
     * Constructor. This constructor sizes the button margins for use in a
     * toolbar and disables focus requests.
     */
    public ToggleToolButton() {
        // Zero margins are not allowed here; DEFAULT_GAP, 6, is used for the padding.
        this(CustomToolBar.DEFAULT_GAP, false);
    }

    /**
     * Constructor with action. This constructor sizes the button margins for
     * use in a toolbar and disables focus requests.
     * 
     * @param action
     *            the action
     */
    public ToggleToolButton(Action action) {
        this(action, CustomToolBar.DEFAULT_GAP);
    }

    /**
     * Constructor with action. This constructor sizes the button margins for
     * use in a toolbar and disables focus requests.
     */
    public ToggleToolButton(Action action, int margin) {
        // configure button
        super(action);
        // avoid drawing focus
        setRequestFocusEnabled(false);
        // Transparent; the selected state is painted in paintComponent instead.
        setOpaque(false);
        if (margin > 0) {
            // Unlike the int constructor, this one leaves keepPadding false and never clears
            // normalBorder.
            setPadding(new Insets(4, margin, 4, margin));
        }
        if (SystemUtils.restricted) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * Constructor. This constructor sizes the button margins for use in a
     * toolbar and disables focus requests.
     */
    public ToggleToolButton(int margin) {
        // allowZero is false, so a margin of 0 or less stores no padding.
        this(margin, false);
    }

    /**
     * Constructor. This constructor sizes the button margins for use in a
     * toolbar and disables focus requests.
     */
    public ToggleToolButton(int margin, boolean allowZero) {
        // avoid drawing focus
        setRequestFocusEnabled(false);
        setOpaque(false);
        // With allowZero set, even a zero margin stores padding, so adjustInsets still scales the
        // vertical padding.
        this.keepPadding = allowZero;
        if (allowZero || margin > 0) {
            setPadding(new Insets(4, margin, 4, margin));
            // Cleared so updateToggleBorder builds the normal border from the padded insets.
            normalBorder = null;
        }
        if (SystemUtils.restricted) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * Paint component. On some looks, also paint the selected background.
     * 
     * @param g
     *            the graphics context
     */
    @Override
    public void paintComponent(Graphics g) {
        // fill current toggle background
        if (isSelected() && LookUtils.usesCustomPainting()) {
            // The fill is inset 3 pixels top and bottom: a 24-pixel-high button fills rows 3 to
            // 20.
            g.setColor(SwingHelper.getButtonBackground());
            g.fillRect(0, 3, getWidth() - 1, getHeight() - 6);
            g.setColor(Color.lightGray);
            g.drawRect(0, 3, getWidth() - 1, getHeight() - 6);
        }
        // Called last so the button content is drawn on top of the selection fill.
        super.paintComponent(g);
    }

    /**
     * Fire selection state change.
     * 
     * @param event
     *            the selection event
     */
    @Override
    public void fireItemStateChanged(ItemEvent event) {
        // Only delegates; updateToggleBorder is not called from this class.
        super.fireItemStateChanged(event);
    }

    /**
     * Update toggle borders for generic GUIs.
     */
    private void updateToggleBorder() {
        // Only looks using basic borders swap borders on selection.
        if (!LookUtils.usesBasicBorders()) {
            return;
        }
        if (normalBorder == null) {
            // Captured once from the current insets, so later padding or font changes do not
            // update it.
            normalBorder = new EmptyBorder(getInsets());
        }
        if (isSelected()) {
            setBorder(BasicBorders.getToggleButtonBorder());
        } else {
            setBorder(normalBorder);
        }
    }

    /**
     * Set the padding for this button.
     * 
     * @param padding
     *            the padding to set
     */
    public final void setPadding(Insets padding) {
        // May be null; adjustInsets then returns the plain insets.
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
        // The vertical padding is recalculated from the current font on each call.
        return (CustomToolBar.adjustInsets(this, super.getInsets(), padding));
    }
}
