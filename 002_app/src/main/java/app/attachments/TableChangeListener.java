package app.attachments;

import javax.swing.event.TableModelEvent;

/**
 * Listener interface for observing table model changes in AttachmentPanel.
 */
public interface TableChangeListener {

	/**
	 * Called with the table model event and the fromTask flag.
	 */
	void onModelChanged(TableModelEvent e, boolean fromTask);
}
