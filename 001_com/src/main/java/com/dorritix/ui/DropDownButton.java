/*
 * Toolbar toggle button that wraps the given action in a LocalizedButton, shows its icon padded
 * for a drop-down arrow, and routes its own clicks to actionPerformed. While the hover flag is
 * set, a click opens the popup content below the button; otherwise it runs the wrapped action. The
 * hover flag changes through setHover, and paint draws a two-line separator at getArrowX only
 * while the button is enabled and hovered.
 */
package com.dorritix.ui;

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

import app.toolbar.ui.PaddedIcon;

public class DropDownButton extends ToggleToolButton implements ActionListener {
	private Component popupContent = null;
	private Icon arrowIcon;
	private boolean hovered;
	private LocalizedButton wrappedAction;

	public DropDownButton(Action a) {
		super(a);
		HoverTracker tracker = new HoverTracker(this);
		addMouseMotionListener(tracker);
		addMouseListener(tracker);
	}

	/**
	 * The original action lives only inside wrappedAction; the button's own action comes from
	 * LocalizedAction.createAction with the wrapped command and this button. A blank tooltip falls
	 * back to the action text.
	 */
	public void setAction(Action action) {
		wrappedAction = new LocalizedButton(action);

		Icon icon = wrappedAction.getIcon();

		String toolTip = wrappedAction.getToolTipText();
		if ((toolTip == null) || (toolTip.trim().length() == 0)) {
			toolTip = wrappedAction.getText();
		}
		super.setAction(LocalizedAction.createAction(
				null, null, wrappedAction.getActionCommand(), this));

		setActionCommand(wrappedAction.getActionCommand());

		// Already a PaddedIcon, so setIcon stores it without wrapping it again.
		arrowIcon = new PaddedIcon(icon, 8);
		setIcon(arrowIcon);

		setToolTipText(toolTip);
	}

	protected void updateToggleBorder() {
		// A JPopupMenu is shown as is; any other component is placed in a new popup, built again
		// on each call.
		if (popupContent != null) {
			JPopupMenu popup;
			if ((popupContent instanceof JPopupMenu)) {
				popup = (JPopupMenu) popupContent;
			} else {
				popup = new JPopupMenu();
				popup.add(popupContent);
				popup.pack();
			}
			popup.show(this, 0, getHeight());
		}
	}

	public Component getPopupContent() {
		return popupContent;
	}

	public void setPopupContent(Component popupContent) {
		this.popupContent = popupContent;
	}

	public final void setIcon(Icon defaultIcon) {
		if (!(defaultIcon instanceof PaddedIcon)) {
			defaultIcon = new PaddedIcon(defaultIcon, 8);
		}
		super.setIcon(defaultIcon);
		if (SystemUtils.isMacOs()) {
			setPressedIcon(defaultIcon);
		}
	}

	public final void setSelectedIcon(Icon selectedIcon) {
		if (!(selectedIcon instanceof PaddedIcon)) {
			selectedIcon = new PaddedIcon(selectedIcon, 8);
		}
		super.setSelectedIcon(selectedIcon);
	}

	/**
	 * Icon left edge plus the unpadded icon width plus 3; e.g. width 40, padded width 28 and icon
	 * width 16 give 6 + 16 + 3 = 25.
	 */
	final int getArrowX() {
		return getIconX() + wrappedAction.getIcon().getIconWidth() + 3;
	}

	private int getIconX() {
		int iconWidth = getWidth() - arrowIcon.getIconWidth();
		return iconWidth / 2;
	}

	public void paint(Graphics g) {
		super.paint(g);

		Color controlColor = getBackground();
		Color controlInnerCircle = UIManager.getColor("controlDkShadow");
		Color innerText = UIManager.getColor("controlText");
		Color controlOuterCircle = LookUtils.isAqua() ? Color.white: UIManager.getColor("controlHighlight");
		Color[] cols = { controlColor, controlInnerCircle, innerText,controlOuterCircle };
		if (isEnabled() && hovered) {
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

	public void drawSeparator(Color col, Graphics g, int startX, int startY,int height) {
		g.setColor(col);
		g.drawLine(startX, startY + 0, startX, startY + height);
	}

	/**
	 * Repaints only on a real change.
	 */
	public void setHover(boolean hover) {
		if (hover == hovered)
			return;
		hovered = hover;
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (hovered) {
			updateToggleBorder();
		} else {
			wrappedAction.getAction().actionPerformed(e);
		}
	}
}
