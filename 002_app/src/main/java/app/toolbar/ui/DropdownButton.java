package app.toolbar.ui;

import com.dorritix.richtext.ToolbarActionButton;
import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A button that pops a toolbar and assumes the latest selected icon
 */
public class DropdownButton extends ToolbarButtonBase {

	private static final long serialVersionUID3 = -684520584458885655L;

	private PopupToolBar popupBar;
	private Icon arrowIcon;
	private String toolTip;
	private boolean hovering;

	/**
	 * Make a new DropdownButton.
	 * 
	 * @param action
	 *            the default action for the button
	 * @param rows
	 *            the number of rows of sub icons
	 * @param columns
	 *            the number of columns of sub icons
	 * @param rollover
	 *            turns on rollovers
	 */
	public DropdownButton(Action action, int rows, int columns, boolean rollover) {
		super(action);
		popupBar = new PopupToolBar(rows, columns, rollover);
		DropdownHoverListener listener = new DropdownHoverListener(this);
		addMouseMotionListener(listener);
		addMouseListener(listener);
	}

	/**
	 * Override Action.
	 * 
	 * @param action
	 *            the action
	 * 
	 * @see javax.swing.AbstractButton#setAction(javax.swing.Action)
	 */
	@Override
	public void setAction(Action action) {
		button = new ToolbarActionButton(action);

		Icon icon = button.getIcon();
		// A StickyAction's own icon takes precedence over the inner button's.
		if (action instanceof StickyAction) {
			icon = ((StickyAction) action).getIcon();
		}
		toolTip = button.getToolTipText();
		if (toolTip == null || toolTip.trim().length() == 0)
			toolTip = button.getText();

		// The icon must be an ImageIcon; any other type throws ClassCastException here.
		arrowIcon = new PaddedIcon((ImageIcon) icon, 8);

		// The real action stays in button; clicks reach fireAction through the delegate.
		super.setAction(new ActionDelegate(this));
		// The action command is copied so listeners see the wrapped action's command.
		setActionCommand(button.getActionCommand());
		setIcon(arrowIcon);
		setSelectedIcon(arrowIcon);
		setToolTipText(toolTip);
	}

	private void showMenu() {
		// A new menu is made on each open. Rebuilding gives the fresh buttons this menu's
		// listener, which hides the menu after a click.
		JPopupMenu menu = new JPopupMenu();
		DropdownMenuListener listener = new DropdownMenuListener(this, menu);
		popupBar.setMouseListener(listener);
		popupBar.rebuild();
		menu.add(popupBar);
		menu.show(this, 0, getHeight());
	}

	/**
	 * Add an action to the popup bar. An action whose "isDefault" value is true
	 * also becomes this button's action.
	 * 
	 * @param action
	 *            the action to add to the popup bar
	 * @return the button made in the popup bar
	 */
	public JButton addItem(Action action) {
		// Only a Boolean true makes the action the default; a missing or non-Boolean value is
		// ignored. The action is added to the popup bar in either case.
		if (action.getValue("isDefault") instanceof Boolean
				&& (Boolean) action.getValue("isDefault")) {
			setAction(action);
		}
		return popupBar.add(action);
	}

	final int getSeparatorX() {
		// 3 pixels right of the inner icon, measured from the centred padded icon. Width 40,
		// padded icon 30 and inner icon 16 give 5 + 16 + 3 = 24.
		return getIconX() + button.getIcon().getIconWidth() + 3;
	}

	private int getIconX() {
		return (getWidth() - arrowIcon.getIconWidth()) / 2;
	}

	/**
	 * Paint the normal component followed by the separator when hovering.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// Same colour order as PixelIcon; only entries 1 and 3 are used here.
		Color[] colors = new Color[] { getBackground(),
				UIManager.getColor("controlDkShadow"),
				UIManager.getColor("controlText"),
				LookUtils.isAqua() ? Color.white : UIManager.getColor("controlHighlight") };

		// mark a separator
		if (hovering) {
			// Two one-pixel lines, dark then light, running from y 1 to height - 3, or height - 2
			// on Aqua.
			int h = getHeight() - 4;
			if (LookUtils.isAqua())
				h++; // one extra for a line
			drawSeparator(colors[1], g, getSeparatorX(), 1, h);
			drawSeparator(colors[3], g, getSeparatorX() + 1, 1, h);
		}
	}

	/**
	 * Draw a separator of a given colour.
	 * 
	 * @param c
	 *            the colour
	 * @param g
	 *            the Graphics context
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 * @param h
	 *            length of the separator
	 */
	public void drawSeparator(Color c, Graphics g, int x, int y, int h) {
		g.setColor(c);
		g.drawLine(x, y + 0, x, y + h);
	}

	/**
	 * State and tooltip update.
	 * 
	 * @param newHovering
	 *            the new hovering
	 */
	public void setHovering(boolean newHovering) {
		// Only a change of state repaints and swaps the tooltip.
		if (newHovering && !hovering) {
			hovering = true;
			repaint();
			setToolTipText("Select Tool");
		} else if (!newHovering && hovering) {
			hovering = false;
			repaint();
			setToolTipText(toolTip);
		}
	}

	@Override
	protected void fireAction(ActionEvent e) {
		// A click at or right of the separator opens the menu instead of toggling and running the
		// action.
		if (hovering) {
			showMenu();
		} else {
			super.fireAction(e);
		}
	}
}
