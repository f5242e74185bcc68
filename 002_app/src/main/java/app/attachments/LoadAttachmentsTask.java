package app.attachments;

import com.dorritix.richtext.SwingTask;

import java.util.List;

/**
 * Refresh task to be run in background.
 */
class LoadAttachmentsTask implements SwingTask {

	final AttachmentPanel owner;
	final int generation;
	final int offset;
	final int limit;
	List results;

	/**
	 * Create task instance.
	 * @param owner association component
	 * @param generation reload generation
	 * @param offset first record to return
	 * @param limit max records to fetch
	 */
	LoadAttachmentsTask(AttachmentPanel owner, int generation, int offset, int limit) {
		this.owner = owner;
		this.generation = generation;
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public void run() {
		// Runs off the Swing thread, so loading and row building happen here.
		FileAttachment[] attaches = AttachmentPanel.loadUserAttachments(owner.application,
				owner.uploader.getUserLocalMachineCode(), owner.ownerCode, generation, offset, limit);
		results = owner.model.buildRows(attaches);
	}

	@Override
	public void runSwingUpdate() {
		// Results from an outdated generation are dropped. The cursor is reset either way.
		if (owner.generation == generation) {
			// updating is raised only around the model swap and its event.
			owner.updating = true;
			owner.model.setRows(results);
			owner.model.fireTableDataChanged();
			owner.updating = false;
			owner.updateButtons();
		}
		owner.setCursor(null);
	}
}
