/*
 * Starts a save of the account options: it shows a wait cursor and spinning overlay on the owning
 * dialog and runs ApplyOptionsTask on the connection's background pool.
 */
package app.login;

import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.ui.SelectionListener;

import java.awt.Cursor;

import javax.swing.JComponent;

class ApplyOptionsHandler implements SelectionListener {
	final AccountUsageDialog owner;

	ApplyOptionsHandler(AccountUsageDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onChoice(int reason, int choice) {
		// Only reason 2 with choice 0 starts the save; other pairs do nothing.
		if (reason == 2 && choice == 0) {
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			JComponent glassPane = IndicatorFactory.createIndicator(IndicatorStyle.ROTATINGBARS, false);
			owner.setGlassPane(glassPane);
			glassPane.setVisible(true);
			owner.connection.getThreadPool().invokeInBackground(new ApplyOptionsTask(this, glassPane));
		}
	}
}
