package app.login;

import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

/**
 * The tip of the day opened over another dialog (the constructor that takes no browser): a click on
 * a link in a tip is ignored.
 */
public class TipDialogTest
{
	@Test(timeout = 60000)
	public void linkClickInTipOverADialogIsIgnored() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			JDialog owner = new JDialog();
			TipDialog dialog = new TipDialog(owner, false, "/HTMLPages/Tips/", "Tips", false);
			try
			{
				java.lang.reflect.Field f = TipDialog.class.getDeclaredField("tipPane");
				f.setAccessible(true);
				JEditorPane tipPane = (JEditorPane)f.get(dialog);
				tipPane.fireHyperlinkUpdate(new HyperlinkEvent(tipPane, HyperlinkEvent.EventType.ACTIVATED,
						new URL("http://127.0.0.1/")));
			}
			catch (ReflectiveOperationException | java.net.MalformedURLException e)
			{
				throw new RuntimeException(e);
			}
			finally
			{
				dialog.dispose();
				owner.dispose();
			}
		});
	}
}
