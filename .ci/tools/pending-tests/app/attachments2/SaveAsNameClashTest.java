package app.attachments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.contacts.UserPreferences;
import app.db.RecordSetPool;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import resources.Messages;

import org.junit.Test;

/**
 * Save As of a local attachment into a folder (FileActionHandler, approved file chooser): the
 * attachment's file moves there, and a file of the same name already in the folder is kept.
 */
public class SaveAsNameClashTest {

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void savingIntoAFolderWithTheSameFileNameKeepsBothFiles() throws Exception {
		File from = Files.createTempDirectory("uvc-from").toFile();
		File to = Files.createTempDirectory("uvc-to").toFile();
		File source = write(from, "plan.txt", "new plan");
		File existing = write(to, "plan.txt", "old plan");

		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		RecordSetPool pool = new RecordSetPool(2, 4);
		pool.getSession(); // the connection sign-in opens (not connected)
		AbstractApplication app = new AbstractApplication(pool, new UserPreferences(), (JFrame) null, null);
		// owner type -1: no stored owner record, so no table is marked for refresh
		AttachmentPanel panel = new AttachmentPanel(-1, app);
		// a local-only attachment (no server provider) not yet saved (code 0)
		Attachment plan = new Attachment(0, -1, 9, "plan.txt", "plan", 8, new Date(1000000000000L), 0, 0, null,
				source.getAbsolutePath(), 3, new Date(), 0, 0);
		FileTransferNode row = new FileTransferNode(plan, "plan.txt", false);

		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(to);
		new FileActionHandler(panel, FileActionHandler.ACTION_SAVE_AS, new FileTransferNode[] { row })
				.actionPerformed(new ActionEvent(chooser, ActionEvent.ACTION_PERFORMED, "ApproveSelection"));

		File saved = new File(to, "plan (1).txt");
		assertEquals("old plan", read(existing));
		assertEquals("new plan", read(saved));
		assertEquals(saved.getAbsolutePath(), plan.getLocalPath());
		assertEquals(1000000000000L, saved.lastModified());
		assertFalse(source.exists());
		assertEquals(to.getAbsolutePath(), panel.localPath);
	}
}
