/*
 * Builds ActionToolBar instances from an array, a Collection or a JMenu. The short overloads fill
 * in defaults (no rollover, empty name, floatable) and pass to one full method per source type.
 * Each full method sets the rollover client property and floatability, then hands every item to
 * addItem. addItem decides by type: null adds a separator, an Action adds a button, a nested array
 * adds one DropdownButton for the group, and a Component is added as is. Anything else is skipped.
 */
package q.ui.toolbar;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import app.toolbar.ui.DropdownButton;

public class ToolBars {

	private ToolBars() {
	}

	public static JToolBar createToolBar(Object[] actions) {
		return createToolBar(false, "", actions, true);
	}

	public static JToolBar createToolBar(boolean isRollover, Object[] actions) {
		return createToolBar(isRollover, actions, true);
	}

	public static JToolBar createToolBar(boolean isRollover, Object[] actions, boolean floatable) {
		return createToolBar(isRollover, "", actions, floatable);
	}

	public static JToolBar createToolBar(String name, Object[] actions) {
		return createToolBar(false, name, actions, true);
	}

	public static JToolBar createToolBar(String name, Object[] actions, boolean floatable) {
		return createToolBar(false, name, actions, floatable);
	}

	public static JToolBar createToolBar(boolean isRollover, String name, Object[] actions, boolean floatable) {
		JToolBar bar = new ActionToolBar(name);
		// For array input, the rollover property is set only when the look and feel is not Metal.
		if (!LookAndFeelChecker.isMetal()) {
			if (isRollover) {
				bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
			} else {
				bar.putClientProperty("JToolBar.isRollover", Boolean.FALSE);
			}
		}
		bar.setFloatable(floatable);

		addItems(bar, actions, isRollover);
		return bar;
	}

	public static JToolBar createToolBar(Collection actions) {
		return createToolBar(false, "", actions, true);
	}

	public static JToolBar createToolBar(boolean isRollover, Collection actions) {
		return createToolBar(isRollover, actions, true);
	}

	public static JToolBar createToolBar(boolean isRollover, Collection actions, boolean floatable) {
		return createToolBar(isRollover, "", actions, floatable);
	}

	public static JToolBar createToolBar(String name, Collection actions) {
		return createToolBar(false, name, actions, true);
	}

	public static JToolBar createToolBar(String name, Collection actions, boolean floatable) {
		return createToolBar(false, name, actions, floatable);
	}

	public static JToolBar createToolBar(boolean isRollover, String name, Collection actions, boolean floatable) {
		JToolBar bar = new ActionToolBar(name);
		// Here the rollover property is set for every look and feel.
		if (isRollover) {
			bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		} else {
			bar.putClientProperty("JToolBar.isRollover", Boolean.FALSE);
		}
		bar.setFloatable(floatable);

		addItems(bar, actions, isRollover);
		return bar;
	}

	public static JToolBar createToolBar(JMenu menu) {
		return createToolBar(false, "", menu, true);
	}

	public static JToolBar createToolBar(boolean isRollover, JMenu menu) {
		return createToolBar(isRollover, menu, true);
	}

	public static JToolBar createToolBar(boolean isRollover, JMenu menu, boolean floatable) {
		return createToolBar(isRollover, "", menu, floatable);
	}

	public static JToolBar createToolBar(String name, JMenu menu) {
		return createToolBar(false, name, menu, true);
	}

	public static JToolBar createToolBar(String name, JMenu menu, boolean floatable) {
		return createToolBar(false, name, menu, floatable);
	}

	public static JToolBar createToolBar(boolean isRollover, String name, JMenu menu, boolean floatable) {

		// Only menu items that have an icon become toolbar buttons.
		int menuItemCount = menu.getMenuComponentCount();
		// A first pass counts the qualifying items so the array can be sized exactly; separators
		// are skipped because they are not JMenuItems. For example, five entries of which three
		// have icons give an array of length 3.
		int actionCount = 0;
		for (int i = 0; i < menuItemCount; i++) {
			if (menu.getMenuComponent(i) instanceof JMenuItem) {
				if (((JMenuItem) menu.getMenuComponent(i)).getIcon() != null) {
					actionCount++;
				}
			}
		}
		Action[] actions = new Action[actionCount];
		int actionIndex = 0;
		// The second pass must apply the same test as the first, so actionIndex never runs past
		// the end of the array. An item with no Action puts null in the array, which addItem turns
		// into a separator.
		for (int i = 0; i < menuItemCount; i++) {
			if (menu.getMenuComponent(i) instanceof JMenuItem) {
				if (((JMenuItem) menu.getMenuComponent(i)).getIcon() != null) {
					actions[actionIndex++] = ((JMenuItem) menu.getMenuComponent(i)).getAction();
				}
			}
		}

		JToolBar bar = new ActionToolBar(name);
		if (isRollover) {
			bar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		} else {
			bar.putClientProperty("JToolBar.isRollover", Boolean.FALSE);
		}
		bar.setFloatable(floatable);

		addItems(bar, actions, isRollover);
		return bar;
	}

	private static void addItems(JToolBar bar, Object[] actions, boolean isRollover) {
		for (int i = 0; i < actions.length; i++) {
			addItem(bar, actions[i], isRollover);
		}
	}

	private static void addItems(JToolBar bar, Collection actions, boolean isRollover) {
		for (Object action : actions) {
			addItem(bar, action, isRollover);
		}
	}

	// null adds a separator, an array adds a button group.
	private static void addItem(JToolBar bar, Object action, boolean isRollover) {
		if (action == null) {
			bar.addSeparator();
		} else if (action instanceof Action) {
			JButton button = bar.add((Action) action);

			// An empty or blank tooltip falls back to the action's Name value.
			if (button.getToolTipText() == null || button.getToolTipText().trim().length() == 0) {
				button.setToolTipText((String) ((Action) action).getValue("Name"));
			}
		} else if (action instanceof Object[]) {
			JButton button = createButtonGroup((Object[]) action, isRollover);
			// Group buttons get the same borderless look as single buttons outside Metal.
			if (!LookAndFeelChecker.isMetal()) {
				button.setBorderPainted(false);
			}
			bar.add(button);

		} else if (action instanceof Component) {
			bar.add((Component) action);
		}
	}

	/**
	 * Returns one DropdownButton holding every Action in the array, in order. The first Action
	 * seen creates the button: a plain Action passes 1 as the columns argument, and an Action in a
	 * nested row passes that row's length. For example, {{b, c, d}, {e, f, g}} creates the button
	 * from b with 3 columns and then adds b through g, so b is both the starting action and an
	 * added item. Entries that are neither an Action nor an array are skipped.
	 */
	private static DropdownButton createButtonGroup(Object[] array, boolean isRollover) {
		DropdownButton group = null;
		for (int i = 0; i < array.length; i++) {
			if (array[i] instanceof Action) {
				Action action = (Action) array[i];
				if (group == null) {
					group = new DropdownButton(action, 0, 1, isRollover);
				}
				group.addItem(action);
			} else if (array[i] instanceof Object[]) {
				Object[] row = (Object[]) array[i];
				// Each entry in a nested row is cast to Action, so rows must hold only actions.
				for (int j = 0; j < row.length; j++) {
					Action action = (Action) row[j];
					if (group == null) {
						int columns = row.length;
						group = new DropdownButton(action, 0, columns, isRollover);
					}
					group.addItem(action);
				}
			}
		}
		return group;
	}
}
