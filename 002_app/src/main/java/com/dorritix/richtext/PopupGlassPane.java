package com.dorritix.richtext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * General pop-up panel control which uses a glass pane to allow it to slide over other
 * items dynamically.
 */
public class PopupGlassPane extends JComponent implements AWTEventListener {
	/**
	 * Constructor.
	 * 
	 * @param popup Cancelable pop-up dialog instance.
	 * @param onDismiss Runnable to invoke after this pop up is dismissed, may be null.
	 */
    public PopupGlassPane(CancelableDialog popup, Runnable onDismiss) {
        super();
        // Not opaque, and paint draws nothing, so the pane never covers what is under it.
        setOpaque(false);
        this.popup = popup;
        this.onDismiss = onDismiss;
        mouseHandler = new GlassMouseListener(this);
        // A glass pane with a mouse listener receives the mouse events meant for the components
        // beneath it.
        addMouseListener(mouseHandler);
        popup.addHierarchyListener(hierarchyHandler = new PopupHierarchyListener(this));
        popup.addComponentListener(componentHandler = new PopupComponentListener(this));
    }

    /**
     * Signal this pop up should dismiss.
     */
    void dismiss() {
	    // Listeners are removed first, so hiding and disposing the popup below cannot call dismiss
	    // again.
	    popup.removeComponentListener(componentHandler);
	    popup.removeHierarchyListener(hierarchyHandler);
	    removeMouseListener(mouseHandler);
	
	    setVisible(false);
	    popup.dispose();
	    // rootPane is set only when showOn installed this pane, so only then is the earlier glass
	    // pane put back.
	    if (rootPane != null) {
            rootPane.setGlassPane(savedGlassPane);
            rootPane = null;
            savedGlassPane = null;
        }
        if (onDismiss != null) {
            // onDismiss runs after the glass pane is restored and before the fields are cleared.
            onDismiss.run();
        }
        // After dismiss this instance holds no popup and cannot be shown again.
        window = null;
        popup = null;
        onDismiss = null;
        mouseHandler = null;
        componentHandler = null;
        hierarchyHandler = null;
    }

    /**
     * See if our glass pane is already setup on this JRootPane.
     *
     * @return True if we found our glass pane setup.
     */
    public static boolean isGlassPaneShowing(JRootPane rootPane) {
        Component c = null;

        c = rootPane.getGlassPane();
        if ((c != null) && (c instanceof PopupGlassPane)) {
            // See if we're visible.
            return c.isVisible();
        }

        return false;
    }

    /**
     * Put ourselves up as the current glass pane for the passed in JRootPane.
     */
    public void showOn(JRootPane rootPane) {
        // With no root pane, or another popup's glass pane already showing, only the popup is
        // shown and nothing is installed.
        if ((rootPane == null) || isGlassPaneShowing(rootPane)) {
            popup.setVisible(true);
            return;
        }
        this.rootPane = rootPane;
        // Kept so dismiss can restore it.
        savedGlassPane = rootPane.getGlassPane();
        rootPane.setGlassPane(this);
        setVisible(true);
        popup.setVisible(true);
    }

    /**
     * Set up or remove our key event handler.
     */
    @Override
    public void setVisible(boolean f) {
	    // Failures while changing the key listener are ignored, so the visibility change still
	    // happens.
	    try {
		    if (f) {
		        if (window == null) {
		            // Captured once; later showings keep the first window found.
		            window = SwingUtilities.windowForComponent(this);
		        }
		        // While visible, every key event passes through eventDispatched.
		        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
		    }
		    else {
		        // The key listener is registered only while visible, so only a visible pane
		        // removes it.
		        if (isVisible()) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                }
            }
        } catch (Throwable tt) {
        }
        super.setVisible(f);
    }

    /**
     * Overridden paint() method which does NOT paint the panel!
     */
    @Override
    public void paint(Graphics g) {
    }

    /**
     * Our keyboard handler which consumes key events aimed at our window.
     */
    public void eventDispatched(AWTEvent e) {
        if (!(e instanceof KeyEvent)) {
            return;
        }
        if (!(e.getSource() instanceof Component)) {
            return;
        }
        // Key events from any component in the captured window are consumed; other windows still
        // get their keys.
        if (SwingUtilities.windowForComponent((Component)e.getSource()) == window) {
            KeyEvent ke = (KeyEvent)e;
            ke.consume();
        }
    }

    private JRootPane        rootPane;           // When showing, our parent JRootPane component.
    private Component        savedGlassPane;     // Previously set glass pane for our parent RootPane.
    private MouseListener    mouseHandler;       // Our mouse handler.
    private ComponentAdapter componentHandler;   // Our component handler.
    private HierarchyListener hierarchyHandler;  // Our hierarchy handler.
    private Runnable         onDismiss;          // The value given to us by the invoker to execute on exit.
    CancelableDialog popup;              // Our pop up panel.
    private Window           window;             // When active, our containing Window.
}
