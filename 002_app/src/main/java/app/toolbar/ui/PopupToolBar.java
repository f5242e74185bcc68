package app.toolbar.ui;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JButton;

import q.ui.toolbar.LookAndFeelChecker;

/**
 * A toolbar shown inside a popup menu. It keeps its actions so that its
 * buttons can be rebuilt.
 */
public class PopupToolBar extends ConfigurableToolBar {

	private static final long SERIAL_ID = 6967167639464142577L;
	/**
	 * Actions in add order. removeAll never clears this list, so rebuild can recreate the buttons
	 * from it.
	 */
	private ArrayList actions = new ArrayList();

	private MouseListener mouseListener;

	/**
	 * Instantiates a new popup tool bar.
	 * 
	 * @param rows
	 *            The rows of icons
	 * @param columns
	 *            The columns of icons
	 */
	public PopupToolBar(int rows, int columns) {
		super(rows, columns);
	}

	/**
	 * Instantiates a new popup tool bar.
	 * 
	 * @param rows
	 *            The rows of icons
	 * @param columns
	 *            The columns of icons
	 * @param rollover
	 *            true to turn on rollover behaviour
	 */
	public PopupToolBar(int rows, int columns, boolean rollover) {
		super(rows, columns, rollover);
	}

	/**
	 * Adds an action and remembers it for rebuilding.
	 * 
	 * @param action
	 *            the action
	 * 
	 * @return the button made for the action
	 * 
	 * @see javax.swing.JToolBar#add(javax.swing.Action)
	 */
	@Override
	public JButton add(Action action) {
		// super.add still gives Stickable actions a ToolbarButton.
		JButton b = super.add(action);
		actions.add(action);
		return b;
	}

	/**
	 * Set the mouse listener that rebuilt buttons get.
	 * 
	 * @param listener
	 *            the listener for events on buttons
	 */
	public void setMouseListener(MouseListener listener) {
		this.mouseListener = listener;
	}

	/**
	 * Rebuild the buttons from the remembered actions.
	 */
	public void rebuild() {
		// rebuild calls super.add directly, so the actions are not recorded again and the list
		// does not grow.
		super.removeAll();
		Iterator iter = actions.iterator();
		while (iter.hasNext()) {
			Action a = (Action) iter.next();
			JButton b = super.add(a);
			if (!LookAndFeelChecker.isMetal())
				b.setBorderPainted(false);

			// Only rebuilt buttons get the listener; buttons made by add do not.
			if (mouseListener != null)
				b.addMouseListener(mouseListener);
		}
	}
}
