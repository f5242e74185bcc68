package q.ui.toolbar.button;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Toolbar button built from an Action: like the buttons JToolBar.add(Action) makes, the action's
 * text is hidden when it has an icon, and any text stands centred below the icon.
 */
public class ActionButton extends JButton {

	public ActionButton(Action action) {
		super(action);
		// A null action is allowed, and then the text is not hidden. Only the small or large icon
		// keys count as an icon.
		if (action != null
				&& (action.getValue(Action.SMALL_ICON) != null || action.getValue(Action.LARGE_ICON_KEY) != null)) {
			setHideActionText(true);
		}
		setHorizontalTextPosition(CENTER);
		setVerticalTextPosition(BOTTOM);
	}
}
