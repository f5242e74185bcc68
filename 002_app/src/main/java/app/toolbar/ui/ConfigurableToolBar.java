package app.toolbar.ui;

import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import q.ui.toolbar.LookAndFeelChecker;

/**
 * A non-floatable toolbar laid out in a grid of rows and columns.
 */
public class ConfigurableToolBar extends JToolBar {

	private int rows;
	private int columns;

	/**
	 * Instantiates a new configurable tool bar.
	 * 
	 * @param rows
	 *            The rows of icons
	 * @param columns
	 *            The columns of icons
	 */
	public ConfigurableToolBar(int rows, int columns) {
		this(rows, columns, false);
	}

	/**
	 * Instantiates a new configurable tool bar.
	 * 
	 * @param rows
	 *            The rows of icons
	 * @param columns
	 *            The columns of icons
	 * @param rollover
	 *            true to turn on rollover behaviour
	 */
	public ConfigurableToolBar(int rows, int columns, boolean rollover) {
		// This runs before the fields are set. The override only sets a client property.
		setRollover(rollover);
		this.rows = rows;
		this.columns = columns;
		// GridLayout throws IllegalArgumentException when rows and columns are both zero.
		setLayout(new GridLayout(this.rows, this.columns));
		setFloatable(false);
	}

	/**
	 * Sets the rollover client property unless the flat look is active.
	 * 
	 * @see javax.swing.JToolBar#setRollover(boolean)
	 */
	@Override
	public void setRollover(boolean rollover) {
		// Under the flat look the rollover flag is ignored entirely, and JToolBar's own
		// setRollover is never called.
		if (!LookAndFeelChecker.isMetal()) {
			Boolean value = Boolean.FALSE;
			if (rollover) {
				value = Boolean.TRUE;
			}
			putClientProperty("JToolBar.isRollover", value);
		}
	}

	/**
	 * Override Add to tolerate Stickable members.
	 * 
	 * @param action
	 *            the action to add to the button
	 * 
	 * @return the button
	 * 
	 * @see javax.swing.JToolBar#add(javax.swing.Action)
	 */
	@Override
	public JButton add(Action action) {
		JButton button;
		// remove the title from it
		if (action instanceof Stickable) {
			button = new ToolbarButton(action);
			add(button);
		} else {
			button = super.add(action);
		}
		return button;
	}

}
