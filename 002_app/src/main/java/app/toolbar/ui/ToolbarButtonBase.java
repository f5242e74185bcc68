package app.toolbar.ui;

import q.ui.toolbar.button.ActionButton;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * Base class for toolbar buttons that toggle their selection when fired.
 */
public class ToolbarButtonBase extends ActionButton {

	private static final long SERIAL_ID = 6707530106426207396L;

	/**
	 * ToolbarButtonGroup instances this button belongs to, filled by ToolbarButtonGroup.addButton.
	 */
	protected ArrayList groups = new ArrayList();

	/**
	 * Holds the real action and icon; subclasses create it in setAction.
	 */
	protected JButton button;

	protected boolean selected;

	/**
	 * Remembered so that deselecting restores the caller's rollover setting.
	 */
	private boolean rolloverEnabled;

	/**
	 * Make a new ToolbarButtonBase.
	 * 
	 * @param action
	 *            its action
	 */
	public ToolbarButtonBase(Action action) {
		super(action);
		addMouseListener(new ButtonBorderListener(this));
	}

	void addGroup(ToolbarButtonGroup bg) {
		groups.add(bg);
	}

	/**
	 * Method setRolloverEnabled.
	 * 
	 * @param enabled
	 *            boolean
	 */
	@Override
	public void setRolloverEnabled(boolean enabled) {
		super.setRolloverEnabled(enabled);
		rolloverEnabled = enabled;
	}

	/**
	 * Mark the button selected or not, shade it and tell its groups.
	 * 
	 * @param s
	 *            boolean
	 */
	@Override
	public void setSelected(boolean s) {
		selected = s;
		if (selected) {
			setBackground(UIManager.getColor("controlShadow"));
			// Calls the superclass directly so the remembered setting is not overwritten.
			super.setRolloverEnabled(false);
			Iterator iter = groups.iterator();
			while (iter.hasNext()) {
				ToolbarButtonGroup bg = (ToolbarButtonGroup) iter.next();
				// Each group deselects only the other members, so this does not recurse.
				bg.select(this);
			}
		} else {
			setBackground(UIManager.getColor("control"));
			super.setRolloverEnabled(rolloverEnabled);
		}
	}

	/**
	 * Get the current action that this button represents.
	 * 
	 * @return the current action
	 */
	public Action currentAction() {
		// it has a separate button to get icon
		return button.getAction();
	}

	protected void fireAction(ActionEvent e) {
		// Each fire toggles selection and then runs the inner action, so a second click deselects.
		setSelected(!selected);
		button.getAction().actionPerformed(e);
	}

}
