package com.dorritix.richtext;

import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class invoked to log and show a notification message. Such a notifier allows invoking classes
 * to pass off the notification task instead of dealing with notifiying themselves. The
 * notification runs at once on the event dispatch thread, otherwise it is queued there.
 */
public final class DialogNotifier implements OptionPaneCallback, ComponentListener, Runnable {
	/**
	 * Constructor.
	 * 
	 * @param component Component to use as our parent.
	 * @param postTitle Dialog title.
	 * @param postMessage Message to log.
	 * @param message Body of message.
	 * @param messageType Message level to post.
	 */
    public DialogNotifier(Component component, String postTitle, String postMessage, String message,
            int messageType) {
        this.component = component;
        this.title = postTitle;
        this.description = postMessage;
        this.text = message;
        this.messageType = messageType;
        // On the event thread the notification runs inside the constructor; otherwise it is queued
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            run();
        } else {
            SwingUtilities.invokeLater(this);
        }
    }

    /**
     * Implemented OptionPaneCallback method.
     * 
     * @param option Option selected.
     * @param outcome Outcome.
     */
    @Override
    public void onOptionSelected(int option, int outcome) {
        // Clearing busy here is the only way later notifications get shown again.
        busy = false;
    }

    /**
     * Runnable interface method.
     */
    @Override
    public void run() {
        // Only allow one outstanding error message at a time!
        if (busy) {
            // busy is static, so while any notifier's dialog is open or pending, new notifications
            // are dropped without being logged.
            return;
        }
        busy = true;

        // Always log our message.
        UVCLogger.logException(null, Calendar.getInstance().getTime().toString() + ": " + description, false);

        // If our dialog window is not visible and no window is active, then add a
        // listener to it to show the dialog once it becomes visible.
        Window window = DialogUtils.getOwnerWindow(component);
        // A hidden owner window with no active window defers the dialog until the window is shown;
        // busy stays set meanwhile.
        if (!window.isVisible()) {
            Window frame = LafHelper.getActiveWindow();
            // With another window active, the hidden owner window is made visible before the
            // dialog is shown.
            if ((frame == null) || !frame.isActive()) {
                window.addComponentListener(this);
                return;
            }
            // Ensure frame is also made visible.
            window.setVisible(true);
        }

        // Show a notification dialog.
        DialogUtils.showWithCallback(component, title, text, JOptionPane.DEFAULT_OPTION,
                messageType, JOptionPane.OK_OPTION, this, false);
    }

    /**
     * ComponentListener interface method.
     */
    @Override
    public void componentShown(ComponentEvent e) {
        // Show a notification dialog.
        DialogUtils.showWithCallback(component, title, text,
                JOptionPane.DEFAULT_OPTION, messageType, JOptionPane.OK_OPTION,
                this, false);

        // Remove our component listener.
        e.getComponent().removeComponentListener(this);
    }
    /**
     * ComponentListener interface method.
     */
    @Override
    public void componentResized(ComponentEvent e) {
    }
    /**
     * ComponentListener interface method.
     */
	@Override
    public void componentMoved(ComponentEvent e) {
    }
    /**
     * ComponentListener interface method.
     */
    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Shared by all notifiers, so at most one notification dialog is up at a time.
     */
    private static boolean busy = false; // When true, we have just popped up a notification.
    int     messageType; // Level of message.
    private Component          component; // As passed in, for default owner.
    String             description; // As passed in, message to log.
    String             text; // As passed in, descriptive dialog message.
    String          title; // Dialog title bar.
}
