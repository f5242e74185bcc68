/*
 * Toolbar button that wraps the given action in a LocalizedButton and routes its own clicks to
 * actionPerformed. In split mode a click left of the separator at getArrowX runs the wrapped
 * action and a click to its right opens the popup content; with split mode off every click opens
 * the popup. Icons are wrapped in PaddedIcon, with 8 in split mode and 2 otherwise, and paint
 * draws the separator while hovered or while the popup is open in split mode.
 */
package com.dorritix.ui;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import app.toolbar.ui.PaddedIcon;

public class SplitButton extends PaddedButton implements ActionListener, PopupMenuListener {
	private Component popupContent = null;
	private boolean hovered;
	private LocalizedButton wrappedAction;
	private boolean splitMode;
	private boolean popupShowing = false;
	/**
	 * Updated by MenuButtonMouseHandler on mouse movement; starts true.
	 */
	boolean overMainArea = true;

	public SplitButton(Action a) {
		this(a, null, true);
	}

	public SplitButton(Action a, Icon icon, boolean splitMode) {
		super(a);
		this.splitMode = splitMode;
		// Only split mode tracks the pointer, so overMainArea stays true otherwise;
		// actionPerformed still opens the popup then, since it also requires splitMode.
		if (splitMode) {
			MenuButtonMouseHandler mouseHandler = new MenuButtonMouseHandler(this);
			addMouseMotionListener(mouseHandler);
			addMouseListener(mouseHandler);
		}
		if (icon != null) {
			// wrappedAction is read here, so setAction must already have run during construction.
			wrappedAction.setIcon(icon);
		}
		setIcon(wrappedAction.getIcon());
	}

	public void setAction(Action action) {
		wrappedAction = new LocalizedButton(action);

		String toolTip = wrappedAction.getToolTipText();
		if ((toolTip == null) || (toolTip.trim().length() == 0)) {
			toolTip = wrappedAction.getText();
		}
		super.setAction(LocalizedAction.createAction(
				null, null, wrappedAction.getActionCommand(), this));

		setActionCommand(wrappedAction.getActionCommand());

		setToolTipText(toolTip);
	}

	public void updateUI() {
		super.updateUI();

		// wrappedAction is null until setAction has run. After a locale change the wrapped
		// action's text and icons are refreshed and copied onto this button.
		if ((!LocaleUtils.localeChanged)
				|| (wrappedAction == null)
				|| (!(wrappedAction.getAction() instanceof LocalizedAction)))
			return;

		((LocalizedAction) wrappedAction.getAction()).refreshText();
		((LocalizedAction) wrappedAction.getAction()).updateIcons();

		String toolTip = wrappedAction.getToolTipText();
		if ((toolTip == null) || (toolTip.trim().length() == 0)) {
			toolTip = wrappedAction.getText();
		}

		setToolTipText(toolTip);
		setIcon(wrappedAction.getIcon());
	}

	protected void showPopup() {
		if (popupContent != null) {
			JPopupMenu popup;
			if ((popupContent instanceof JPopupMenu)) {
				popup = (JPopupMenu) popupContent;
			} else {
				popup = new JPopupMenu();
				popup.add(popupContent);
				popup.pack();
			}
			// While open, the model is held selected (and pressed where the toolbar style uses
			// that), and this button listens so it can undo that on close.
			popupShowing = true;
			if (LookUtils.usesPressedToolbarStyle()) {
				getModel().setPressed(true);
			}
			getModel().setSelected(true);
			popup.addPopupMenuListener(this);
			popup.show(this, 0, getHeight());
		}
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		popupShowing = false;
		if (LookUtils.usesPressedToolbarStyle()) {
			getModel().setPressed(false);
		}
		getModel().setSelected(false);
		((JPopupMenu) e.getSource()).removePopupMenuListener(this);
		repaint();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public Component getPopupContent() {
		return popupContent;
	}

	public void setPopupContent(Component popupContent) {
		this.popupContent = popupContent;
	}

	public final void setIcon(Icon defaultIcon) {
		if (!(defaultIcon instanceof PaddedIcon)) {
			defaultIcon = new PaddedIcon(defaultIcon, splitMode?8:2);
		}
		super.setIcon(defaultIcon);
		if (SystemUtils.isMacOs()) {
			setPressedIcon(defaultIcon);
		}
	}

	public final void setSelectedIcon(Icon selectedIcon) {
		if (!(selectedIcon instanceof PaddedIcon)) {
			selectedIcon = new PaddedIcon(selectedIcon, splitMode?8:2);
		}
		super.setSelectedIcon(selectedIcon);
	}

	/**
	 * Icon left edge plus the unpadded icon width plus 3; e.g. width 40, padded icon 28 and
	 * wrapped icon 16 give 6 + 16 + 3 = 25.
	 */
	int getArrowX() {
		return getIconX() + wrappedAction.getIcon().getIconWidth() + 3;
	}

	private int getIconX() {
		int iconWidth = getWidth() - getIcon().getIconWidth();
		return iconWidth / 2;
	}

	public void paint(Graphics g) {
		super.paint(g);

		Color controlColor = getBackground();
		Color controlInnerCircle = UIManager.getColor("controlDkShadow");
		Color innerText = UIManager.getColor("controlText");
		Color controlOuterCircle = LookUtils.isAqua() ? Color.white
				: UIManager.getColor("controlHighlight");
		Color[] cols = { controlColor, controlInnerCircle, innerText,
				controlOuterCircle };
		// Reads as (enabled and hovered) or (popup open and split mode).
		if (isEnabled() && hovered || popupShowing && splitMode) {
			int height = getHeight() - 4;
			int y = 1;
			if (LookUtils.isAqua()) {
				height++;
			} else if (LookUtils.usesPressedToolbarStyle()) {
				y = 3;
				height -= 3;
			}

			drawSeparator(cols[1], g, getArrowX(), y, height);
			drawSeparator(cols[3], g, getArrowX() + 1, y, height);
		}
	}

	public void drawSeparator(Color col, Graphics g, int startX, int startY,
			int height) {
		g.setColor(col);
		g.drawLine(startX, startY + 0, startX, startY + height);
	}

	public void setHover(boolean hover) {
		if (hover == hovered)
			return;
		hovered = hover;
		// While the popup is open the separator is already drawn, so no repaint is needed.
		if (!popupShowing) {
			repaint();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if(overMainArea && splitMode) {
			wrappedAction.getAction().actionPerformed(e);
			
		} else {
			showPopup();
		}
	}
}
