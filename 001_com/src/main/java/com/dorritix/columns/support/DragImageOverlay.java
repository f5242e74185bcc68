package com.dorritix.columns.support;

import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.ui.AbstractDragOverlay;
import com.dorritix.utils.SystemUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Drawer that is essentially a animator. The purpose of this glass pane is to animate an object on the screen. This implementation animates a
 * drag image (representation) of the object after it was dropped to visually show that the drag/drop operation completed Can be used Glass
 * pane component, layered pane, etc.
 */
public class DragImageOverlay extends AbstractDragOverlay implements InterpolationListener, DragSourceMotionListener {
	private boolean dropSucceeded = false;
	/**
	 * One overlay is shared by all drag sources; creation is lazy and not synchronized, so it
	 * should only be reached from the event thread.
	 */
	private static DragImageOverlay instance = null;

	/**
	 * Returns the shared drag image overlay, creating it on first use.
	 * 
	 * @return <code>DragImageOverlay</code> instance.
	 */
	public static DragImageOverlay getInstance() {
		if (instance == null) {
			instance = new DragImageOverlay();
		}
		return instance;
	}

	/**
	 * Creates a BufferedImage from JComponent.
	 * 
	 * @param comp        JComponent
	 * @param fromColor   gradient color
	 * @param dragOpacity drag opacity of drag image.
	 * @return <code>BufferedImage</code> of gradient rectangle.
	 */
	public static BufferedImage createDragImage(JComponent comp, Color fromColor, float dragOpacity) {
		// The image has the component's current size; a zero width or height makes the
		// BufferedImage constructor throw.
		BufferedImage dragImage = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2 = dragImage.createGraphics();
		if (dragOpacity < 1.0f) {
			// Opacity at or above 1 leaves the default composite, so the component paints fully
			// opaque.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, dragOpacity));
		}
		comp.paint(g2);
		int iconAndGapWidth = 0;
		if (comp instanceof JLabel) {
			Icon icon = ((JLabel) comp).getIcon();
			// Text start offset: icon width plus gap, so the gradient starts after the icon and
			// leaves it untouched.
			iconAndGapWidth = (icon == null) ? 0 : (icon.getIconWidth() + ((JLabel) comp).getIconTextGap());
		}
		if (fromColor != null) {
			// DST_OVER paints the gradient behind the already drawn component, at 75% alpha.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, .75f));
			// The gradient ends at three times the image width, so only its first third is
			// visible; it fades from fromColor toward transparent white.
			GradientPaint gp = new GradientPaint(iconAndGapWidth, 0.0f, fromColor, (dragImage.getWidth() * 3), 0.0f,
					new Color(0xFF, 0xFF, 0xFF, 0x00));
			g2.setPaint(gp);
			g2.fillRect(iconAndGapWidth, 0, dragImage.getWidth(), dragImage.getHeight());
		}
		g2.dispose();
		return dragImage;
	}

	/**
	 * Starts the overlay.
	 * 
	 * @param animate animation state.
	 * @param startPt start point.
	 * @param endPt   end point.
	 */
	@Override
	public void startOverlay(Image dragImage, boolean animate, Point startPt, Point endPt) {
		super.startOverlay(dragImage, animate, startPt, endPt);
		// Follows the mouse during the drag; finishDrop removes this listener.
		DragSource.getDefaultDragSource().addDragSourceMotionListener(this);
	}

	/**
	 * Sets finish drop state.
	 * 
	 * @param dsde DragSourceDropEvent
	 */
	public void finishDrop(DragSourceDropEvent dsde) {
		dropSucceeded = dsde.getDropSuccess();
		// 300 ms animation whose progress drives setProgress and whose end calls cleanup.
		SystemUtils.createTimingController(300, InterpolationType.SPLINETYPE1, this, true);
		DragSource.getDefaultDragSource().removeDragSourceMotionListener(this);
	}

	// UI Update Methods
	/**
	 * @see java.awt.dnd.DragSourceMotionListener#dragMouseMoved(DragSourceDragEvent)
	 */
	@Override
	public void dragMouseMoved(DragSourceDragEvent dsde) {
		setPosition(dsde.getLocation());
	}

	/**
	 * @see com.dorritix.interpolation.InterpolationListener#setProgress(float)
	 */
	@Override
	public void setProgress(float progress) {
		if (dropSucceeded) {
			// Progress runs from 0 to 1, so the value passed goes from 1 down to 0: a successful
			// drop slides to its target, a failed one fades out.
			slideToTarget(1 - progress);
		} else {
			fadeOut(1 - progress);
		}
	}

	/**
	 * @see com.dorritix.interpolation.InterpolationListener#onStart()
	 */
	@Override
	public void onStart() {

	}

	/**
	 * @see com.dorritix.interpolation.InterpolationListener#onFinish()
	 */
	@Override
	public void onFinish() {
		cleanup();
	}
}
