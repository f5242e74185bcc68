/*
 * Renders attachment list cells on top of a combo-box list renderer. When the list lacks focus and
 * exactly one row is selected, it recolors that row. Every cell gets a 2-pixel inset. The padded
 * border is cached and rebuilt only when the delegate hands back a new border, so repeated calls
 * reuse one object.
 */
package app.attachments;

import com.dorritix.h.renderer.ComboBoxListRenderer;
import com.dorritix.richtext.LafHelper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Renderer for attachment list cells.
 *
 */
class AttachmentCellRenderer extends ComboBoxListRenderer {

	private Border lastBorder = null;
	private Border composedBorder;
	private Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	final AttachmentPanel owner;

	/**
	 * Create renderer instance.
	 * @param owner owning AttachmentPanel instance
	 */
	AttachmentCellRenderer(AttachmentPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus) {

		Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (isSelected && !list.hasFocus() &&
			LafHelper.isBorderAllowed(this) &&
			list.getSelectedIndices().length == 1) {

			cell.setBackground(UIManager.getColor("Tree.selectionBackground2"));
			cell.setForeground(Color.black);
		}

		if (cell instanceof JComponent) {
			JComponent jComp = (JComponent) cell;
			Border cellBorder = jComp.getBorder();
			// Rebuild only for a border that is neither the last one wrapped nor the cached
			// composite itself, since the composite set below may come back on the next call and
			// must not be wrapped again.
			if (composedBorder == null ||
				(lastBorder != cellBorder && composedBorder != cellBorder)) {

				lastBorder = cellBorder;
				if (cellBorder == null) {
					composedBorder = emptyBorder;
				} else {
					composedBorder = new CompoundBorder(cellBorder, emptyBorder);
				}
			}
			jComp.setBorder(composedBorder);
		}
		return cell;
	}
}
