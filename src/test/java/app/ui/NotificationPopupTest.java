package app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Insets;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The notification pool (ApplicationHandler.notifyMessage): a popup that has no image to show
 * gives its slot back, so later messages are still shown. Run under Xvfb.
 */
public class NotificationPopupTest
{
	@Test
	public void popupThatCannotShowReleasesItsSlot() throws Exception
	{
		// The popup is built and shown on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			// A pool of a single slot, so a second acquire returns null while the first is held.
			NotificationPopup.initialize(null, 1);
			NotificationPopup popup = NotificationPopup.acquire();
			assertNull("the only slot is taken", NotificationPopup.acquire());
			// Nothing to show with here, so show must give the slot back.
			popup.show(null, new Insets(5, 20, 5, 20), "text", 5000, 0, null);
			assertNotNull(NotificationPopup.acquire());
		});
	}
}
