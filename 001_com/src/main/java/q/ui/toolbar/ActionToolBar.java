/*
 * Toolbar with zero margins. Its add(Action) wraps each action in an ActionButton and, outside the
 * Metal look and feel, hides the button border.
 */
package q.ui.toolbar;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import q.ui.toolbar.button.ActionButton;

public class ActionToolBar extends JToolBar {

	public ActionToolBar() {
		this("");
	}

	public ActionToolBar(String name) {
		this(name, HORIZONTAL);
	}

	public ActionToolBar(String name, int orientation) {
		super(name, orientation);
		setMargin(new Insets(0, 0, 0, 0));
	}

	public ActionToolBar(int orientation) {
		this("", orientation);
	}

	@Override
	public JButton add(Action action) {
		JButton button = new ActionButton(action);
		add(button);
		// The look and feel is checked on each add, not once per toolbar.
		if (!LookAndFeelChecker.isMetal()) {
			button.setBorderPainted(false);
		}

		return button;
	}
}
