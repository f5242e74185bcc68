package app.toolbar.drag;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Listens on the source of a dragged bar. While button 1 is held it moves the drop preview, and on
 * release it places the bar into a region or drops it at a screen point.
 */
class ToolbarDragListener extends MouseInputAdapter {

	final ToolbarDragController dock;

	ToolbarDragListener(ToolbarDragController dock) {
		this.dock = dock;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// The drop target is looked up again on every drag event. When it is null the event is
		// ignored and any earlier preview is left as it was.
		dock.dropTarget = dock.findDropTarget();
		if (dock.dropTarget == null)
			return; // can't drag here!

		// A drag without button 1 held ends the drag and clears the preview.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK) {
			endDrag();
			return;
		}

		// where is the event occurring
		Container layer = dock.host.getContainer();
		if (layer == null)
			return; // we don't have one!

		// convert to the container's coordinates
		Point p = e.getPoint();
		p = SwingUtilities.convertPoint(dock.source, p, layer);

		// if out of the dock then turn off
		if (!dock.isOverDock(p, dock.source)) {
			endDrag();
			return;
		}

		ToolbarRegion se = null;
		int dragOrientation = 0;
		boolean boundaryHit = false;
		// Holding Control skips region snapping, so the preview is shown as a free drop.
		if (!e.isControlDown()) {
			se = dock.getTargetAt(p);
			if (se != null) {
				boundaryHit = true;
				dragOrientation = se.getAxis();
			}
		}

		// translate to global, update and store
		SwingUtilities.convertPointToScreen(p, layer);
		// The region lookup above needs layer coordinates, while update gets screen coordinates,
		// so the conversion has to come between them.
		dock.dropTarget.update(p, boundaryHit, dragOrientation);
		dock.dragging = true;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!dock.dragging)
			return;

		// Releasing any other button leaves the drag running.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
			return;

		endDrag();

		Container layer = dock.host.getContainer();
		if (layer == null)
			return; // we don't have one!

		// convert to the container's coordinates
		Point p = e.getPoint();
		p = SwingUtilities.convertPoint(dock.source, p, layer);
		ToolbarRegion container = null;

		if (!e.isControlDown()) {
			// are we placing into an existing region
			container = dock.getTargetAt(p);
			if (container != null) {
				dock.setIndex(container.indexAt(p));
				dock.setRow(container.getRowAt(p));
				dock.setPlacement(container.getPlacement());
			}
		}

		if (container != null) {
			// place the bar into the layer
			dock.placeAt(dock.getIndex(), dock.getPlacement(), dock.getRow());
		} else {
			// convert to global
			SwingUtilities.convertPointToScreen(p, layer);

			// drop at the screen location
			dock.dropAt(p.x, p.y, true);
		}
	}

	/**
	 * The dragging flag is reset only when a drop target exists.
	 */
	private void endDrag() {
		if (dock.dropTarget != null) {
			dock.dropTarget.clear();
			dock.dragging = false;
		}
	}
}
