/*
 * Tells whether the current Swing look and feel reports the ID Metal, checked on each call.
 */
package q.ui.toolbar;

import javax.swing.UIManager;

public class LookAndFeelChecker {
	public static final boolean isMetal() {
		return UIManager.getLookAndFeel().getID().equals("Metal");
	}
}
