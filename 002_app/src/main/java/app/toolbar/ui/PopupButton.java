package app.toolbar.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * A button that shows a popup component below itself.
 */
public class PopupButton extends ToolbarButton {

	private static final long SERIAL_ID = -7340673473849780507L;
	private Component popupComponent = null;

	/**
	 * Get the popup component this button shows.
	 * 
	 * @return the component that pops up
	 */
	public Component getPopupComponent() {
		return popupComponent;
	}

	/**
	 * Set the popup component to this button.
	 * 
	 * @param popupComponent
	 *            the component that pops up
	 */
	public void setPopupComponent(Component popupComponent) {
		this.popupComponent = popupComponent;
	}

	/**
	 * Make a new popup button without a popup component.
	 */
	public PopupButton() {
		// The open action is installed through setAction. It is not Stickable, so it stays the
		// direct action.
		super(null);
		setAction(new PopupOpenAction(this));
	}

	/**
	 * Instantiates a new popup button.
	 * 
	 * @param popupComponent
	 *            the popup component
	 * @param icon
	 *            the icon to use in toolbar
	 */
	public PopupButton(Component popupComponent, Icon icon) {
		// this() runs first, so the component and icon are set after the open action is in place.
		this();
		this.popupComponent = popupComponent;
		setIcon(icon);
	}

	/**
	 * Override to set the inner icon.
	 * 
	 * @see javax.swing.AbstractButton#setIcon(javax.swing.Icon)
	 */
	@Override
	public final void setIcon(Icon icon) {
		// ImageIcons are padded by 8; other icons are used as given. Final, so the constructor's
		// call cannot reach a subclass.
		if (icon instanceof ImageIcon) {
			// pad with proper amount
			super.setIcon(new PaddedIcon((ImageIcon) icon, 8));
		} else {
			super.setIcon(icon);
		}
	}

	protected void showPopup() {
		if (popupComponent == null)
			return;

		final JPopupMenu menu;
		// A JPopupMenu is shown as is; any other component is wrapped in a new menu on every call.
		if (popupComponent instanceof JPopupMenu)
			menu = (JPopupMenu) popupComponent;
		else {
			menu = new JPopupMenu();
			menu.add(popupComponent);
			menu.pack();
		}
		// Opens just below the button's bottom edge.
		menu.show(this, 0, getHeight());
	}
}
