/*
 * Swallows input for a busy overlay: as a global AWT listener it consumes key events from
 * components in its target's window, and its empty mouse and motion methods only give the target
 * listeners so that mouse events stop at it.
 */
package com.dorritix.richtext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class EventBlocker extends MouseAdapter implements AWTEventListener, MouseMotionListener
{
    private JComponent target;

    EventBlocker(JComponent target)
    {
        this.target = target;
    }

    public void eventDispatched(AWTEvent event)
    {
        if (event instanceof KeyEvent)
        {
            if (event.getSource() instanceof Component)
            {
                // Windows are compared by identity, so key events from any other window pass
                // through untouched.
                if (SwingUtilities.windowForComponent((Component)event.getSource()) == SwingUtilities.windowForComponent(target))
                {
                    ((KeyEvent)event).consume();
                }
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
    }
}
