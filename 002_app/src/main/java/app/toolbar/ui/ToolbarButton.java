package app.toolbar.ui;

import q.ui.toolbar.button.ActionButton;

import javax.swing.Action;

/**
 * A toolbar button that shows only its icon. Stickable actions are routed
 * through the button itself.
 */
public class ToolbarButton extends ToolbarButtonBase {

	private static final long serialVersionUID2 = 4733916262660363021L;

	private String toolTip;

	/**
	 * Make a new ToolbarButton.
	 * 
	 * @param action
	 *            its action
	 */
	public ToolbarButton(Action action) {
		super(action);
	}

	/**
	 * Override the Action.
	 * 
	 * @param action
	 *            the action to use
	 */
	@Override
	public void setAction(Action action) {
		super.setAction(action);

		// copy properties
		button = new ActionButton(action);
		toolTip = button.getToolTipText();
		// A missing or blank tooltip falls back to the action's text.
		if (toolTip == null || toolTip.trim().length() == 0)
			toolTip = button.getText();
		setText(null);

		// The button's own action becomes a delegate, so clicks go through fireAction, which
		// toggles selection and then runs the wrapped action held in button.
		if (action instanceof Stickable) {
			super.setAction(new ActionDelegate(this));

			setIcon(button.getIcon());
			setToolTipText(toolTip);
		}
	}

	/**
	 * Get the current action that this button represents.
	 * 
	 * @return the current action
	 */
	@Override
	public Action currentAction() {
		// Null until setAction has built the inner button.
		if (button == null)
			return null;

		return button.getAction();
	}
}
