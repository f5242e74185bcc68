package app.attachments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.contacts.UserPreferences;
import app.db.RecordSetPool;

import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.LocaleUtils;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import resources.Messages;

import org.junit.Before;
import org.junit.Test;

/**
 * The attachment panel's file rules: Save As into a folder that already holds a file of the same
 * name (FileActionHandler, approved file chooser), a file list dropped on the panel
 * (FileDragDropHandler), and a file attached while the owner's list is read (FileListRefreshTask).
 */
public class AttachmentPanelFilesTest {

	private AttachmentPanel panel;

	private static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Before
	public void setUp() {
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		RecordSetPool pool = new RecordSetPool(2, 4);
		pool.getSession(); // the connection sign-in opens (not connected)
		AbstractApplication app = new AbstractApplication(pool, new UserPreferences(), (JFrame) null, null);
		// owner type -1: no stored owner record, so no table is marked for refresh
		panel = new AttachmentPanel(-1, app);
	}

	@Test
	public void savingIntoAFolderWithTheSameFileNameKeepsBothFiles() throws Exception {
		// Separate folders so the name clashes only in "to".
		File from = Files.createTempDirectory("uvc-from").toFile();
		File to = Files.createTempDirectory("uvc-to").toFile();
		File source = write(from, "plan.txt", "new plan");
		File existing = write(to, "plan.txt", "old plan");
		// a local-only attachment (no server provider) not yet saved (code 0)
		Attachment plan = new Attachment(0, -1, 9, "plan", "plan.txt", 8, new Date(1000000000000L), 0, 0, null,
				source.getAbsolutePath(), 3, new Date(), 0, 0);
		FileTransferNode row = new FileTransferNode(plan, "plan.txt", false);

		JFileChooser chooser = new JFileChooser();
		// The selected file is the folder itself; Save As takes it as the target folder.
		chooser.setSelectedFile(to);
		// "ApproveSelection" is JFileChooser.APPROVE_SELECTION, as if the user pressed Save.
		new FileActionHandler(panel, FileActionHandler.ACTION_SAVE_AS, new FileTransferNode[] { row })
				.actionPerformed(new ActionEvent(chooser, ActionEvent.ACTION_PERFORMED, "ApproveSelection"));

		// The " (1)" name that createUniqueFile gives when plan.txt already exists.
		File saved = new File(to, "plan (1).txt");
		assertEquals("old plan", read(existing));
		assertEquals("new plan", read(saved));
		assertEquals(saved.getAbsolutePath(), plan.getLocalPath());
		// The saved file carries the attachment's date, not the time of the copy.
		assertEquals(1000000000000L, saved.lastModified());
		// The local-only source is moved, not copied.
		assertFalse(source.exists());
		// The panel remembers the folder for the next save.
		assertEquals(to.getAbsolutePath(), panel.localPath);
	}

	@Test
	public void ownStoredFileWithAnUntouchedLocalCopyOpensTheLocalCopy() throws Exception {
		File plan = write(Files.createTempDirectory("uvc-open").toFile(), "plan.txt", "plan");
		// The same stamp on the file store and the local copy makes the copy count as untouched.
		Date stamp = FileAttachmentUtils.getFileVersionDate(plan);
		// attached by the user (flags 0x10, as addFileWithName sets them), on the file store with the local copy's stamp
		Attachment own = new Attachment(5, -1, 9, "plan", "plan.txt", 4, stamp, 0x10, 309375, stamp,
				plan.getAbsolutePath(), panel.globalPool.getUserIDCode(), stamp, 0, 0);
		// Open (MODE_NONE as second mode: no viewer is started)
		assertTrue(panel.prepareAndOpen(new FileTransferNode(own, "plan.txt", false), true,
				AttachmentPanel.MODE_NONE, AttachmentPanel.MODE_NONE));
		// The local path is unchanged, so no new copy was fetched.
		assertEquals(plan.getAbsolutePath(), own.getLocalPath());
	}

	/** A drop whose data is the given file list (the platform's drag source stands outside). */
	private void drop(final List<File> files) {
		// The DropTarget only supplies a context; the event below overrides getTransferable, so no
		// real drag is needed.
		DropTarget target = new DropTarget(panel, null);
		new FileDragDropHandler(panel).drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
			@Override
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					public Object getTransferData(DataFlavor flavor) {
						return files;
					}
				};
			}
		});
	}

	@Test
	public void droppedFilesAreAttachedOnceEach() throws Exception {
		File dir = Files.createTempDirectory("uvc-drop").toFile();
		File plan = write(dir, "plan.txt", "plan");
		File notes = write(dir, "notes.txt", "some notes");

		drop(Arrays.asList(plan, notes));
		// notes is already attached, so this second drop adds no row.
		drop(Arrays.asList(notes));

		List rows = panel.tableModel.getRows();
		assertEquals(2, rows.size());
		Attachment first = ((FileTransferNode) rows.get(0)).attachment;
		Attachment second = ((FileTransferNode) rows.get(1)).attachment;
		assertEquals(plan.getAbsolutePath(), first.getLocalPath());
		// 4 is the byte count of "plan".
		assertEquals(4, first.getSize());
		assertEquals(notes.getAbsolutePath(), second.getLocalPath());
		// new rows are unsaved (code 0) and belong to the signed-in user
		assertEquals(0, second.getCode());
	}

	@Test
	public void fileDroppedFromTheTemporaryFolderIsCopiedToTheAttachmentsFolder() throws Exception {
		File attachmentsDir = Files.createTempDirectory("uvc-files").toFile();
		panel.userPreferences.localFilesPath = attachmentsDir.getAbsolutePath();
		// Made in the default temporary folder, which makes the drop copy it into the attachments
		// folder.
		File dragged = File.createTempFile("mail-part", ".txt"); // e.g. dragged out of a message
		Files.write(dragged.toPath(), "part".getBytes(StandardCharsets.UTF_8));

		drop(Arrays.asList(dragged));

		// The copy keeps the dragged file's name.
		File copy = new File(attachmentsDir, dragged.getName());
		assertEquals("part", read(copy));
		List rows = panel.tableModel.getRows();
		assertEquals(1, rows.size());
		assertEquals(copy.getAbsolutePath(), ((FileTransferNode) rows.get(0)).attachment.getLocalPath());
		// Only the dragged original is removed; the attached copy stays.
		dragged.delete();
	}

	@Test
	public void unmarkingAFileAvailableOfflineLeavesItsStampColumnsEmpty() throws Exception {
		File plan = write(Files.createTempDirectory("uvc-offline").toFile(), "plan.txt", "plan");
		drop(Arrays.asList(plan));

		// the user clears the "available offline" box of his own file
		panel.tableModel.setValueAt(Boolean.FALSE, 0, 5);

		// Columns 2 and 4 hold the stamps; column 5 is the offline box cleared above.
		assertEquals("", panel.tableModel.getValueAt(0, 2).toString());
		assertEquals("", panel.tableModel.getValueAt(0, 4).toString());
	}

	@Test
	public void fileAttachedWhileTheListLoadsStaysListed() throws Exception {
		File plan = write(Files.createTempDirectory("uvc-load").toFile(), "plan.txt", "plan");
		WaitableFlag[] loaded = new WaitableFlag[1];
		// the owner's files are read in the background while the user attaches one
		SwingUtilities.invokeAndWait(() -> {
			// Both calls run in one event-thread task, so the file is added right after the
			// background read starts.
			loaded[0] = panel.refreshAttachments(7, 1000, 0, false);
			panel.addFile(plan, false);
		});
		// Waits up to 30 s for the read to end. The attached file must still be the one row
		// afterwards.
		assertTrue(loaded[0].waitFor(30000));
		assertEquals(1, panel.getRowCount());
	}
}
