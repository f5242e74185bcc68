/*
 * Restarts the application only when choice 0 is made with an item code of 0 or 100; for example
 * idx 0 with code 50 does nothing.
 */
package app.prefs;

import com.dorritix.ui.SelectionListener;

import javax.swing.SwingUtilities;

class RestartListener implements SelectionListener {
	
	final static int EVENT_MIN = 0;
	final static int EVENT_MAX = 100;

	final GeneralPreferencePanel owner;

	RestartListener(final GeneralPreferencePanel owner) {
		this.owner = owner;
	}
		
	public void onChoice(final int idx, final int itemCode) {
		boolean doRestart = (idx == 0) && ((itemCode == EVENT_MIN) || (itemCode == EVENT_MAX));
		if (!doRestart) return;
		// restart later on the event dispatch thread
		SwingUtilities.invokeLater(() -> { this.owner.application.restartApp(null, null); });
	}
	
}
