package com.dorritix.richtext.dnd;

import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.richtext.DragGhostWindow;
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
 * Glass pane that shows the drag image during a drag operation.
 * 
 * @see com.dorritix.richtext.dnd.DragTransferable#startDrag
 * @see com.dorritix.richtext.dnd.DragTransferable#glassPane
 */
public class DragImageGlassPane extends DragGhostWindow implements InterpolationListener, DragSourceMotionListener {
    
    private boolean dropSucceeded = false;
    
    /**
     * One pane is shared by all drags and is created on first use; each qualifying startDrag
     * installs the same object.
     */
    private static DragImageGlassPane instance = null;

    /**
     * Singleton accessor.
     */ 
    public static DragImageGlassPane getInstance() {
        if (instance == null) {
            instance = new DragImageGlassPane();
        }
        return instance;
    }
   
    /**
     * Creates the drag image based on the component and color
     * which is used for painting the image
     * 
     * @param c component to create image from
     * @param color color used for painting the drag image
     * @param alpha alpha value used for painting the component (0-1)
     * @return buffered image created from the component and color
     */
    public static BufferedImage createDragImage(JComponent c, Color color, float alpha) {
        // The image takes the component's current size; a component with zero width or height
        // makes BufferedImage throw IllegalArgumentException.
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(),
                                                BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g = image.createGraphics();
        // An alpha of 1 or more paints at full opacity without a composite.
        if (alpha < 1F) {// paint the component with reduced opacity
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        c.paint(g);
        // For a label with an icon, the tint starts after the icon and its gap; for example, a 16
        // px icon with a 4 px gap gives pad 20.
        int pad = 0;
        if (c instanceof JLabel) {
            Icon icon = ((JLabel)c).getIcon();
            if (icon == null) {
                pad = 0;
            } else {
                pad = icon.getIconWidth() + ((JLabel)c).getIconTextGap();
            }
        }
        if (color != null) {            
            // DST_OVER puts the gradient behind the pixels already painted, at 75% opacity. The
            // gradient fades to transparent white at three times the width, so with pad 0 and
            // width 100 only a third of the fade shows at the right edge.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.75f));
            g.setPaint(new GradientPaint(pad, 0, color, image.getWidth()*3, 0, new Color(255,255,255,0)));
            g.fillRect(pad, 0, image.getWidth(), image.getHeight());
        }
        g.dispose();
        return image;
    }
    
    /**
     * Shows the image at given <tt>imageCenter</tt> and starts following
     * the drag motion.
     */
    public void show(Image image, boolean recieveDrag, Point imageCenter, Point positionInImage) {
        super.show(image, recieveDrag, imageCenter, positionInImage);
        // Each show adds a motion listener that only onDropEnd removes, so every show must be
        // paired with an onDropEnd.
        DragSource.getDefaultDragSource().addDragSourceMotionListener(this);
    }
    
    /**
     * Called when the dragsource.dragDropEnd is called.
     * 
     * @param event event describing the drop
     */ 
    public void onDropEnd(DragSourceDropEvent event) {
        dropSucceeded = event.getDropSuccess();
        // 300 ms animation; the interpolation drives setProgress with f, and onFinish hides the
        // image.
        SystemUtils.animate(300, InterpolationType.SPLINETYPE1, this, true);
        DragSource.getDefaultDragSource().removeDragSourceMotionListener(this);
    }
    
    public void dragMouseMoved(DragSourceDragEvent event) {
        setPosition(event.getLocation());
    }
    
    public void setProgress(float f) {
        // After a successful drop the image scales from 1 down to 0; otherwise animateTo is driven
        // with 1-f.
        if (dropSucceeded) {
            setScale(1-f);
        } else {
            animateTo(1-f);
        }
    }
    
    public void onFinish() {
        hideImage();
    }
    
    public void onStart() {
    }
}
