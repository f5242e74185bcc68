/*
 * Renders list cells through the base item renderer, then recolours a lone selection in an
 * unfocused list and pads each cell with a 2-pixel empty border. One wrapped border is cached and
 * reused across calls, so the component's own border is wrapped once rather than nested again on
 * every repaint.
 */
package app.attachments2;

import com.dorritix.ui.SwingHelper;
import com.dorritix.columns.model.ListItemRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

class AttachmentCellRenderer extends ListItemRenderer {
	/**
	 * Base border seen on the component when the cache was last built; compared to spot a new base
	 * border.
	 */
	private Border lastBorder = null;
	private Border cellBorder;
	private final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	final AttachmentPanel panel;

	AttachmentCellRenderer(AttachmentPanel panel) {
		this.panel = panel;
	}
	
	public Component getListCellRendererComponent(
		JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus) {

		Component cellComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		//Use a different selection color for a single selection in an unfocused list.
		if ((isSelected) && (!list.hasFocus()) && (SwingHelper.allowsCustomBorder(this)) &&
			(list.getSelectedIndices().length == 1)) {
			cellComponent.setBackground(UIManager.getColor("Tree.selectionBackground2"));
			cellComponent.setForeground(Color.black);
		}
	
		if (cellComponent instanceof JComponent) {
			JComponent component = (JComponent)cellComponent;
			Border userBorder = component.getBorder();
			// Rebuild only on first use or when the component carries a border that is neither the
			// last base border nor the cached wrapper; e.g. base B gives Compound(B, padding), and
			// finding that compound on the next call keeps the cache.
			if ((cellBorder == null) || ((lastBorder != userBorder) && (cellBorder != userBorder))) {
				lastBorder = userBorder;
				if (userBorder == null)
					cellBorder = emptyBorder;
				else
					cellBorder = new CompoundBorder(userBorder, emptyBorder);
			}
			component.setBorder(cellBorder);
		}
		return cellComponent;
	}
}
